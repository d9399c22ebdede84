package com.ralvalor.drs.wsclient.zz.jcbk;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.ralvalor.drs.wsclient.SoapDispatch;
import com.ralvalor.drs.wsclient.zz.TmriOutRequest;

/**
 * Client of the 缉查布控 RmJaxRpcOutAccessService (written in the shape of an axis2 ADB stub:
 * one request and one response bean per operation, nested).
 *
 * <p>Wire format: SOAP 1.1 document/literal over HTTP POST to the endpoint given to the
 * constructor ({@code Content-Type: text/xml; charset=UTF-8}, {@code SOAPAction: ""}), sent
 * through a JAX-WS Dispatch in payload mode. Body of the request, children unqualified:
 * <pre>
 * &lt;ns:queryObjectOut xmlns:ns="http://jcbk.zz.wsclient.drs.ralvalor.com"&gt;
 *   &lt;xtlb/&gt;&lt;jkxlh/&gt;&lt;jkid/&gt;&lt;UTF8XmlDoc/&gt;
 * &lt;/ns:queryObjectOut&gt;
 * </pre>
 * (writeObjectOut the same). The reply body is {@code <ns:queryObjectOutResponse><queryObjectOutReturn>text</queryObjectOutReturn></ns:queryObjectOutResponse>}
 * (resp. writeObjectOutResponse/writeObjectOutReturn); the text of the response element's first
 * child is returned. The text is the service's result document
 * ({@code <root><head><code>1</code><message/><rownum/></head><body>…</body></root>}).
 */
public class RmJaxRpcOutAccessServiceStub {
    /** Namespace of the operation elements (the package name reversed, as wsdl2java maps it). */
    public static final String NAMESPACE = "http://jcbk.zz.wsclient.drs.ralvalor.com";

    private final SoapDispatch soap;

    /**
     * @param targetEndpoint the service's endpoint URL
     * @throws AxisFault when the URL is empty
     */
    public RmJaxRpcOutAccessServiceStub(String targetEndpoint) throws AxisFault {
        this.soap = new SoapDispatch(NAMESPACE, "RmJaxRpcOutAccessService", "RmJaxRpcOutAccess", targetEndpoint);
    }

    public String getTargetEndpoint() {
        return soap.getTargetEndpoint();
    }

    /**
     * Calls the queryObjectOut operation.
     * @throws RemoteException (an AxisFault) on a SOAP fault or a transport failure
     */
    public QueryObjectOutResponse queryObjectOut(QueryObjectOut request) throws RemoteException {
        String text = soap.invoke("queryObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
                new String[] {request.getXtlb(), request.getJkxlh(), request.getJkid(), request.getUTF8XmlDoc()});
        QueryObjectOutResponse response = new QueryObjectOutResponse();
        response.setQueryObjectOutReturn(text);
        return response;
    }

    /**
     * Calls the writeObjectOut operation.
     * @throws RemoteException (an AxisFault) on a SOAP fault or a transport failure
     */
    public WriteObjectOutResponse writeObjectOut(WriteObjectOut request) throws RemoteException {
        String text = soap.invoke("writeObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
                new String[] {request.getXtlb(), request.getJkxlh(), request.getJkid(), request.getUTF8XmlDoc()});
        WriteObjectOutResponse response = new WriteObjectOutResponse();
        response.setWriteObjectOutReturn(text);
        return response;
    }

    /** Request of queryObjectOut. */
    public static class QueryObjectOut extends TmriOutRequest {
    }

    /** Response of queryObjectOut: the text of its queryObjectOutReturn element. */
    public static class QueryObjectOutResponse {

        private String queryObjectOutReturn;

        public String getQueryObjectOutReturn() {
            return queryObjectOutReturn;
        }

        public void setQueryObjectOutReturn(String value) {
            this.queryObjectOutReturn = value;
        }
    }

    /** Request of writeObjectOut. */
    public static class WriteObjectOut extends TmriOutRequest {
    }

    /** Response of writeObjectOut: the text of its writeObjectOutReturn element. */
    public static class WriteObjectOutResponse {

        private String writeObjectOutReturn;

        public String getWriteObjectOutReturn() {
            return writeObjectOutReturn;
        }

        public void setWriteObjectOutReturn(String value) {
            this.writeObjectOutReturn = value;
        }
    }
}
