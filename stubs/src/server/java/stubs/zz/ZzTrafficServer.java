/*
 * Stand-in for the Zhengzhou traffic-police web services that business.zz reaches through the clients
 * wsclient.zz.jcbk.RmJaxRpcOutAccessServiceStub (缉查布控 RmJaxRpcOutAccessService: queryObjectOut,
 * writeObjectOut; used by business.zz.jcbk.JcbkInvokeBusiness) and
 * wsclient.zz.jglhy.TmriJaxRpcOutNewAccessServiceStub (六合一 TmriJaxRpcOutNewAccessService:
 * queryObjectOutNew; used by business.zz.jglhy.JglhyBusiness). SOAP 1.1 document/literal as those
 * clients' comments describe; a GET answers 200 (the handlers probe their address list with
 * "?a=<ms>"). Data: stubs/data/zz/zz.json ("jcbk", "jglhy"). Result documents
 * <root><head><code/><message/><rownum/></head><body>…</body></root>, code 1 = done; 六合一 replies
 * are URL-encoded (UTF-8). Written 缉查布控 records are kept by their key; a record already there is
 * refused (code 0) unless ywlx is 2 (change).
 */
package stubs.zz;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.StandIns;

public final class ZzTrafficServer {

    private final JSONObject jcbk;
    private final JSONObject jglhy;
    /** jkid → key → written record */
    private final Map<String, Map<String, Map<String, String>>> written = new LinkedHashMap<String, Map<String, Map<String, String>>>();

    ZzTrafficServer(JSONObject jcbk, JSONObject jglhy) {
        this.jcbk = jcbk;
        this.jglhy = jglhy;
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** the records written for an interface, by key (a copy) */
    public synchronized Map<String, Map<String, String>> written(String jkid) {
        Map<String, Map<String, String>> w = written.get(jkid);
        return w == null ? new LinkedHashMap<String, Map<String, String>>() : new LinkedHashMap<String, Map<String, String>>(w);
    }

    private void handle(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            StandIns.send(ex, 200, "text/plain", "RmOutAccess");
            return;
        }
        Map<String, String> in = new LinkedHashMap<String, String>();
        String op;
        try {
            Document req = DocumentHelper.parseText(new String(StandIns.bytes(ex), StandardCharsets.UTF_8));
            Element body = (Element) req.getRootElement().elements().get(req.getRootElement().elements().size() - 1);
            Element opEl = (Element) body.elements().get(0);
            op = opEl.getName();
            for (Object o : opEl.elements()) {
                in.put(((Element) o).getName(), ((Element) o).getText());
            }
        } catch (Exception e) {
            StandIns.send(ex, 500, "text/xml", ZzStandIns.fault("请求报文无法解析"));
            return;
        }
        String result;
        if ("queryObjectOut".equals(op) && ex.getRequestURI().getPath().startsWith("/rminf/")) {
            result = jcbkQuery(in);
        } else if ("writeObjectOut".equals(op) && ex.getRequestURI().getPath().startsWith("/rminf/")) {
            result = jcbkWrite(in);
        } else if ("queryObjectOutNew".equals(op) && ex.getRequestURI().getPath().startsWith("/trffweb/")) {
            result = URLEncoder.encode(lhyQuery(in), "UTF-8");
        } else {
            StandIns.send(ex, 500, "text/xml", ZzStandIns.fault("未知的操作" + op));
            return;
        }
        StandIns.send(ex, 200, "text/xml", ZzStandIns.envelope("<ns:" + op + "Response xmlns:ns=\"http://service.zz\"><" + op
                + "Return>" + ZzStandIns.escape(result) + "</" + op + "Return></ns:" + op + "Response>"));
    }

    private String jcbkQuery(Map<String, String> in) {
        JSONObject api = jcbk.getJSONObject(in.get("jkid"));
        String refused = refuse(in, api);
        if (refused != null) {
            return refused;
        }
        Element node = node(in.get("UTF8XmlDoc"), api.getString("node"));
        if (node == null || node.elements().isEmpty()) {
            return head("0", "查询条件为空", 0);
        }
        Map<String, String> cond = new LinkedHashMap<String, String>();
        for (Object o : node.elements()) {
            Element e = (Element) o;
            if (!api.getJSONArray("conditions").contains(e.getName())) {
                return head("0", "接口[" + in.get("jkid") + "]不支持查询条件[" + e.getName() + "]", 0);
            }
            cond.put(e.getName(), decode(e.getText()));
        }
        List<JSONObject> rows = StandIns.rowsWhere(api.getJSONArray("records"), cond);
        StringBuilder b = new StringBuilder();
        for (JSONObject r : rows) {
            b.append('<').append(api.getString("node")).append('>');
            for (String k : r.keySet()) {
                b.append('<').append(k).append('>').append(ZzStandIns.escape(r.getString(k))).append("</").append(k).append('>');
            }
            b.append("</").append(api.getString("node")).append('>');
        }
        return head("1", "查询成功", rows.size()).replace("<body></body>", "<body>" + b + "</body>");
    }

