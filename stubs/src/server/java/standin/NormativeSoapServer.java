/*
 * Stand-in for a resource server that speaks the normative API over SOAP, as DRS reaches it for outside data
 * objects of type 5 on a data source of resType 2 (workflow.business.common.NormativeApiWorkFlow). It hands the
 * Request on to a program instance's own normative SOAP service (/drs/ws/wbs/execute), which computes connect,
 * query and operate, and answers that service's Response document as text.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * {@code POST /normative/execute[?query]}: a SOAP envelope whose Body holds one operation element (any name and
 * namespace); the text of its first child element (or its own text when it has none) is the Request document,
 * {@code <Request><id/><method/><params/></Request>}, as the data source's request pattern puts it in CDATA.
 * <p>The Request's elements go on as {@code ns2:Request} to the program's wbs service: the URL of system property
 * {@code standin.normative.wbs} (default {@value #DEFAULT_WBS}) with this request's query string (the wbs service
 * takes its caller as {@code ?userid=}, a T_DRS_WS_ACCOUNT row with this machine's IP). Its Response comes back as
 * {@code <?xml…?><Response>…</Response>}, escaped text in {@code <op>Response/return} of the operation's namespace.
 * A request that is no such envelope, or a service that answers no Response, gives a SOAP fault.</p>
 */
public final class NormativeSoapServer {

    static final String DEFAULT_WBS = "http://127.0.0.1:8080/drs/ws/wbs/execute";
    static final String WBS_NS = "http://service.drs.ralvalor.com/";

    private HttpServer server;

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/normative/execute", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        server.setExecutor(null);
        server.start();
    }

    private void answer(HttpExchange ex) throws IOException {
        Map<String, String> args = new LinkedHashMap<String, String>();
        Element op = StandIns.soapRequest(ex, null, args);
        if (op == null) {
            return;
        }
        Element request;
        try {
            request = DocumentHelper.parseText((args.isEmpty() ? op.getText() : args.values().iterator().next()).trim()).getRootElement();
        } catch (DocumentException e) {
            StandIns.soapFault(ex, "no Request document in the SOAP request: " + e);
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        String wbs = System.getProperty("standin.normative.wbs", DEFAULT_WBS) + (query == null ? "" : "?" + query);
        Element response;
        try {
            response = (Element) call(wbs, request).getRootElement().element("Body").elements().get(0);
        } catch (DocumentException | IOException | RuntimeException e) {
            StandIns.soapFault(ex, "the resource service " + wbs + " gave no answer: " + e);
            return;
        }
        if (!"Response".equals(response.getName())) {
            StandIns.soapFault(ex, "the resource service answered " + response.getName() + ": " + response.elementText("faultstring"));
            return;
        }
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>");
        for (Object e : response.elements()) {
            text.append(((Element) e).asXML());
        }
        text.append("</Response>");
        Element reply = StandIns.soapBody("soapenv", QName.get(op.getName() + "Response", "ns", op.getNamespaceURI()));
        reply.addElement(QName.get("return", "ns", op.getNamespaceURI())).setText(text.toString());
        StandIns.send(ex, 200, "text/xml", reply.getDocument().asXML());
    }

    /** Posts the Request's elements as the body ns2:Request of a SOAP envelope; the reply as a document. */
    private static Document call(String url, Element request) throws IOException, DocumentException {
        Element req = StandIns.soapBody("soapenv", QName.get("Request", "ns2", WBS_NS));
        for (Object e : request.elements()) {
            req.add(((Element) e).createCopy());
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.getDocument().asXML().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            return DocumentHelper.parseText(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
