package com.ralvalor.drs.wsclient;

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
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One SOAP 1.1 document/literal endpoint called through a JAX-WS Dispatch in payload mode: the
 * plumbing of the axis2-shaped client stubs (wsclient.zz.jcbk, wsclient.zz.jglhy, wsclient.hn.jgj).
 *
 * <p>Wire format: HTTP POST to the endpoint ({@code Content-Type: text/xml; charset=UTF-8},
 * {@code SOAPAction: ""}); the Body holds {@code <ns:operation xmlns:ns="namespace">} with one
 * unqualified String child per field. The text of the first child of the reply's response element
 * is returned. Connect time-out 30 s, read time-out 60 s.
 */
public class SoapDispatch {
    private static final Logger log = LoggerFactory.getLogger(SoapDispatch.class);

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    private final String namespace;
    private final QName service;
    private final QName port;
    private final String targetEndpoint;

    /**
     * @param namespace namespace of the service, its port and the operation elements
     * @param serviceName local name of the service
     * @param portName local name of the port
     * @param targetEndpoint the service's endpoint URL
     * @throws AxisFault when the URL is empty
     */
    public SoapDispatch(String namespace, String serviceName, String portName, String targetEndpoint) throws AxisFault {
        if (targetEndpoint == null || targetEndpoint.trim().length() == 0) {
            throw new AxisFault(serviceName + ": no endpoint URL");
        }
        this.namespace = namespace;
        this.service = new QName(namespace, serviceName);
        this.port = new QName(namespace, portName);
        this.targetEndpoint = targetEndpoint.trim();
    }

    public String getTargetEndpoint() {
        return targetEndpoint;
    }

    /**
     * Sends {@code <ns:operation>} with one unqualified child per field (empty text for null) and
     * returns the text of the first child of the reply's response element, or null when it has
     * none.
     * @throws AxisFault on a SOAP fault, a transport failure or an empty reply
     */
    public String invoke(String operation, String[] names, String[] values) throws AxisFault {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document payload = dbf.newDocumentBuilder().newDocument();
            Element op = payload.createElementNS(namespace, "ns:" + operation);
            payload.appendChild(op);
            for (int i = 0; i < names.length; i++) {
                Element e = payload.createElementNS(null, names[i]);
                e.setTextContent(values[i] == null ? "" : values[i]);
                op.appendChild(e);
            }

            Service svc = Service.create(service);
            svc.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, targetEndpoint);
            Dispatch<Source> dispatch = svc.createDispatch(port, Source.class, Service.Mode.PAYLOAD);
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
                log.debug("{} {} >>> {}", new Object[] {service.getLocalPart(), operation, targetEndpoint});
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
        } catch (Exception e) {
            // WebServiceException (SOAP fault, transport) and XML failures alike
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
}
