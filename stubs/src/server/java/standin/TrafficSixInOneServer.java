/*
 * Stand-in for the traffic-management 6-in-1 (交管六合一, TMRI) outside-access web service that DRS
 * reaches for outside data objects of type 3 (TrafficControl6in1Adapter / wsclient.jg.SixInOne
 * through the clients jg.trffweb.services.tyb.TmriJaxRpcOutAccessProxy and
 * tyb391.TmriJaxRpcOutNewAccessProxy). It answers queryObjectOut from its data set
 * (stubs/data/traffic-6in1.json) and keeps what writeObjectOut sends.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Endpoints: {@code /trffweb/services/TmriOutAccess} (old interface: xtlb, jkxlh, jkid, UTF8XmlDoc)
 * and {@code /trffweb/services/TmriOutNewAccess} (new interface: also yhbz, dwmc, dwjgdm, yhxm,
 * zdbs), SOAP 1.1 as the clients' class comments describe. The return text is the URL-encoded
 * (UTF-8) document {@code <root><head><code/><message/><rownum/></head><body><ROW>…</ROW></body></root>};
 * code 1 means done. Refusals (code -1 with a message): xtlb not the first two characters of jkid,
 * unknown jkid, no query condition or a condition the interface does not take, the new interface
 * without the user's ID number (yhbz) or terminal (zdbs), a write document whose root child does
 * not fit the jkid, a missing required field, and (code 0) a second write of the same record.
 */
public final class TrafficSixInOneServer {

    private final JSONObject queries;
    private final JSONObject writes;
    /** jkid → written records (field → decoded value), in arrival order */
    private final Map<String, List<Map<String, String>>> written = new HashMap<String, List<Map<String, String>>>();
    /** calls answered by the old ("old") and the new ("new") interface */
    private final Map<String, Integer> served = new HashMap<String, Integer>();
    private HttpServer server;

