/*
 * Stand-in for the Zhengzhou outside services that the handlers of business.zz (and its
 * sub-packages jcbk, jglhy, kshc, tlga) call: the "GFT" resource SOAP service (ZzGftServer), the
 * traffic 缉查布控 and 六合一 SOAP services (ZzTrafficServer), the data-center JSON API, the person
 * check service and the photo URLs (ZzHttpServer), the PicHub image store over Hprose
 * (ZzPicHubServer) and the FTP photo store (ZzFtpServer), all on 127.0.0.1. Data set:
 * stubs/data/zz/zz.json. Used by the tests (start() once per JVM) and by hand (main).
 */
package stubs.zz;

import java.io.IOException;
import java.nio.file.Files;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import standin.StandIns;

public final class ZzStandIns {

    public static final int GFT_PORT = 18500;
    public static final int TRAFFIC_PORT = 18501;
    public static final int HTTP_PORT = 18502;
    public static final int PICHUB_PORT = 18503;
    /** FtpUpload always connects to port 21 of the host named in the outside table's owner */
    public static final int FTP_PORT = 21;

    public static final String GFT_URL = "http://127.0.0.1:" + GFT_PORT + "/GFTService/Service.asmx";
    public static final String JCBK_URL = "http://127.0.0.1:" + TRAFFIC_PORT + "/rminf/services/RmOutAccess";
    public static final String JGLHY_URL = "http://127.0.0.1:" + TRAFFIC_PORT + "/trffweb/services/TmriOutNewAccess";
    public static final String HTTP_URL = "http://127.0.0.1:" + HTTP_PORT;
    public static final String PICHUB_URL = "http://127.0.0.1:" + PICHUB_PORT + "/pichub/service";
    public static final String FTP_USER = "jwt";
    public static final String FTP_PASSWORD = "Jwt@2012";

    private static ZzTrafficServer traffic;
    private static ZzHttpServer http;
    private static ZzPicHubServer picHub;
    private static ZzFtpServer ftp;

    private ZzStandIns() {
    }

    /** Starts all servers on the first call. */
    public static synchronized void start() throws Exception {
        if (traffic == null) {
            JSONObject data = data();
            new ZzGftServer(data.getJSONObject("gft")).start(GFT_PORT);
            ZzTrafficServer t = new ZzTrafficServer(data.getJSONObject("jcbk"), data.getJSONObject("jglhy"));
            t.start(TRAFFIC_PORT);
            ZzHttpServer h = new ZzHttpServer(data);
            h.start(HTTP_PORT);
            ZzPicHubServer p = new ZzPicHubServer(data.getJSONObject("images"));
            p.start(PICHUB_PORT);
            ZzFtpServer f = new ZzFtpServer(Files.createTempDirectory("zz-ftp").toFile(), FTP_USER, FTP_PASSWORD);
            f.start(FTP_PORT);
            traffic = t;
            http = h;
            picHub = p;
            ftp = f;
        }
    }

    public static synchronized ZzTrafficServer traffic() throws Exception {
        start();
        return traffic;
    }

    public static synchronized ZzHttpServer http() throws Exception {
        start();
        return http;
    }

    public static synchronized ZzPicHubServer picHub() throws Exception {
        start();
        return picHub;
    }

    public static synchronized ZzFtpServer ftp() throws Exception {
        start();
        return ftp;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("GFT " + GFT_URL + ", jcbk " + JCBK_URL + ", 六合一 " + JGLHY_URL + ", http " + HTTP_URL
                + ", PicHub " + PICHUB_URL + ", ftp 127.0.0.1:" + FTP_PORT);
        Thread.currentThread().join();
    }

    /** stubs/data/zz/zz.json under the folder named by -Dstandin.data, else under the working folder */
    static JSONObject data() throws IOException {
        return JSON.parseObject(StandIns.read(StandIns.dataFile("zz/zz.json")), Feature.OrderedField);
    }

    /** A SOAP 1.1 envelope around a body fragment. */
    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    static String fault(String message) {
        return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault>");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
