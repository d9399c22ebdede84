package com.ralvalor.drs.wsclient.hn.jgj;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.ralvalor.drs.wsclient.SoapDispatch;

/**
 * Client of the 湖南交通局 DataShareImplService (written in the shape of an axis2 ADB stub:
 * request and response beans nested).
 *
 * <p>Wire format: SOAP 1.1 document/literal over HTTP POST to the endpoint given to the
 * constructor ({@code Content-Type: text/xml; charset=UTF-8}, {@code SOAPAction: ""}), sent
 * through a JAX-WS Dispatch in payload mode. Body of the request, children unqualified:
 * <pre>
 * &lt;ns:call xmlns:ns="http://jgj.hn.wsclient.drs.ralvalor.com"&gt;
 *   &lt;userName/&gt;&lt;password/&gt;&lt;xlh/&gt;&lt;writeXmlDoc/&gt;
 * &lt;/ns:call&gt;
 * </pre>
 * The reply body is {@code <ns:callResponse><return>text</return></ns:callResponse>}; the text
 * of the response element's first child is returned (the result document
 * {@code <root><head><code/><message/></head><body>…</body></root>}).
 */
public class DataShareImplServiceStub {
    /** Namespace of the operation elements (the package name reversed, as wsdl2java maps it). */
    public static final String NAMESPACE = "http://jgj.hn.wsclient.drs.ralvalor.com";

    private final SoapDispatch soap;

    /**
     * @param targetEndpoint the service's endpoint URL
     * @throws AxisFault when the URL is empty
     */
    public DataShareImplServiceStub(String targetEndpoint) throws AxisFault {
        this.soap = new SoapDispatch(NAMESPACE, "DataShareImplService", "DataShareImplPort", targetEndpoint);
    }

    public String getTargetEndpoint() {
        return soap.getTargetEndpoint();
    }

    /**
     * Calls the call operation.
     * @throws RemoteException (an AxisFault) on a SOAP fault or a transport failure
     */
    public CallResponse call(Call request) throws RemoteException {
        String text = soap.invoke("call", new String[] {"userName", "password", "xlh", "writeXmlDoc"},
                new String[] {request.getUserName(), request.getPassword(), request.getXlh(), request.getWriteXmlDoc()});
        CallResponse response = new CallResponse();
        response.set_return(text);
        return response;
    }

    /** Request of call. */
    public static class Call {
        private String userName;
        private String password;
        private String xlh;
        private String writeXmlDoc;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String value) {
            this.userName = value;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            this.password = value;
        }

        public String getXlh() {
            return xlh;
        }

        public void setXlh(String value) {
            this.xlh = value;
        }

        public String getWriteXmlDoc() {
            return writeXmlDoc;
        }

        public void setWriteXmlDoc(String value) {
            this.writeXmlDoc = value;
        }
    }

    /** Response of call: the text of its return element. */
    public static class CallResponse {

        private String _return;

        public String get_return() {
            return _return;
        }

        public void set_return(String value) {
            this._return = value;
        }
    }
}
