package com.ralvalor.drs.wsclient.zz.jglhy;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.ralvalor.drs.wsclient.SoapDispatch;
import com.ralvalor.drs.wsclient.zz.TmriOutRequest;

/**
 * Client of the 交管六合一 TmriJaxRpcOutNewAccessService (written in the shape of an axis2 ADB
 * stub: request and response beans nested).
 *
 * <p>Wire format: SOAP 1.1 document/literal over HTTP POST to the endpoint given to the
 * constructor ({@code Content-Type: text/xml; charset=UTF-8}, {@code SOAPAction: ""}), sent
 * through a JAX-WS Dispatch in payload mode. Body of the request, children unqualified:
 * <pre>
 * &lt;ns:queryObjectOutNew xmlns:ns="http://jglhy.zz.wsclient.drs.ralvalor.com"&gt;
 *   &lt;xtlb/&gt;&lt;jkxlh/&gt;&lt;jkid/&gt;&lt;cjsqbh/&gt;&lt;yhbz/&gt;&lt;dwmc/&gt;&lt;dwjgdm/&gt;&lt;yhxm/&gt;&lt;zdbs/&gt;&lt;UTF8XmlDoc/&gt;
 * &lt;/ns:queryObjectOutNew&gt;
 * </pre>
 * The reply body is {@code <ns:queryObjectOutNewResponse><queryObjectOutNewReturn>text</queryObjectOutNewReturn></ns:queryObjectOutNewResponse>};
 * the text of the response element's first child is returned (the URL-encoded result document
 * {@code <root><head><code/><message/><rownum/></head><body>…</body></root>}).
 */
public class TmriJaxRpcOutNewAccessServiceStub {
    /** Namespace of the operation elements (the package name reversed, as wsdl2java maps it). */
    public static final String NAMESPACE = "http://jglhy.zz.wsclient.drs.ralvalor.com";

    private final SoapDispatch soap;

    /**
     * @param targetEndpoint the service's endpoint URL
     * @throws AxisFault when the URL is empty
     */
    public TmriJaxRpcOutNewAccessServiceStub(String targetEndpoint) throws AxisFault {
        this.soap = new SoapDispatch(NAMESPACE, "TmriJaxRpcOutNewAccessService", "TmriJaxRpcOutNewAccess", targetEndpoint);
    }

    public String getTargetEndpoint() {
        return soap.getTargetEndpoint();
    }

    /**
     * Calls the queryObjectOutNew operation.
     * @throws RemoteException (an AxisFault) on a SOAP fault or a transport failure
     */
    public QueryObjectOutNewResponse queryObjectOutNew(QueryObjectOutNew request) throws RemoteException {
        String text = soap.invoke("queryObjectOutNew", new String[] {"xtlb", "jkxlh", "jkid", "cjsqbh", "yhbz", "dwmc", "dwjgdm", "yhxm", "zdbs", "UTF8XmlDoc"},
                new String[] {request.getXtlb(), request.getJkxlh(), request.getJkid(), request.getCjsqbh(), request.getYhbz(), request.getDwmc(), request.getDwjgdm(), request.getYhxm(), request.getZdbs(), request.getUTF8XmlDoc()});
        QueryObjectOutNewResponse response = new QueryObjectOutNewResponse();
        response.setQueryObjectOutNewReturn(text);
        return response;
    }

    /** Request of queryObjectOutNew. */
    public static class QueryObjectOutNew extends TmriOutRequest {
        private String cjsqbh;
        private String yhbz;
        private String dwmc;
        private String dwjgdm;
        private String yhxm;
        private String zdbs;

        public String getCjsqbh() {
            return cjsqbh;
        }

        public void setCjsqbh(String value) {
            this.cjsqbh = value;
        }

        public String getYhbz() {
            return yhbz;
        }

        public void setYhbz(String value) {
            this.yhbz = value;
        }

        public String getDwmc() {
            return dwmc;
        }

        public void setDwmc(String value) {
            this.dwmc = value;
        }

        public String getDwjgdm() {
            return dwjgdm;
        }

        public void setDwjgdm(String value) {
            this.dwjgdm = value;
        }

        public String getYhxm() {
            return yhxm;
        }

        public void setYhxm(String value) {
            this.yhxm = value;
        }

        public String getZdbs() {
            return zdbs;
        }

        public void setZdbs(String value) {
            this.zdbs = value;
        }
    }

    /** Response of queryObjectOutNew: the text of its queryObjectOutNewReturn element. */
    public static class QueryObjectOutNewResponse {

        private String queryObjectOutNewReturn;

        public String getQueryObjectOutNewReturn() {
            return queryObjectOutNewReturn;
        }

        public void setQueryObjectOutNewReturn(String value) {
            this.queryObjectOutNewReturn = value;
        }
    }
}
