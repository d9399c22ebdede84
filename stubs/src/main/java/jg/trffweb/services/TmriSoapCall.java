/*
 * Stand-in for the traffic-management (TMRI) JAX-RPC client library (jg.trffweb.services.*),
 * written from its callers in this project; it talks to the stand-in server in stubs/.
 * The SOAP call shared by the proxies of tyb and tyb391.
 */
package jg.trffweb.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * One SOAP 1.1 call: {@code POST <endpoint>}, {@code Content-Type: text/xml; charset=UTF-8},
 * {@code SOAPAction: ""}; the Body holds one element named after the operation in the given
 * namespace (prefix {@code ns}) with unqualified String children. Returns the text of the first
 * child of the answer's first Body element. A SOAP Fault or an HTTP status other than 200 throws
 * RemoteException with the fault string.
 */
public final class TmriSoapCall {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private TmriSoapCall() {
    }

    public static String invoke(String endpoint, String ns, String operation, String[] names, String[] values)
            throws RemoteException {
        Document req = DocumentHelper.createDocument();
        Namespace soap = new Namespace("soapenv", SOAP_NS);
        Element env = req.addElement(new QName("Envelope", soap));
        env.addNamespace("ns", ns);
        Element op = env.addElement(new QName("Body", soap)).addElement(new QName(operation, new Namespace("ns", ns)));
        for (int i = 0; i < names.length; i++) {
            Element e = op.addElement(names[i]);
            e.setText(values[i] == null ? "" : values[i]);
        }
        String reply = post(endpoint, req.asXML());
        try {
            Element body = DocumentHelper.parseText(reply).getRootElement().element("Body");
            if (body == null) {
                throw new RemoteException("no SOAP Body in reply of " + operation);
            }
            Element fault = body.element("Fault");
            if (fault != null) {
                throw new RemoteException("SOAP fault from " + operation + ": " + fault.elementText("faultstring"));
            }
            Element resp = body.elements().isEmpty() ? null : (Element) body.elements().get(0);
            if (resp == null || resp.elements().isEmpty()) {
                return resp == null ? null : resp.getText();
            }
            return ((Element) resp.elements().get(0)).getText();
        } catch (DocumentException e) {
            throw new RemoteException("unreadable reply of " + operation + ": " + e.getMessage(), e);
        }
    }

    private static String post(String endpoint, String envelope) throws RemoteException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.setRequestProperty("SOAPAction", "\"\"");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(envelope.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = read(in);
            // A SOAP fault comes with HTTP 500 and is read from the envelope.
            if (status != HttpURLConnection.HTTP_OK && text.indexOf("Fault") < 0) {
                throw new RemoteException("HTTP " + status + " from " + endpoint + ": " + text);
            }
            return text;
        } catch (IOException e) {
            throw new RemoteException("call to " + endpoint + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return in == null ? "" : IOUtils.toString(i, "UTF-8");
        }
    }
}
