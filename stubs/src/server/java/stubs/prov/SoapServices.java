/*
 * Stand-in for the hand-made SOAP outside services of business.hlj, xa and xz, on the
 * server of ProvStandIns.HTTP_PORT: the Heilongjiang data query service (PageQuery, namespace
 * http://dataquery.inf.com), the Xi'an traffic Enjoyor EMCS service (login, buffer, datequery,
 * query; namespace http://wb.service.emcs.api.traffic.soa.enjoyor.com/) and the Tibet DragonSoft
 * eagle search service (searchSingleResource, rpc/encoded, namespace
 * http://webservice.eagle.dragonsoft.com). Answers from the data set stubs/data/prov/prov.json.
 */
package stubs.prov;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * <ul>
 * <li>POST /hlj/dataquery, PageQuery(SenderID, ServiceID, Condition, RequiredItems…, RowsPerPage, PageNum, sfzh, cxlb):
 * {@code PageQueryResponse/return} = JSON {@code [["000",total],[names…],[values…]…]} for one page of the service's rows.
 * Condition {@code {tjxh, value:[v]}} names the column by its condition number (cxlb 1 equal, 2 contains, % ignored);
 * tjxh "#" gives a list {@code {参数: column, 值, 查询类型: 精确|模糊}}. {@code [["001","0"]]} without the user's sfzh;
 * a SOAP fault for an unknown sender, service, condition number or item.</li>
 * <li>POST /xa/emcs, {op}(arg0 = XML text): {@code {op}Response/return} = {@code <result><appCode/><dataBuffer/><resultList>…}.
 * login(system, version, username, password) gives a session; buffer/datequery(session, type, longitude, latitude,
 * distance in metres) the devices of the type within the distance; query(session, eventId, policeId, statusId, classId,
 * typeId, detailId, levelId, callTimeStart, callTimeEnd) the events under resultList/events. appCode 1 for a failed login,
 * 2 for an unknown session; a fault for another operation.</li>
 * <li>POST /xz/eagle, searchSingleResource(xml = request XML text): {@code searchSingleResourceReturn} = {@code <return>}
 * with {@code <response status desc totalCount><result><head><status/><desc/><count/>…</head><body><data key>…}: the rows of
 * the table holding every word of the condition in some field, from pageStart, pageSize of them, with the returnFields.
 * Response status 001 for an unknown table, 002 without the user's ID card number; head status 003 for an unknown
 * return field, 004 for an empty condition.</li>
 * </ul>
 */
final class SoapServices {

    static final String XA_NS = "http://wb.service.emcs.api.traffic.soa.enjoyor.com/";

    private final JSONObject data;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    SoapServices(JSONObject data) {
        this.data = data;
    }

    void register(HttpServer server) {
        server.createContext("/hlj/dataquery", this::hlj);
        server.createContext("/xa/emcs", this::xa);
        server.createContext("/xz/eagle", this::xz);
    }

    // ---------------------------------------------------------------- Heilongjiang PageQuery

    private void hlj(HttpExchange ex) throws IOException {
        Element op = ProvStandIns.soapOperation(StandIns.body(ex));
        if (op == null || !"PageQuery".equals(op.getName())) {
            StandIns.send(ex, 500, "text/xml", ProvStandIns.fault("Client", "不支持的请求"));
            return;
        }
        JSONObject hlj = data.getJSONObject("hlj");
        JSONObject service = hlj.getJSONObject("services").getJSONObject(op.elementTextTrim("ServiceID"));
        String reply;
        try {
            if (!hlj.getJSONArray("senders").contains(op.elementTextTrim("SenderID"))) {
                throw new IllegalArgumentException("发送方[" + op.elementTextTrim("SenderID") + "]未授权");
            }
            if (service == null) {
                throw new IllegalArgumentException("服务[" + op.elementTextTrim("ServiceID") + "]不存在");
            }
            reply = ProvStandIns.blank(op.elementTextTrim("sfzh")) ? "[[\"001\",\"0\"]]" : pageQuery(service, op).toJSONString();
        } catch (IllegalArgumentException e) {
            StandIns.send(ex, 500, "text/xml", ProvStandIns.fault("Client", e.getMessage()));
            return;
        }
        StandIns.send(ex, 200, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns:PageQueryResponse xmlns:ns=\"http://dataquery.inf.com\"><ns:return>" + ProvStandIns.esc(reply)
                + "</ns:return></ns:PageQueryResponse></soap:Body></soap:Envelope>");
    }

