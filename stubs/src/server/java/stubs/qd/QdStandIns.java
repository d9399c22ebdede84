/*
 * Stand-in for the Qingdao outside services that the handlers of business.qd.dataws call:
 * starts the public-security open platform (QdOpenPlatformServer: client-credentials token, then
 * form POSTs with ?access_token=), the 华南资讯 SOAP service (QdHnzxServer: statistics and the
 * police work-log writes), the news service (QdNewsServer: HTTP GET, JSON) and the 星河智能查询
 * SOAP service (QdHtlxServer: keyword search) on 127.0.0.1 at fixed ports. Used by the tests (start() once per JVM) and by hand (main).
 */
package stubs.qd;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.StandIns;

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

    private QdStandIns() {
    }

    /** Starts the four servers on the first call. */
    public static synchronized void start() throws IOException {
        if (platform == null) {
            QdOpenPlatformServer p = new QdOpenPlatformServer(data("openplatform.json"));
            QdHnzxServer h = new QdHnzxServer(data("hnzx.json"));
            p.start(PLATFORM_PORT);
            h.start(HNZX_PORT);
            new QdNewsServer(data("news.json")).start(NEWS_PORT);
            new QdHtlxServer(data("htlx.json")).start(HTLX_PORT);
            platform = p;
            hnzx = h;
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
        return JSON.parseObject(StandIns.read(StandIns.dataFile("qd/" + name)));
    }
}
