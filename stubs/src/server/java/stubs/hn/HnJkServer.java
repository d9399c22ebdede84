/*
 * Stand-in for the Hunan traffic-police "jk" web service (湖南交管接口, namespace
 * http://service.jk.com) that the handlers reach through wsclient.hn.jg.WSClient:
 * jwt_jk_Apply (serial number), jwt_tbk_QueryData (通办库 query), jwt_zhpt_QueryData and
 * jwt_zhpt_WriteData (综合平台 query and write). It answers from its data set
 * (stubs/data/hn/jk.json) and keeps what is applied for and written.
 */
package stubs.hn;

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

import standin.StandIns;

/**
 * SOAP 1.1, request body {@code <ser:{op}>} with the operation's parameters as children (namespace
 * http://service.jk.com); reply {@code <ns1:{op}Response><ns1:out>} holding the URL-encoded (UTF-8)
 * result document. Result documents and refusals:
 * <ul>
 * <li>jwt_jk_Apply(jkxml = {@code <root><body><ywbmdm/><ywbmmc/><dyjkip/><jknr/><gzsjq/><gzsjz/><jkfwl/><sqr/>}, ywbmmc and
 * sqr URL-encoded): {@code <root><head><code/><jkxh/><msg/></head></root>}, code 0 with a new serial number; code 1 when
 * the department (ywbmdm) is not registered in the data set or a field is empty.</li>
 * <li>jwt_tbk_QueryData(Jklx, Jkxh, XmlDoc = {@code <root><body>conditions<page/></body></root>}, or the body's children
 * alone): {@code <root><body><code/><msg/><rowcount/><row1>…</row1>…</body></root>}, 50 rows a page, each row with
 * RCOUNT (rows found) and PAGES; code 1 for an unknown serial number or interface, or a condition the interface does
 * not take.</li>
 * <li>jwt_zhpt_QueryData(xtlb, jkxlh, jkid, XmlDoc = {@code <root><QueryCondition>…}):
 * {@code <root><head><code/><message/><rownum/></head><body><row>…</row>…</body></root>}, all rows; code 1 (no rownum)
 * for an unknown serial number or interface, xtlb not the first two characters of jkid, or an unknown condition.</li>
 * <li>jwt_zhpt_WriteData(xtlb, jkxlh, jkid, XmlDoc = {@code <root><element>URL-encoded fields</element></root>}):
 * {@code <root><head><code/><message/></head></root>}, code 0 when stored; code 1 when the element does not fit the
 * interface or a required field is empty.</li>
 * </ul>
 */
public final class HnJkServer {

    static final String NS = "http://service.jk.com";
    private static final int PAGE = 50;

    private final JSONObject depts;
    private final JSONObject tbk;
    private final JSONObject zhpt;
    private final JSONObject writes;
    /** serial numbers this server handed out (plus those the data set lists) */
    private final List<String> serials = new ArrayList<String>();
    private int applied;
    private final Map<String, List<Map<String, String>>> written = new HashMap<String, List<Map<String, String>>>();
    private HttpServer server;

    HnJkServer(JSONObject data) {
        depts = data.getJSONObject("depts");
        tbk = data.getJSONObject("tbk");
        zhpt = data.getJSONObject("zhpt");
        writes = data.getJSONObject("writes");
        JSONArray pre = data.getJSONArray("serials");
        if (pre != null) {
            serials.addAll(pre.toJavaList(String.class));
        }
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/jk/services/JkService", new Soap());
        server.setExecutor(null);
        server.start();
    }

    /** How many serial numbers were handed out. */
    public synchronized int applied() {
        return applied;
    }

    /** The serial numbers handed out so far, oldest first. */
    public synchronized List<String> serials() {
        return new ArrayList<String>(serials);
    }

    /** Records written through an interface (field → decoded value, plus "jkxlh"), oldest first. */
    public synchronized List<Map<String, String>> written(String jkid) {
        List<Map<String, String>> l = written.get(jkid);
        return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(l);
    }

