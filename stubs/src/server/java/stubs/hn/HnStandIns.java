/*
 * Stand-in for the Hunan outside services that the handlers of business.hn.jg and
 * business.hn.jgj call: starts the traffic-police "jk" web service (HnJkServer: jwt_tbk_QueryData,
 * jwt_zhpt_QueryData, jwt_zhpt_WriteData, jwt_jk_Apply) and the traffic bureau DataShare service
 * (HnDataShareServer: call) on 127.0.0.1 at fixed ports; config/hn/config.xml (wsdladdress) names
 * the jk port. Used by the tests (start() once per JVM) and by hand (main).
 */
package stubs.hn;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.StandIns;

public final class HnStandIns {

    /** jk service: http://127.0.0.1:18481/jk/services/JkService (config.xml wsdladdress and the data sources' url) */
    public static final int JK_PORT = 18481;
    /** DataShare service: http://127.0.0.1:18482/DataShare/services/DataShareImpl */
    public static final int DATASHARE_PORT = 18482;
    public static final String JK_URL = "http://127.0.0.1:" + JK_PORT + "/jk/services/JkService";
    public static final String DATASHARE_URL = "http://127.0.0.1:" + DATASHARE_PORT + "/DataShare/services/DataShareImpl";

    private static HnJkServer jk;
    private static HnDataShareServer dataShare;

    private HnStandIns() {
    }

    /** Starts both servers on the first call. */
    public static synchronized void start() throws IOException {
        if (jk == null) {
            HnJkServer j = new HnJkServer(data("jk.json"));
            HnDataShareServer d = new HnDataShareServer(data("datashare.json"));
            j.start(JK_PORT);
            d.start(DATASHARE_PORT);
            jk = j;
            dataShare = d;
        }
    }

    /** The jk server, to read back applications and writes. */
    public static synchronized HnJkServer jk() throws IOException {
        start();
        return jk;
    }

    /** The DataShare server, to read back writes. */
    public static synchronized HnDataShareServer dataShare() throws IOException {
        start();
        return dataShare;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Hunan jk service at " + JK_URL + ", DataShare at " + DATASHARE_URL);
        Thread.currentThread().join();
    }

    /** stubs/data/hn/&lt;name&gt; under the folder named by -Dstandin.data, else under the working folder */
    static JSONObject data(String name) throws IOException {
        return JSON.parseObject(StandIns.read(StandIns.dataFile("hn/" + name)));
    }

    /**
     * Whether a row (upper-case field names) meets one condition; how is "eq", "like" (contains)
     * or "prefix", optionally followed by ":FIELD" when the row keeps the value under another name.
     */
    static boolean meets(JSONObject row, String name, String how, String value) {
        String field = name.toUpperCase();
        int colon = how.indexOf(':');
        if (colon > 0) {
            field = how.substring(colon + 1);
            how = how.substring(0, colon);
        }
        String v = null;
        for (String k : row.keySet()) {
            if (k.equalsIgnoreCase(field)) {
                v = row.getString(k);
            }
        }
        if (v == null) {
            return false;
        }
        if ("like".equals(how)) {
            return v.contains(value);
        } else if ("prefix".equals(how)) {
            return v.startsWith(value);
        }
        return v.equalsIgnoreCase(value);
    }
}
