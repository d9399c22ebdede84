/*
 * Stand-in for the traffic-management (TMRI) JAX-RPC client library (jg.trffweb.services.*),
 * written from its callers in this project; it talks to the stand-in server in stubs/.
 */
package jg.trffweb.services.tyb;

import java.rmi.RemoteException;

import jg.trffweb.services.TmriSoapCall;

/**
 * Client of the old TMRI outside-access web service at the endpoint URL given to the constructor.
 *
 * <p>Wire format: SOAP 1.1, {@code POST <endpoint>}, {@code Content-Type: text/xml; charset=UTF-8},
 * {@code SOAPAction: ""}; the Body holds one element named after the operation in namespace
 * {@value #NS} with unqualified String children in this order:
 * <pre>
 * &lt;ns:queryObjectOut&gt;&lt;xtlb/&gt;&lt;jkxlh/&gt;&lt;jkid/&gt;&lt;UTF8XmlDoc/&gt;&lt;/ns:queryObjectOut&gt;
 * &lt;ns:writeObjectOut&gt;&lt;xtlb/&gt;&lt;jkxlh/&gt;&lt;jkid/&gt;&lt;UTF8XmlDoc/&gt;&lt;/ns:writeObjectOut&gt;
 * </pre>
 * The answer's Body holds {@code <ns:queryObjectOutResponse><queryObjectOutReturn>text</...>}
 * (resp. writeObjectOutResponse/writeObjectOutReturn); the text of that first child is returned.
 * A SOAP Fault or an HTTP status other than 200 throws RemoteException with the fault string.
 */
public class TmriJaxRpcOutAccessProxy implements TmriJaxRpcOutAccess {

    public static final String NS = "http://tyb.services.trffweb.jg";

    private final String endpoint;

    public TmriJaxRpcOutAccessProxy(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public TmriJaxRpcOutAccess getTmriJaxRpcOutAccess() {
        return this;
    }

    public String queryObjectOut(String xtlb, String jkxlh, String jkid, String UTF8XmlDoc) throws RemoteException {
        return invoke("queryObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
                new String[] {xtlb, jkxlh, jkid, UTF8XmlDoc});
    }

    public String writeObjectOut(String xtlb, String jkxlh, String jkid, String UTF8XmlDoc) throws RemoteException {
        return invoke("writeObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
                new String[] {xtlb, jkxlh, jkid, UTF8XmlDoc});
    }

    private String invoke(String operation, String[] names, String[] values) throws RemoteException {
        return TmriSoapCall.invoke(endpoint, NS, operation, names, values);
    }
}
