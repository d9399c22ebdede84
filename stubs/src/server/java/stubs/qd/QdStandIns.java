/*
 * Stand-in for the Qingdao outside services that the handlers of 019_qd business.qd.dataws call:
 * starts the public-security open platform (QdOpenPlatformServer: client-credentials token, then
 * form POSTs with ?access_token=), the 华南资讯 SOAP service (QdHnzxServer: statistics and the
 * police work-log writes), the news service (QdNewsServer: HTTP GET, JSON) and the 星河智能查询
 * SOAP service (QdHtlxServer: keyword search) on 127.0.0.1 at fixed ports. Used by the tests (start() once per JVM) and by hand (main).
 */
package stubs.qd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

public final class QdStandIns {

    /** open platform: token at /oauth/token, services at /api/{amMessage,hqrybq,hqryzp,ryhyd,qwjs} */
    public static final int PLATFORM_PORT = 18551;
    /** 华南资讯 SOAP service at /hnzx/services/PartnerService */
    public static final int HNZX_PORT = 18552;
    /** news service at /news/{appName} */
    public static final int NEWS_PORT = 18553;
    /** 星河智能查询 SOAP service at /htlx/services/AgentService */
    public static final int HTLX_PORT = 18554;
    public static final String PLATFORM_URL = "http://127.0.0.1:" + PLATFORM_PORT;
    public static final String HNZX_URL = "http://127.0.0.1:" + HNZX_PORT + "/hnzx/services/PartnerService";
    public static final String NEWS_URL = "http://127.0.0.1:" + NEWS_PORT + "/news/";
    public static final String HTLX_URL = "http://127.0.0.1:" + HTLX_PORT + "/htlx/services/AgentService";

    private static QdOpenPlatformServer platform;
    private static QdHnzxServer hnzx;
    private static QdNewsServer news;

    private QdStandIns() {
    }

    /** Starts the four servers on the first call. */
    public static synchronized void start() throws IOException {
        if (platform == null) {
            QdOpenPlatformServer p = new QdOpenPlatformServer(data("openplatform.json"));
            QdHnzxServer h = new QdHnzxServer(data("hnzx.json"));
            QdNewsServer n = new QdNewsServer(data("news.json"));
            p.start(PLATFORM_PORT);
            h.start(HNZX_PORT);
            n.start(NEWS_PORT);
            new QdHtlxServer(data("htlx.json")).start(HTLX_PORT);
            platform = p;
            hnzx = h;
            news = n;
        }
    }

    /** The 华南资讯 server, to read back the work logs written. */
    public static synchronized QdHnzxServer hnzx() throws IOException {
        start();
        return hnzx;
    }

    /** The open platform, to read back the tokens handed out. */
    public static synchronized QdOpenPlatformServer platform() throws IOException {
        start();
        return platform;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Qingdao open platform at " + PLATFORM_URL + ", 华南资讯 at " + HNZX_URL + ", news at " + NEWS_URL + ", 星河 at " + HTLX_URL);
        Thread.currentThread().join();
    }

    /** stubs/data/qd/&lt;name&gt; under the folder named by -Dstandin.data, else under the working folder */
    static JSONObject data(String name) throws IOException {
        File f = new File(new File(System.getProperty("standin.data", "stubs/data"), "qd"), name);
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** name=value&amp;… of a query string or form body, values URL-decoded (UTF-8) */
    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
