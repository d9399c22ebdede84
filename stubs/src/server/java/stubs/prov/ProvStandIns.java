/*
 * Stand-in launcher for the outside services of the handlers in business.gd (targets of the generic HTTP
 * relay), business.henan (Henan data center), business.hlj (Heilongjiang PageQuery), business.htjs (Hangtian
 * Jinsui person service), business.jz (Jiaozuo resource bus), business.ln (Liaoning IOP open platform),
 * business.xa and xian (Xi'an traffic EMCS service; the Dragon RBSP node is standin.AdapterStandIns) and
 * business.xz (Tibet eagle search, Tibet RBSP search node). Starts them on 127.0.0.1 at fixed ports
 * (18650-18651) with the data set stubs/data/prov/prov.json. Used by the tests (start() once per
 * JVM) and by hand (main).
 */
package stubs.prov;

import java.net.InetSocketAddress;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

public final class ProvStandIns {

    /**
     * plain HTTP and hand-made SOAP services: /gd, /henan/dc, /jz, /iop (Liaoning), /hlj/dataquery, /xa/emcs,
     * /xz/eagle, and the Tibet RBSP node /node (data source url "127.0.0.1:18650")
     */
    public static final int HTTP_PORT = 18650;
    /** HTJS person service (JAX-WS): http://127.0.0.1:18651/htjs/services/IGmjbxxCxService (?wsdl) */
    public static final int HTJS_PORT = 18651;

    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    public static final String HTJS_URL = "http://127.0.0.1:" + HTJS_PORT + "/htjs/services/IGmjbxxCxService";

    private static HttpServices http;

    private ProvStandIns() {
    }

    /** Starts the servers on the first call. */
    public static synchronized void start() throws Exception {
        if (http == null) {
            JSONObject data = JSON.parseObject(StandIns.read(StandIns.dataFile("prov/prov.json")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            HttpServices h = new HttpServices(data);
            h.register(server);
            new SoapServices(data).register(server);
            new XzSearchNode(data.getJSONObject("xz").getJSONObject("scopes")).register(server);
            server.start();
            new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(HTJS_URL, new HtjsPersonService(data.getJSONObject("htjs")));
            http = h;
        }
    }

    /** The plain HTTP services, to read back what was relayed to them. */
    public static HttpServices http() {
        return http;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("prov stand-ins at " + BASE + " and " + HTJS_URL);
        Thread.currentThread().join();
    }

    /** The first element inside the SOAP Body of a request, or null when it is not a SOAP envelope. */
    static Element soapOperation(String envelope) {
        try {
            Document doc = DocumentHelper.parseText(envelope);
            Element body = doc.getRootElement().element("Body");
            return body == null || body.elements().isEmpty() ? null : (Element) body.elements().get(0);
        } catch (DocumentException e) {
            return null;
        }
    }

    /** A SOAP 1.1 fault envelope. */
    static String fault(String code, String text) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:" + code
                + "</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
