package com.ralvalor.drs.wsclient.zz.jcbk;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
    private static final Logger log = LoggerFactory.getLogger(RmJaxRpcOutAccessServiceStub.class);

    /** Namespace of the operation elements (the package name reversed, as wsdl2java maps it). */
    public static final String NAMESPACE = "http://jcbk.zz.wsclient.drs.ralvalor.com";
    private static final QName SERVICE = new QName(NAMESPACE, "RmJaxRpcOutAccessService");
    private static final QName PORT = new QName(NAMESPACE, "RmJaxRpcOutAccess");
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    private final String targetEndpoint;

    /**
     * @param targetEndpoint the service's endpoint URL
     * @throws AxisFault when the URL is empty
     */
    public RmJaxRpcOutAccessServiceStub(String targetEndpoint) throws AxisFault {
        if (targetEndpoint == null || targetEndpoint.trim().length() == 0) {
            throw new AxisFault("RmJaxRpcOutAccessService: no endpoint URL");
        }
        this.targetEndpoint = targetEndpoint.trim();
    }

    public String getTargetEndpoint() {
        return targetEndpoint;
    }

    /**
     * Calls the queryObjectOut operation.
     * @throws RemoteException (an AxisFault) on a SOAP fault or a transport failure
     */
    public QueryObjectOutResponse queryObjectOut(QueryObjectOut request) throws RemoteException {
        String text = invoke("queryObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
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
        String text = invoke("writeObjectOut", new String[] {"xtlb", "jkxlh", "jkid", "UTF8XmlDoc"},
                new String[] {request.getXtlb(), request.getJkxlh(), request.getJkid(), request.getUTF8XmlDoc()});
        WriteObjectOutResponse response = new WriteObjectOutResponse();
        response.setWriteObjectOutReturn(text);
        return response;
    }

    /**
     * Sends {@code <ns:operation>} with one unqualified child per field (empty text for null) and
     * returns the text of the first child of the reply's response element, or null when it has
     * none.
     */
    private String invoke(String operation, String[] names, String[] values) throws AxisFault {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document payload = dbf.newDocumentBuilder().newDocument();
            Element op = payload.createElementNS(NAMESPACE, "ns:" + operation);
            payload.appendChild(op);
            for (int i = 0; i < names.length; i++) {
                Element e = payload.createElementNS(null, names[i]);
                e.setTextContent(values[i] == null ? "" : values[i]);
                op.appendChild(e);
            }

            Service service = Service.create(SERVICE);
            service.addPort(PORT, SOAPBinding.SOAP11HTTP_BINDING, targetEndpoint);
            Dispatch<Source> dispatch = service.createDispatch(PORT, Source.class, Service.Mode.PAYLOAD);
            Map<String, Object> rc = dispatch.getRequestContext();
            rc.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, targetEndpoint);
            // time-outs under the names of the JAX-WS RI (standalone and JDK-internal) and of CXF
            rc.put("com.sun.xml.ws.connect.timeout", Integer.valueOf(CONNECT_TIMEOUT_MS));
            rc.put("com.sun.xml.ws.request.timeout", Integer.valueOf(READ_TIMEOUT_MS));
            rc.put("com.sun.xml.internal.ws.connect.timeout", Integer.valueOf(CONNECT_TIMEOUT_MS));
            rc.put("com.sun.xml.internal.ws.request.timeout", Integer.valueOf(READ_TIMEOUT_MS));
            rc.put("javax.xml.ws.client.connectionTimeout", String.valueOf(CONNECT_TIMEOUT_MS));
            rc.put("javax.xml.ws.client.receiveTimeout", String.valueOf(READ_TIMEOUT_MS));

            if (log.isDebugEnabled()) {
                log.debug("{} {} >>> {}", new Object[] {SERVICE.getLocalPart(), operation, targetEndpoint});
            }
            Source reply = dispatch.invoke(new DOMSource(payload));
            if (reply == null) {
                throw new AxisFault(operation + ": empty reply from " + targetEndpoint);
            }
            DOMResult result = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(reply, result);
            Node node = result.getNode();
            Element response = node instanceof Document ? ((Document) node).getDocumentElement() : firstElement(node);
            if (response == null) {
                throw new AxisFault(operation + ": empty reply from " + targetEndpoint);
            }
            Element ret = firstElement(response);
            return ret == null ? null : ret.getTextContent();
        } catch (AxisFault e) {
            throw e;
        } catch (WebServiceException e) {
            throw new AxisFault(operation + " at " + targetEndpoint + " failed: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new AxisFault(operation + " at " + targetEndpoint + " failed: " + e.getMessage(), e);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Request of queryObjectOut. */
    public static class QueryObjectOut {
        private String xtlb;
        private String jkxlh;
        private String jkid;
        private String UTF8XmlDoc;

        public String getXtlb() {
            return xtlb;
        }

        public void setXtlb(String value) {
            this.xtlb = value;
        }

        public String getJkxlh() {
            return jkxlh;
        }

        public void setJkxlh(String value) {
            this.jkxlh = value;
        }

        public String getJkid() {
            return jkid;
        }

        public void setJkid(String value) {
            this.jkid = value;
        }

        public String getUTF8XmlDoc() {
            return UTF8XmlDoc;
        }

        public void setUTF8XmlDoc(String value) {
            this.UTF8XmlDoc = value;
        }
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
    public static class WriteObjectOut {
        private String xtlb;
        private String jkxlh;
        private String jkid;
        private String UTF8XmlDoc;

        public String getXtlb() {
            return xtlb;
        }

        public void setXtlb(String value) {
            this.xtlb = value;
        }

        public String getJkxlh() {
            return jkxlh;
        }

        public void setJkxlh(String value) {
            this.jkxlh = value;
        }

        public String getJkid() {
            return jkid;
        }

        public void setJkid(String value) {
            this.jkid = value;
        }

        public String getUTF8XmlDoc() {
            return UTF8XmlDoc;
        }

        public void setUTF8XmlDoc(String value) {
            this.UTF8XmlDoc = value;
        }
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