    private final class Soap implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String op;
            Map<String, String> args = new HashMap<String, String>();
            Element e = StandIns.soapRequest(ex, NS, args);
            if (e == null) {
                return;
            }
            op = e.getName();
            String result;
            synchronized (HnJkServer.this) {
                if ("jwt_jk_Apply".equals(op)) {
                    result = apply(args.get("jkxml"));
                } else if ("jwt_tbk_QueryData".equals(op)) {
                    result = tbkQuery(args);
                } else if ("jwt_zhpt_QueryData".equals(op)) {
                    result = zhptQuery(args);
                } else if ("jwt_zhpt_WriteData".equals(op)) {
                    result = zhptWrite(args);
                } else {
                    StandIns.soapFault(ex, "no operation " + op);
                    return;
                }
            }
            Element resp = StandIns.soapBody("soap", QName.get(op + "Response", "ns1", NS));
            resp.addElement(QName.get("out", "ns1", NS)).setText(URLEncoder.encode(result, "UTF-8"));
            StandIns.send(ex, 200, "text/xml", resp.getDocument().asXML());
        }
    }

    String apply(String jkxml) {
        Element b;
        try {
            b = DocumentHelper.parseText(jkxml.trim()).getRootElement().element("body");
        } catch (DocumentException | RuntimeException e) {
            return applyReply("1", null, "申请报文格式错误");
        }
        for (String f : new String[] {"ywbmdm", "ywbmmc", "dyjkip", "jknr", "gzsjq", "gzsjz", "jkfwl", "sqr"}) {
            if (b == null || isBlank(b.elementTextTrim(f))) {
                return applyReply("1", null, "申请项[" + f + "]不能为空");
            }
        }
        String dm = b.elementTextTrim("ywbmdm");
        String mc = decode(b.elementTextTrim("ywbmmc"));
        if (!depts.containsKey(dm) || !depts.getString(dm).equals(mc)) {
            return applyReply("1", null, "业务部门[" + dm + " " + mc + "]未登记");
        }
        applied++;
        String xh = "JK" + dm + "-" + (1000 + serials.size());
        serials.add(xh);
        return applyReply("0", xh, "申请成功");
    }

    private static String applyReply(String code, String jkxh, String msg) {
        Document doc = DocumentHelper.createDocument();
        Element head = doc.addElement("root").addElement("head");
        head.addElement("code").setText(code);
        head.addElement("jkxh").setText(jkxh == null ? "" : jkxh);
        head.addElement("msg").setText(msg);
        return doc.asXML();
    }

    String tbkQuery(Map<String, String> a) {
        String jkid = a.get("Jklx");
        if (!serials.contains(a.get("Jkxh"))) {
            return tbkReply("接口序列号[" + a.get("Jkxh") + "]无效", null, 0, 0);
        }
        JSONObject itf = tbk.getJSONObject(jkid);
        if (itf == null) {
            return tbkReply("接口[" + jkid + "]不存在", null, 0, 0);
        }
        Element body;
        try {
            body = xmlDocBody(a.get("XmlDoc"));
        } catch (DocumentException e) {
            return tbkReply("查询报文格式错误", null, 0, 0);
        }
        int page = 1;
        Map<String, String> cond = new LinkedHashMap<String, String>();
        for (Object o : body.elements()) {
            Element c = (Element) o;
            if ("page".equalsIgnoreCase(c.getName())) {
                page = Integer.parseInt(c.getTextTrim());
            } else {
                cond.put(c.getName().toLowerCase(), c.getTextTrim());
            }
        }
        List<JSONObject> found = match(itf, cond);
        if (found == null) {
            return tbkReply("接口[" + jkid + "]不支持查询条件" + cond.keySet(), null, 0, 0);
        }
        return tbkReply(null, found, page, (found.size() + PAGE - 1) / PAGE);
    }

    /** The XmlDoc's body: of a {@code <root><body>} document, or its text taken as the body's children. */
    private static Element xmlDocBody(String xmlDoc) throws DocumentException {
        String s = xmlDoc.trim();
        if (s.startsWith("<?")) {
            s = s.substring(s.indexOf("?>") + 2).trim();
        }
        if (s.startsWith("<root")) {
            Element body = DocumentHelper.parseText(s).getRootElement().element("body");
            if (body == null) {
                throw new DocumentException("no body");
            }
            return body;
        }
        return DocumentHelper.parseText("<body>" + s + "</body>").getRootElement();
    }

    /** Rows meeting every condition, or null when the interface does not take one of them. */
    private static List<JSONObject> match(JSONObject itf, Map<String, String> cond) {
        JSONObject allowed = itf.getJSONObject("conditions");
        for (String k : cond.keySet()) {
            if (!allowed.containsKey(k)) {
                return null;
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = itf.getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            boolean ok = true;
            for (Map.Entry<String, String> c : cond.entrySet()) {
                ok = ok && HnStandIns.meets(r, c.getKey(), allowed.getString(c.getKey()), c.getValue());
            }
            if (ok) {
                found.add(r);
            }
        }
        return found;
    }

    private static String tbkReply(String refused, List<JSONObject> found, int page, int pages) {
        Document doc = DocumentHelper.createDocument();
        Element body = doc.addElement("root").addElement("body");
        body.addElement("code").setText(refused == null ? "0" : "1");
        body.addElement("msg").setText(refused == null ? "查询成功" : refused);
        int n = 0;
        if (found != null) {
            for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
                Element row = body.addElement("row" + (++n));
                for (Map.Entry<String, Object> f : found.get(i).entrySet()) {
                    row.addElement(f.getKey()).setText(String.valueOf(f.getValue()));
                }
                row.addElement("RCOUNT").setText(String.valueOf(found.size()));
                row.addElement("PAGES").setText(String.valueOf(pages));
            }
        }
        body.addElement("rowcount").setText(String.valueOf(n));
        return doc.asXML();
    }

    /** Checks common to the zhpt operations; null when the call may proceed. */
    private String refuseZhpt(Map<String, String> a, JSONObject itfs) {
        String jkid = a.get("jkid");
        if (!serials.contains(a.get("jkxlh"))) {
            return "接口序列号[" + a.get("jkxlh") + "]无效";
        }
        if (jkid == null || jkid.length() < 2 || !jkid.substring(0, 2).equals(a.get("xtlb"))) {
            return "系统类别[" + a.get("xtlb") + "]与接口[" + jkid + "]不符";
        }
        if (!itfs.containsKey(jkid)) {
            return "接口[" + jkid + "]不存在";
        }
        return null;
    }

    String zhptQuery(Map<String, String> a) {
        String refused = refuseZhpt(a, zhpt);
        Map<String, String> cond = new LinkedHashMap<String, String>();
        if (refused == null) {
            try {
                Element qc = DocumentHelper.parseText(a.get("XmlDoc").trim()).getRootElement().element("QueryCondition");
                for (Object o : qc.elements()) {
                    cond.put(((Element) o).getName().toLowerCase(), ((Element) o).getTextTrim());
                }
            } catch (DocumentException | RuntimeException e) {
                refused = "查询条件文档格式错误";
            }
        }
        List<JSONObject> found = refused == null ? match(zhpt.getJSONObject(a.get("jkid")), cond) : null;
        if (refused == null && found == null) {
            refused = "接口[" + a.get("jkid") + "]不支持查询条件" + cond.keySet();
        }
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("root");
        Element head = root.addElement("head");
        head.addElement("code").setText(refused == null ? "0" : "1");
        head.addElement("message").setText(refused == null ? "查询成功" : refused);
        if (refused == null) {
            head.addElement("rownum").setText(String.valueOf(found.size()));
            Element body = root.addElement("body");
            for (JSONObject r : found) {
                Element row = body.addElement("row");
                for (Map.Entry<String, Object> f : r.entrySet()) {
                    row.addElement(f.getKey()).setText(String.valueOf(f.getValue()));
                }
            }
        }
        return doc.asXML();
    }

    String zhptWrite(Map<String, String> a) {
        String refused = refuseZhpt(a, writes);
        if (refused != null) {
            return writeReply("1", refused);
        }
        JSONObject w = writes.getJSONObject(a.get("jkid"));
        Element rec;
        try {
            List<?> l = DocumentHelper.parseText(a.get("XmlDoc").trim()).getRootElement().elements();
            rec = l.isEmpty() ? null : (Element) l.get(0);
        } catch (DocumentException | RuntimeException e) {
            return writeReply("1", "写入文档格式错误");
        }
        if (rec == null || !rec.getName().equals(w.getString("element"))) {
            return writeReply("1", "接口[" + a.get("jkid") + "]须写入" + w.getString("element") + "节点");
        }
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (Object o : rec.elements()) {
            record.put(((Element) o).getName().toLowerCase(), decode(((Element) o).getTextTrim()));
        }
        for (String f : w.getJSONArray("required").toJavaList(String.class)) {
            if (isBlank(record.get(f))) {
                return writeReply("1", "必填项[" + f + "]为空");
            }
        }
        JSONObject fixed = w.getJSONObject("fixed");
        if (fixed != null) {
            for (String f : fixed.keySet()) {
                if (!fixed.getString(f).equals(record.get(f))) {
                    return writeReply("1", "[" + f + "]须为" + fixed.getString(f));
                }
            }
        }
        record.put("jkxlh", a.get("jkxlh"));
        List<Map<String, String>> l = written.get(a.get("jkid"));
        if (l == null) {
            l = new ArrayList<Map<String, String>>();
            written.put(a.get("jkid"), l);
        }
        l.add(record);
        return writeReply("0", "写入成功");
    }

    private static String writeReply(String code, String message) {
        Document doc = DocumentHelper.createDocument();
        Element head = doc.addElement("root").addElement("head");
        head.addElement("code").setText(code);
        head.addElement("message").setText(message);
        return doc.asXML();
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