    private synchronized String jcbkWrite(Map<String, String> in) {
        JSONObject api = jcbk.getJSONObject(in.get("jkid"));
        String refused = refuse(in, api);
        if (refused != null) {
            return refused;
        }
        Document doc;
        try {
            doc = DocumentHelper.parseText(in.get("UTF8XmlDoc"));
        } catch (DocumentException e) {
            return head("0", "写入报文无法解析", 0);
        }
        Map<String, Map<String, String>> w = written.get(in.get("jkid"));
        if (w == null) {
            w = new LinkedHashMap<String, Map<String, String>>();
            written.put(in.get("jkid"), w);
        }
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        for (Object o : doc.getRootElement().elements()) {
            Element node = (Element) o;
            if (!node.getName().equals(api.getString("node"))) {
                return head("0", "节点[" + node.getName() + "]不属于接口[" + in.get("jkid") + "]", 0);
            }
            Map<String, String> rec = new LinkedHashMap<String, String>();
            for (Object f : node.elements()) {
                rec.put(((Element) f).getName(), ((Element) f).getText());
            }
            for (Object req : api.getJSONArray("required")) {
                if (rec.get(req) == null || rec.get(req).isEmpty()) {
                    return head("0", "必填项[" + req + "]为空", 0);
                }
            }
            String key = rec.get(api.getString("key"));
            if (w.containsKey(key) && !"2".equals(rec.get("ywlx"))) {
                return head("0", "记录[" + key + "]已存在", 0);
            }
            records.add(rec);
        }
        for (Map<String, String> rec : records) {
            w.put(rec.get(api.getString("key")), rec);
        }
        return head("1", "写入成功", records.size());
    }

    private String lhyQuery(Map<String, String> in) {
        JSONObject api = jglhy.getJSONObject(in.get("jkid"));
        String refused = refuse(in, api);
        if (refused != null) {
            return refused;
        }
        if (in.get("cjsqbh").isEmpty() || in.get("zdbs").isEmpty()) {
            return head("-1", "缺少场景授权编号或终端标识", 0);
        }
        Element qc = node(in.get("UTF8XmlDoc"), "QueryCondition");
        if (qc == null || qc.elements().isEmpty()) {
            return head("-1", "查询条件为空", 0);
        }
        Map<String, String> cond = new LinkedHashMap<String, String>();
        for (Object o : qc.elements()) {
            Element e = (Element) o;
            if (!api.getJSONArray("conditions").contains(e.getName())) {
                return head("-1", "接口[" + in.get("jkid") + "]不支持查询条件[" + e.getName() + "]", 0);
            }
            cond.put(e.getName(), e.getText());
        }
        List<JSONObject> rows = StandIns.rowsWhere(api.getJSONArray("records"), cond);
        StringBuilder b = new StringBuilder();
        for (JSONObject r : rows) {
            b.append("<veh>");
            for (String k : r.keySet()) {
                b.append('<').append(k).append('>').append(ZzStandIns.escape(r.getString(k))).append("</").append(k).append('>');
            }
            b.append("</veh>");
        }
        return head("1", "查询成功", rows.size()).replace("<body></body>", "<body>" + b + "</body>");
    }

    /** an unknown interface, or a system category that is not the interface id's first two characters */
    private static String refuse(Map<String, String> in, JSONObject api) {
        String jkid = in.get("jkid");
        if (api == null) {
            return head("-1", "接口[" + jkid + "]不存在", 0);
        }
        if (jkid.length() < 2 || !jkid.substring(0, 2).equals(in.get("xtlb"))) {
            return head("-1", "系统类别[" + in.get("xtlb") + "]与接口[" + jkid + "]不符", 0);
        }
        return null;
    }

    private static Element node(String xml, String name) {
        try {
            return DocumentHelper.parseText(xml).getRootElement().element(name);
        } catch (DocumentException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String head(String code, String message, int rownum) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><head><code>" + code + "</code><message>" + message
                + "</message><rownum>" + rownum + "</rownum></head><body></body></root>";
    }
}
