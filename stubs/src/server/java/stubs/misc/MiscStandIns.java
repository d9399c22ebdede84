/*
 * Stand-in launcher for the outside services of the handlers in business.cq (Chongqing Inspur data
 * service), business.xn (one-key search, face identification server, image URLs, GPS UDP sink),
 * business.sl (traffic query SOAP), business.jl (Jilin DSP QueryToXml, AR gateway over HTTPS, Tiancheng
 * service, person-check result service) and business.yc (warning service). Starts them on 127.0.0.1
 * at fixed ports (18600-18606) with the data set stubs/data/misc/misc.json. Used by the tests
 * (start() once per JVM) and by hand (main).
 */
package stubs.misc;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

public final class MiscStandIns {

    /** plain HTTP services: /cq (Inspur), /face, /img, /jl/personCheck, /yc/gjxx */
    public static final int HTTP_PORT = 18600;
    /** xnService (JAX-WS): http://127.0.0.1:18601/AsidealSearch/services/xnService */
    public static final int XN_PORT = 18601;
    /** GPS UDP sink */
    public static final int GPS_PORT = 18602;
    /** sl traffic query SOAP: http://127.0.0.1:18603/trff/services/TrffService */
    public static final int SL_PORT = 18603;
    /** Tiancheng service (JAX-WS): http://127.0.0.1:18604/tcwebservice/services/ServiceImpl */
    public static final int TC_PORT = 18604;
    /** Jilin DSP QueryToXml (Axis2 RPC): http://127.0.0.1:18605/dsp/services/QueryService */
    public static final int DSP_PORT = 18605;
    /** AR gateway, HTTPS: https://127.0.0.1:18606/ar/query */
    public static final int AR_PORT = 18606;

    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    public static final String XN_URL = "http://127.0.0.1:" + XN_PORT + "/AsidealSearch/services/xnService";
    public static final String SL_URL = "http://127.0.0.1:" + SL_PORT + "/trff/services/TrffService";
    public static final String TC_URL = "http://127.0.0.1:" + TC_PORT + "/tcwebservice/services/ServiceImpl";
    public static final String DSP_URL = "http://127.0.0.1:" + DSP_PORT + "/dsp/services/QueryService";
    public static final String AR_URL = "https://127.0.0.1:" + AR_PORT + "/ar/query";

    private static HttpServices http;
    private static GpsSink gps;
    private static TianchengService tc;

    private MiscStandIns() {
    }

    /** Starts every server on the first call; the AR gateway serves the stand-ins' key (StandIns.keyStore()). */
    public static synchronized void start() throws Exception {
        if (http == null) {
            JSONObject data = JSON.parseObject(StandIns.read(StandIns.dataFile("misc/misc.json")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            HttpServices h = new HttpServices(data);
            h.register(server);
            server.start();
            new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(XN_URL, new XnSearchService(data.getJSONObject("xn")));
            GpsSink g = new GpsSink(GPS_PORT);
            SlTrafficServer.start(SL_PORT, data.getJSONObject("sl"));
            TianchengService t = new TianchengService(data.getJSONObject("tc"));
            new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(TC_URL, t);
            DspQueryServer.start(DSP_PORT, data.getJSONObject("dsp"));
            ArGateway.start(AR_PORT, StandIns.serverSsl(), data.getJSONObject("ar"));
            http = h;
            gps = g;
            tc = t;
        }
    }

    /** The HTTP services, to read back what was posted to them. */
    public static HttpServices http() {
        return http;
    }

    /** The GPS sink, to read back the datagrams. */
    public static GpsSink gps() {
        return gps;
    }

    /** The Tiancheng service, to read back reported records. */
    public static TianchengService tc() {
        return tc;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("misc stand-ins at " + BASE + ", " + XN_URL + ", udp " + GPS_PORT + ", " + SL_URL + ", " + TC_URL + ", "
                + DSP_URL + ", " + AR_URL + " (key store " + StandIns.keyStore() + ")");
        Thread.currentThread().join();
    }

    private static final Pattern CLAUSE = Pattern.compile("\\s*([\\w.]+)\\s*(=|like)\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Whether a row (column names in any case) meets a where clause of the form
     * {@code a = 'x' and b like '%y%' and 1=1}: equalities and likes (% wildcards) joined by "and".
     * @throws IllegalArgumentException a column the row does not have, or a clause of another form
     */
    static boolean matches(Map<String, ?> row, String where) {
        if (where == null || where.trim().length() == 0) {
            return true;
        }
        boolean all = true;
        for (String part : where.trim().split("(?i)\\s+and\\s+")) {
            if (part.replace(" ", "").equals("1=1")) {
                continue;
            }
            Matcher m = CLAUSE.matcher(part);
            if (!m.matches()) {
                throw new IllegalArgumentException("条件[" + part.trim() + "]格式错误");
            }
            String v = null;
            boolean known = false;
            for (Map.Entry<String, ?> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(m.group(1))) {
                    known = true;
                    v = e.getValue() == null ? "" : String.valueOf(e.getValue());
                }
            }
            if (!known) {
                throw new IllegalArgumentException("字段[" + m.group(1) + "]不存在");
            }
            String want = m.group(3);
            if ("like".equalsIgnoreCase(m.group(2))) {
                all &= v.matches(Pattern.quote(want).replace("%", "\\E.*\\Q"));
            } else {
                all &= v.equals(want);
            }
        }
        return all;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
