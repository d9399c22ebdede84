/*
 * Stand-ins for the Hunan outside services of the handlers in business.hn.oa, business.hn.jg (face
 * comparison, online law enforcement, Changde) and business.hn.cctc: the police OA web services of two units
 * (OaServer), the face-matching RecoService (RecoServer), the online-enforcement HTTP service (WlzfServer), the
 * Changde form service (ChangdeServer) and the Tiancheng RBSP web service (stubs.misc.TianchengService), all on 127.0.0.1 at
 * fixed ports, answering from the data sets in stubs/data/hn2. Used by the tests (start() once per JVM) and by hand
 * (main).
 */
package stubs.hn2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import stubs.misc.TianchengService;

import standin.StandIns;

public final class Hn2StandIns {

    /** OA services of the province unit (43): http://127.0.0.1:18490/services/{Mtg,Flow,Inform,State,Process,Qshb,Aw,Cw,Zlcd,File}Service */
    public static final int OA_PORT_43 = 18490;
    /** OA services of the Changsha unit (4301), same paths */
    public static final int OA_PORT_4301 = 18491;
    /** RecoService (JAX-WS, tempuri.org): http://127.0.0.1:18492/RecoService */
    public static final int RECO_PORT = 18492;
    /** online enforcement: /ajsp/{getUserId,getDaiBan,getShenPi}, /wlzf/{list,brief,submit}, /wlzfnew/{user,daiban,submit,brief} */
    public static final int WLZF_PORT = 18493;
    /** Changde: /{city}/businessCall.action and /{city}/login.action */
    public static final int CHANGDE_PORT = 18494;
    /** Tiancheng RBSP (JAX-WS, http://server.tcwebservice.tc.com): http://127.0.0.1:18495/tcwebservice/services/ServiceImpl */
    public static final int TC_PORT = 18495;

    public static final String RECO_URL = "http://127.0.0.1:" + RECO_PORT + "/RecoService";
    public static final String WLZF_URL = "http://127.0.0.1:" + WLZF_PORT;
    public static final String CHANGDE_URL = "http://127.0.0.1:" + CHANGDE_PORT;
    public static final String TC_URL = "http://127.0.0.1:" + TC_PORT + "/tcwebservice/services/ServiceImpl";

    private static Map<String, OaServer> oa;
    private static WlzfServer wlzf;
    private static ChangdeServer changde;
    private static TianchengService tiancheng;

    private Hn2StandIns() {
    }

    /** Starts all servers on the first call. */
    public static synchronized void start() throws IOException {
        if (oa == null) {
            JSONObject units = data("oa.json").getJSONObject("units");
            Map<String, OaServer> o = new LinkedHashMap<String, OaServer>();
            o.put("43", new OaServer(units.getJSONObject("43")).start(OA_PORT_43));
            o.put("4301", new OaServer(units.getJSONObject("4301")).start(OA_PORT_4301));
            new RecoServer(data("reco.json")).start(RECO_URL);
            wlzf = new WlzfServer(data("wlzf.json")).start(WLZF_PORT);
            changde = new ChangdeServer(data("changde.json")).start(CHANGDE_PORT);
            tiancheng = new TianchengService(data("tiancheng.json"));
            new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(TC_URL, tiancheng);
            oa = o;
        }
    }

    /** The OA server of a unit (43 or 4301), to read back what was written. */
    public static synchronized OaServer oa(String unit) throws IOException {
        start();
        return oa.get(unit);
    }

    public static synchronized WlzfServer wlzf() throws IOException {
        start();
        return wlzf;
    }

    public static synchronized ChangdeServer changde() throws IOException {
        start();
        return changde;
    }

    public static synchronized TianchengService tiancheng() throws IOException {
        start();
        return tiancheng;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Hunan OA at :" + OA_PORT_43 + " and :" + OA_PORT_4301 + ", RecoService at " + RECO_URL + ", WLZF at "
                + WLZF_URL + ", Changde at " + CHANGDE_URL + ", Tiancheng at " + TC_URL);
        Thread.currentThread().join();
    }

    /** stubs/data/hn2/&lt;name&gt; under the folder named by -Dstandin.data, else under the working folder */
    static JSONObject data(String name) throws IOException {
        return JSON.parseObject(StandIns.read(StandIns.dataFile("hn2/" + name)), Feature.OrderedField);
    }

    static String body(HttpExchange ex, Charset cs) throws IOException {
        return new String(StandIns.bytes(ex), cs);
    }

    static void send(HttpExchange ex, int status, String type, String text, Charset cs) throws IOException {
        StandIns.send(ex, status, type + "; charset=" + cs.name(), text.getBytes(cs));
    }

    /** Query string or form parameters (a=1&amp;b=2), decoded in the given charset; a repeated name keeps its values joined by ",". */
    static Map<String, String> params(String query, String charset) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return m;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            m.put(k, m.containsKey(k) ? m.get(k) + "," + v : v);
        }
        return m;
    }

    /** Whether a comma-separated list holds the value. */
    static boolean listed(String list, String value) {
        if (list == null || value == null) {
            return false;
        }
        for (String s : list.split(",")) {
            if (s.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