    TrafficSixInOneServer(File data) throws IOException {
        JSONObject all = JSON.parseObject(StandIns.read(data));
        queries = all.getJSONObject("queries");
        writes = all.getJSONObject("writes");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/trffweb/services/TmriOutAccess", new Soap("http://tyb.services.trffweb.jg", false));
        server.createContext("/trffweb/services/TmriOutNewAccess", new Soap("http://tyb391.services.trffweb.jg", true));
        server.setExecutor(null);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** The records written through an interface so far (decoded values), oldest first. */
    public synchronized List<Map<String, String>> written(String jkid) {
        List<Map<String, String>> l = written.get(jkid);
        return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(l);
    }

    /** How many calls the old ("old") or the new ("new") interface answered. */
    public synchronized int served(String which) {
        Integer n = served.get(which);
        return n == null ? 0 : n;
    }

    private synchronized void count(String which) {
        served.put(which, served(which) + 1);
    }

    private final class Soap implements HttpHandler {
        private final String ns;
        private final boolean newAccess;

        Soap(String ns, boolean newAccess) {
            this.ns = ns;
            this.newAccess = newAccess;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String operation;
            Map<String, String> args = new HashMap<String, String>();
            Element op = StandIns.soapRequest(ex, ns, args);
            if (op == null) {
                return;
            }
            operation = op.getName();
            String reply;
            count(newAccess ? "new" : "old");
            if ("queryObjectOut".equals(operation)) {
                reply = query(args, newAccess);
            } else if ("writeObjectOut".equals(operation)) {
                reply = write(args, newAccess);
            } else {
                StandIns.soapFault(ex, "no operation " + operation);
                return;
            }
            Element resp = StandIns.soapBody("soapenv", QName.get(operation + "Response", "ns", ns));
            resp.addElement(operation + "Return").setText(URLEncoder.encode(reply, "UTF-8"));
            StandIns.send(ex, 200, "text/xml", resp.getDocument().asXML());
        }
    }

    /** Checks common to both operations; null when the call may proceed. */
    private static String refuseCall(Map<String, String> a, boolean newAccess) {
        String jkid = a.get("jkid");
        if (jkid == null || jkid.length() < 2 || !jkid.substring(0, 2).equals(a.get("xtlb"))) {
            return "系统类别[" + a.get("xtlb") + "]与接口[" + jkid + "]不符";
        }
        if (newAccess && isBlank(a.get("yhbz"))) {
            return "用户身份证明号码(yhbz)不能为空";
        }
        if (newAccess && isBlank(a.get("zdbs"))) {
            return "终端标识(zdbs)不能为空";
        }
        return null;
    }

    String query(Map<String, String> a, boolean newAccess) {
        String refused = refuseCall(a, newAccess);
        if (refused != null) {
            return head("-1", refused, 0, null);
        }
        JSONObject itf = queries.getJSONObject(a.get("jkid"));
        if (itf == null) {
            return head("-1", "接口[" + a.get("jkid") + "]不存在或不是查询接口", 0, null);
        }
        Map<String, String> cond = new LinkedHashMap<String, String>();
        try {
            Element qc = DocumentHelper.parseText(a.get("UTF8XmlDoc")).getRootElement().element("QueryCondition");
            for (Object o : qc.elements()) {
                cond.put(((Element) o).getName().toLowerCase(), ((Element) o).getTextTrim());
            }
        } catch (DocumentException | RuntimeException e) {
            return head("-1", "查询条件文档格式错误", 0, null);
        }
        if (cond.isEmpty()) {
            return head("-1", "查询条件不能为空", 0, null);
        }
        List<String> allowed = itf.getJSONArray("conditions").toJavaList(String.class);
        for (String k : cond.keySet()) {
            if (!allowed.contains(k)) {
                return head("-1", "[" + k + "]不是接口" + a.get("jkid") + "的查询条件", 0, null);
            }
        }
        Document doc = DocumentHelper.createDocument();
        Element body = doc.addElement("body");
        int n = 0;
        JSONArray rows = itf.getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> c : cond.entrySet()) {
                match = match && c.getValue().equals(r.getString(c.getKey()));
            }
            if (match) {
                Element row = body.addElement("ROW");
                for (String f : r.keySet()) {
                    row.addElement(f).setText(r.getString(f));
                }
                n++;
            }
        }
        return head("1", "数据下载成功", n, body);
    }

    synchronized String write(Map<String, String> a, boolean newAccess) {
        String refused = refuseCall(a, newAccess);
        if (refused != null) {
            return head("-1", refused, 0, null);
        }
        String jkid = a.get("jkid");
        JSONObject itf = writes.getJSONObject(jkid);
        if (itf == null) {
            return head("-1", "接口[" + jkid + "]不存在或不是写入接口", 0, null);
        }
        Element record;
        try {
            Element root = DocumentHelper.parseText(a.get("UTF8XmlDoc")).getRootElement();
            record = root.element(itf.getString("element"));
        } catch (DocumentException | RuntimeException e) {
            return head("-1", "写入文档格式错误", 0, null);
        }
        if (record == null) {
            return head("-1", "接口" + jkid + "的写入文档应为<" + itf.getString("element") + ">", 0, null);
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Object o : record.elements()) {
            values.put(((Element) o).getName().toLowerCase(), decode(((Element) o).getText()));
        }
        for (String f : itf.getJSONArray("required").toJavaList(String.class)) {
            if (isBlank(values.get(f))) {
                return head("-1", "[" + f + "]不能为空", 0, null);
            }
        }
        List<Map<String, String>> list = written.get(jkid);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            written.put(jkid, list);
        }
        List<String> key = itf.getJSONArray("key").toJavaList(String.class);
        for (Map<String, String> old : list) {
            boolean same = true;
            for (String k : key) {
                same = same && values.get(k).equals(old.get(k));
            }
            if (same) {
                return head("0", "该记录已写入，不能重复写入", 0, null);
            }
        }
        if (newAccess) {
            values.put("_yhbz", a.get("yhbz"));
        }
        list.add(values);
        return head("1", itf.getString("name") + "成功，记录号" + list.size(), 0, null);
    }

    private static String head(String code, String message, int rownum, Element body) {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("root");
        Element head = root.addElement("head");
        head.addElement("code").setText(code);
        head.addElement("message").setText(message);
        head.addElement("rownum").setText(String.valueOf(rownum));
        if (body != null) {
            root.add(body.detach());
        }
        return root.asXML();
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return v;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
