/*
 * Stand-in for the Hunan traffic bureau data-sharing web service (湖南交通局 DataShareImplService,
 * operation call) that business.hn.jgj.HnTrafficBusiness reaches through
 * wsclient.hn.jgj.DataShareImplServiceStub. It answers queries from its data set
 * (stubs/data/hn/datashare.json) and keeps what is reported.
 */
package stubs.hn;

import java.io.IOException;
import java.net.InetSocketAddress;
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
 * SOAP 1.1, request body {@code <ns:call>} (namespace http://jgj.hn.wsclient.drs.ralvalor.com) with
 * unqualified userName, password, xlh (the service's serial number) and writeXmlDoc; reply
 * {@code <ns:callResponse><return>} holding {@code <root><head><code/><message/>[<rownum/>]</head>[<body>…</body>]</root>}.
 * Code 1 is done, code 0 a refusal with its message: unknown user or wrong password, a serial
 * number the data set does not know, an unreadable document, an unknown query condition, a report
 * whose element does not fit the serial number or lacks a required field. writeXmlDoc is the GBK
 * document, wrapped the way the client sends it ({@code <![CDATA[…]]>}, or {@code <!CDATA[[…]]>}
 * as HnTrafficBusiness writes it): the service reads the document between the wrapper's ends.
 * Queries ({@code <root><QueryCondition>}) answer every matching record as one
 * {@code <body><vieSurveil>} element each; reports ({@code <root><element>fields}) are kept.
 */
public final class HnDataShareServer {

    static final String NS = "http://jgj.hn.wsclient.drs.ralvalor.com";

    private final JSONObject users;
    private final JSONObject services;
    private final Map<String, List<Map<String, String>>> written = new HashMap<String, List<Map<String, String>>>();
    private HttpServer server;

    HnDataShareServer(JSONObject data) {
        users = data.getJSONObject("users");
        services = data.getJSONObject("services");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/DataShare/services/DataShareImpl", new Soap());
        server.setExecutor(null);
        server.start();
    }

    /** Records reported under a serial number (field in lower case → value), oldest first. */
    public synchronized List<Map<String, String>> written(String xlh) {
        List<Map<String, String>> l = written.get(xlh);
        return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(l);
    }

    private final class Soap implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> args = new HashMap<String, String>();
            Element op = StandIns.soapRequest(ex, NS, args);
            if (op == null) {
                return;
            }
            if (!"call".equals(op.getName())) {
                StandIns.soapFault(ex, "no operation " + op.getName());
                return;
            }
            String result;
            synchronized (HnDataShareServer.this) {
                result = call(args);
            }
            Element resp = StandIns.soapBody("soap", QName.get("callResponse", "ns", NS));
            resp.addElement("return").setText(result);
            StandIns.send(ex, 200, "text/xml", resp.getDocument().asXML());
        }
    }

    String call(Map<String, String> a) {
        String user = a.get("userName");
        if (user == null || !users.containsKey(user) || !users.getString(user).equals(a.get("password"))) {
            return reply("0", "用户名或密码错误", null);
        }
        JSONObject svc = services.getJSONObject(a.get("xlh"));
        if (svc == null) {
            return reply("0", "序列号[" + a.get("xlh") + "]未授权", null);
        }
        Element root;
        try {
            root = DocumentHelper.parseText(unwrap(a.get("writeXmlDoc"))).getRootElement();
        } catch (DocumentException | RuntimeException e) {
            return reply("0", "writeXmlDoc格式错误", null);
        }
        if ("query".equals(svc.getString("type"))) {
            return query(svc, root);
        }
        return report(a.get("xlh"), svc, root);
    }

    /** The document inside the client's CDATA-like wrapper (from "<?xml" or "<root" to the last '>' before "]]>"). */
    private static String unwrap(String s) {
        String t = s.trim();
        int from = t.indexOf("<?xml");
        if (from < 0) {
            from = t.indexOf("<root");
        }
        int to = t.endsWith("]]>") ? t.length() - 3 : t.length();
        return t.substring(Math.max(from, 0), to);
    }

    private String query(JSONObject svc, Element root) {
        Element qc = root.element("QueryCondition");
        if (qc == null) {
            return reply("0", "缺少QueryCondition", null);
        }
        JSONObject allowed = svc.getJSONObject("conditions");
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = svc.getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            found.add(rows.getJSONObject(i));
        }
        for (Object o : qc.elements()) {
            Element c = (Element) o;
            String k = c.getName().toLowerCase();
            if (!allowed.containsKey(k)) {
                return reply("0", "不支持的查询条件[" + c.getName() + "]", null);
            }
            List<JSONObject> keep = new ArrayList<JSONObject>();
            for (JSONObject r : found) {
                if (HnStandIns.meets(r, k, allowed.getString(k), c.getTextTrim())) {
                    keep.add(r);
                }
            }
            found = keep;
        }
        return reply("1", "查询成功", found);
    }

    private String report(String xlh, JSONObject svc, Element root) {
        List<?> l = root.elements();
        Element rec = l.isEmpty() ? null : (Element) l.get(0);
        if (rec == null || !rec.getName().equals(svc.getString("element"))) {
            return reply("0", "该序列号须上报" + svc.getString("element") + "节点", null);
        }
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (Object o : rec.elements()) {
            record.put(((Element) o).getName().toLowerCase(), ((Element) o).getTextTrim());
        }
        for (String f : svc.getJSONArray("required").toJavaList(String.class)) {
            String v = record.get(f);
            if (v == null || v.isEmpty()) {
                return reply("0", "必填项[" + f + "]为空", null);
            }
        }
        List<Map<String, String>> w = written.get(xlh);
        if (w == null) {
            w = new ArrayList<Map<String, String>>();
            written.put(xlh, w);
        }
        w.add(record);
        return reply("1", "上报成功", null);
    }

    private static String reply(String code, String message, List<JSONObject> rows) {
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("GBK");
        Element root = doc.addElement("root");
        Element head = root.addElement("head");
        head.addElement("code").setText(code);
        head.addElement("message").setText(message);
        if (rows != null) {
            head.addElement("rownum").setText(String.valueOf(rows.size()));
            Element body = root.addElement("body");
            for (JSONObject r : rows) {
                Element e = body.addElement("vieSurveil");
                for (Map.Entry<String, Object> f : r.entrySet()) {
                    e.addElement(f.getKey()).setText(String.valueOf(f.getValue()));
                }
            }
        }
        return doc.asXML();
    }
}