    private static JSONArray pageQuery(JSONObject service, Element op) {
        List<String> columns = service.getJSONArray("columns").toJavaList(String.class);
        List<String[]> conds = new ArrayList<String[]>(); // column, value, exact?
        JSONObject cond = JSON.parseObject(op.elementText("Condition"));
        String tjxh = cond.getString("tjxh");
        if ("#".equals(tjxh)) {
            for (Object o : cond.getJSONArray("value")) {
                JSONObject c = (JSONObject) o;
                conds.add(new String[] {column(columns, c.getString("参数")), c.getString("值"), String.valueOf(!"模糊".equals(c.getString("查询类型")))});
            }
        } else {
            String col = service.getJSONObject("tjxh").getString(tjxh);
            if (col == null) {
                throw new IllegalArgumentException("条件序号[" + tjxh + "]不存在");
            }
            conds.add(new String[] {col, cond.getJSONArray("value").getString(0), String.valueOf(!"2".equals(op.elementTextTrim("cxlb")))});
        }
        List<Integer> wanted = new ArrayList<Integer>();
        for (Object o : op.elements("RequiredItems")) {
            wanted.add(columns.indexOf(column(columns, ((Element) o).getTextTrim())));
        }
        if (wanted.isEmpty()) {
            for (int i = 0; i < columns.size(); i++) {
                wanted.add(i);
            }
        }
        List<JSONArray> found = new ArrayList<JSONArray>();
        for (Object r : service.getJSONArray("rows")) {
            JSONArray row = (JSONArray) r;
            boolean all = true;
            for (String[] c : conds) {
                String v = row.getString(columns.indexOf(c[0]));
                all &= Boolean.parseBoolean(c[2]) ? v.equals(c[1]) : v.contains(c[1].replace("%", ""));
            }
            if (all) {
                found.add(row);
            }
        }
        int size = Math.max(1, Integer.parseInt(op.elementTextTrim("RowsPerPage")));
        int from = (Math.max(1, Integer.parseInt(op.elementTextTrim("PageNum"))) - 1) * size;
        JSONArray out = new JSONArray();
        out.add(new JSONArray().fluentAdd("000").fluentAdd(String.valueOf(found.size())));
        JSONArray head = new JSONArray();
        for (int i : wanted) {
            head.add(columns.get(i));
        }
        out.add(head);
        for (JSONArray row : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JSONArray vals = new JSONArray();
            for (int i : wanted) {
                vals.add(row.getString(i));
            }
            out.add(vals);
        }
        return out;
    }

    private static String column(List<String> columns, String name) {
        for (String c : columns) {
            if (c.equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException("字段[" + name + "]不存在");
    }

    // ---------------------------------------------------------------- Xi'an traffic EMCS

    private void xa(HttpExchange ex) throws IOException {
        Element op = ProvStandIns.soapOperation(StandIns.body(ex));
        Element in;
        try {
            in = op == null || op.element("arg0") == null ? null : DocumentHelper.parseText(op.elementText("arg0")).getRootElement();
        } catch (DocumentException e) {
            in = null;
        }
        String name = op == null ? null : op.getName();
        StringBuilder list = new StringBuilder();
        String code = "0";
        String buffer;
        if (in == null || !("login".equals(name) || "buffer".equals(name) || "datequery".equals(name) || "query".equals(name))) {
            StandIns.send(ex, 500, "text/xml", ProvStandIns.fault("Client", "不支持的操作[" + name + "]"));
            return;
        }
        JSONObject xa = data.getJSONObject("xa");
        if ("login".equals(name)) {
            buffer = "用户名或密码错误";
            code = "1";
            for (Object o : xa.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getString("system").equals(in.elementTextTrim("system")) && u.getString("username").equals(in.elementTextTrim("username"))
                        && u.getString("password").equals(in.elementText("password"))) {
                    String session = UUID.randomUUID().toString().replace("-", "");
                    sessions.add(session);
                    list.append("<resultList><session>").append(session).append("</session><username>").append(ProvStandIns.esc(u.getString("username")))
                            .append("</username></resultList>");
                    buffer = "登录成功";
                    code = "0";
                }
            }
        } else if (!sessions.contains(in.elementTextTrim("session"))) {
            code = "2";
            buffer = "会话无效，请重新登录";
        } else if ("query".equals(name)) {
            list.append("<resultList><events>");
            int n = 0;
            for (Object o : xa.getJSONArray("events")) {
                JSONObject e = (JSONObject) o;
                boolean all = true;
                for (String k : new String[] {"eventId", "policeId", "statusId", "classId", "typeId", "detailId", "levelId"}) {
                    all &= ProvStandIns.blank(in.elementTextTrim(k)) || in.elementTextTrim(k).equals(e.getString(k));
                }
                String t = e.getString("callTime");
                all &= ProvStandIns.blank(in.elementTextTrim("callTimeStart")) || t.compareTo(in.elementTextTrim("callTimeStart")) >= 0;
                all &= ProvStandIns.blank(in.elementTextTrim("callTimeEnd")) || t.compareTo(in.elementTextTrim("callTimeEnd")) <= 0;
                if (all) {
                    list.append(fields("event", e, null));
                    n++;
                }
            }
            list.append("</events></resultList>");
            buffer = String.valueOf(n);
        } else {
            list.append("<resultList>");
            int n = 0;
            boolean near = !ProvStandIns.blank(in.elementTextTrim("distance"));
            for (Object o : xa.getJSONArray("resources")) {
                JSONObject r = (JSONObject) o;
                double d = near ? metres(Double.parseDouble(in.elementTextTrim("longitude")), Double.parseDouble(in.elementTextTrim("latitude")),
                        r.getDoubleValue("longitude"), r.getDoubleValue("latitude")) : 0;
                if ((ProvStandIns.blank(in.elementTextTrim("type")) || in.elementTextTrim("type").equals(r.getString("type")))
                        && (!near || d <= Double.parseDouble(in.elementTextTrim("distance")))) {
                    list.append(fields("resource", r, near ? String.valueOf(Math.round(d)) : null));
                    n++;
                }
            }
            list.append("</resultList>");
            buffer = String.valueOf(n);
        }
        String result = "<result><appCode>" + code + "</appCode><dataBuffer>" + ProvStandIns.esc(buffer) + "</dataBuffer>" + list + "</result>";
        StandIns.send(ex, 200, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns1:" + name
                + "Response xmlns:ns1=\"" + XA_NS + "\"><ns1:return>" + ProvStandIns.esc(result) + "</ns1:return></ns1:" + name
                + "Response></soap:Body></soap:Envelope>");
    }

    private static String fields(String tag, JSONObject rec, String distance) {
        StringBuilder b = new StringBuilder("<").append(tag).append('>');
        for (String k : rec.keySet()) {
            b.append('<').append(k).append('>').append(ProvStandIns.esc(rec.getString(k))).append("</").append(k).append('>');
        }
        if (distance != null) {
            b.append("<distance>").append(distance).append("</distance>");
        }
        return b.append("</").append(tag).append('>').toString();
    }

    /** great-circle distance in metres */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- Tibet eagle search

    private void xz(HttpExchange ex) throws IOException {
        Element op = ProvStandIns.soapOperation(StandIns.body(ex));
        Element req;
        try {
            req = op == null || !"searchSingleResource".equals(op.getName()) ? null : DocumentHelper.parseText(op.elementText("xml")).getRootElement();
        } catch (DocumentException e) {
            req = null;
        }
        if (req == null || req.element("params") == null || req.element("token") == null) {
            StandIns.send(ex, 500, "text/xml", ProvStandIns.fault("Client", "请求报文无效"));
            return;
        }
        Element params = req.element("params");
        String tableId = params.elementTextTrim("table");
        JSONObject table = data.getJSONObject("xz").getJSONObject("tables").getJSONObject(tableId);
        Document out = DocumentHelper.createDocument();
        Element ret = out.addElement("return");
        ret.add(params.createCopy("request"));
        Element response = ret.addElement("response");
        if (table == null || ProvStandIns.blank(req.element("token").elementTextTrim("userIDCard"))) {
            response.addAttribute("status", table == null ? "001" : "002").addAttribute("desc",
                    table == null ? "资源[" + tableId + "]不存在" : "用户身份证号为空").addAttribute("totalCount", "0");
        } else {
            response.addAttribute("status", "000").addAttribute("desc", "正常");
            Element head = response.addElement("result").addElement("head");
            Element body = response.element("result").addElement("body");
            String status = "000";
            String desc = "正常";
            List<String> fields = new ArrayList<String>();
            JSONObject display = table.getJSONObject("display");
            for (String f : ProvStandIns.blank(params.elementTextTrim("returnFields")) ? display.keySet().toArray(new String[0])
                    : params.elementTextTrim("returnFields").split(",")) {
                if (!display.containsKey(f.trim())) {
                    status = "003";
                    desc = "返回字段[" + f.trim() + "]不存在";
                }
                fields.add(f.trim());
            }
            String[] words = ProvStandIns.blank(params.elementTextTrim("condition")) ? new String[0] : params.elementTextTrim("condition").split("\\s+");
            if (words.length == 0) {
                status = "004";
                desc = "查询条件为空";
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            if ("000".equals(status)) {
                found = search(table.getJSONArray("rows"), words);
                int from = Integer.parseInt(params.elementTextTrim("pageStart"));
                int size = Integer.parseInt(params.elementTextTrim("pageSize"));
                for (JSONObject r : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                    Element d = body.addElement("data").addAttribute("key", r.getString(table.getString("key")));
                    for (String f : fields) {
                        d.addElement(f).addAttribute("displayName", display.getString(f)).setText(r.getString(f));
                    }
                }
            }
            response.addAttribute("totalCount", String.valueOf(found.size()));
            head.addElement("status").setText(status);
            head.addElement("desc").setText(desc);
            head.addElement("table").setText(tableId);
            head.addElement("name").setText(table.getString("name"));
            head.addElement("qTime").setText("0");
            head.addElement("totleTime").setText("1");
            head.addElement("count").setText(String.valueOf(found.size()));
        }
        StandIns.send(ex, 200, "text/xml", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                + "<ns1:searchSingleResourceResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:ns1=\"http://webservice.eagle.dragonsoft.com\"><searchSingleResourceReturn xsi:type=\"soapenc:string\""
                + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" + ProvStandIns.esc(out.asXML())
                + "</searchSingleResourceReturn></ns1:searchSingleResourceResponse></soapenv:Body></soapenv:Envelope>");
    }

    /** The rows holding every word in some field. */
    static List<JSONObject> search(JSONArray rows, String[] words) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            boolean all = true;
            for (String w : words) {
                boolean any = false;
                for (String k : r.keySet()) {
                    any |= r.getString(k).contains(w);
                }
                all &= any;
            }
            if (all) {
                found.add(r);
            }
        }
        return found;
    }
}
