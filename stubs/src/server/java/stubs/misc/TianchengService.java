/*
 * Stand-in for the Tiancheng (天成) RBSP web service (tcwebservice, namespace
 * http://server.tcwebservice.tc.com, RPC style) that business.jl.JLTCBusiness and TcReport
 * and business.hn.cctc.CctcWs (through wsclient.hn.cctc.CctcWsClient) call through
 * wsclient.jl.ServiceImpl; published as a JAX-WS endpoint of that interface (MiscStandIns.TC_URL
 * with the data set stubs/data/misc/misc.json (tc), Hn2StandIns.TC_URL with stubs/data/hn2/tiancheng.json).
 * Queries and keeps the data objects of its data set; reported records are stored.
 */
package stubs.misc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.wsclient.jl.ServiceImpl;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Request and reply are RBSPMessage documents. QueryService takes RequesterID and Method query (Items [SysAlias],
 * DataObjectCode, Condition, Pager page/size, RequiredItems) and answers {@code Method/Items/Item/Error/{Flag,ErrID,Msg}}
 * plus the Value: a first ROW of the required item names, then one ROW of Data per matching row of the page. The data
 * set's valueUnder says where the Value sits: "Item" ({@code Method/Items/Item/Value}, the Jilin service) or "Method"
 * ({@code Method/Value}, the Hunan service). ReportService takes Method Report (Items SysAlias, Recorders: Row tablename= state=i|u|d with Data
 * attributes or SqlWhere) and applies all rows or none. Refusals set Flag true: TC-001 unknown requester,
 * TC-002 unknown method, TC-003 data object not granted to the requester, TC-004 unknown data object, table or item, TC-005 bad condition, TC-101 key already present,
 * TC-102 empty key, TC-103 no row meets SqlWhere.
 */
@WebService(serviceName = "ServiceImplService", portName = "ServiceImpl", targetNamespace = "http://server.tcwebservice.tc.com",
        endpointInterface = "com.ralvalor.drs.wsclient.jl.ServiceImpl")
public class TianchengService implements ServiceImpl {

    private final JSONObject data;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

    public TianchengService(JSONObject data) {
        this.data = data;
        JSONObject objects = data.getJSONObject("objects");
        for (String name : objects.keySet()) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Object r : objects.getJSONObject(name).getJSONArray("rows")) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> e : ((JSONObject) r).entrySet()) {
                    row.put(e.getKey(), String.valueOf(e.getValue()));
                }
                rows.add(row);
            }
            tables.put(name, rows);
        }
    }

    /** The rows a table holds now (reported rows included). */
    public synchronized List<Map<String, String>> rows(String table) {
        return new ArrayList<Map<String, String>>(tables.get(table));
    }

    private static Element item(Element method, String name) {
        for (Object o : method.selectNodes("Items/Item")) {
            if (name.equals(((Element) o).elementTextTrim("Name"))) {
                return (Element) o;
            }
        }
        return null;
    }

    private String reply(String method, String errId, String msg, StringBuilder value) {
        String v = value == null ? "" : "<Value>" + value + "</Value>";
        boolean underMethod = "Method".equals(data.getString("valueUnder"));
        return "<?xml version=\"1.0\" encoding=\"GB2312\"?><RBSPMessage><Method><Name>" + method + "</Name><Items><Item><Error><Flag>"
                + (errId != null) + "</Flag><ErrID>" + (errId == null ? "" : errId) + "</ErrID><Msg>" + MiscStandIns.esc(msg == null ? "" : msg)
                + "</Msg></Error>" + (underMethod ? "" : v) + "</Item></Items>" + (underMethod ? v : "") + "</Method></RBSPMessage>";
    }

    @Override
    public synchronized String queryService(String input) {
        Element root;
        try {
            root = DocumentHelper.parseText(input).getRootElement();
        } catch (DocumentException e) {
            return reply("query", "TC-002", "报文无法解析", null);
        }
        Element method = root.element("Method");
        String requester = root.elementTextTrim("RequesterID");
        JSONObject who = data.getJSONObject("requesters").getJSONObject(requester == null ? "" : requester);
        if (who == null) {
            return reply("query", "TC-001", "请求单位[" + requester + "]未授权", null);
        } else if (!"query".equalsIgnoreCase(method.elementTextTrim("Name"))) {
            return reply("query", "TC-002", "方法[" + method.elementTextTrim("Name") + "]不是查询", null);
        }
        String object = item(method, "DataObjectCode").selectSingleNode("Value/Data").getText().trim();
        List<Map<String, String>> rows = tables.get(object);
        if (rows == null) {
            return reply("query", "TC-004", "数据对象[" + object + "]不存在", null);
        } else if (!who.getJSONArray("objects").contains(object)) {
            return reply("query", "TC-003", "请求单位[" + requester + "]无权访问数据对象[" + object + "]", null);
        }
        List<?> pager = item(method, "Pager").selectNodes("Value/Row/Data");
        int page = Math.max(1, Integer.parseInt(((Element) pager.get(0)).getTextTrim()));
        int size = Math.max(1, Integer.parseInt(((Element) pager.get(1)).getTextTrim()));
        List<String> cols = new ArrayList<String>();
        for (Object d : item(method, "RequiredItems").selectNodes("Value/Row/Data")) {
            cols.add(((Element) d).getTextTrim().toUpperCase());
            if (!rows.isEmpty() && !rows.get(0).containsKey(cols.get(cols.size() - 1))) {
                return reply("query", "TC-004", "数据项[" + cols.get(cols.size() - 1) + "]不存在", null);
            }
        }
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        try {
            for (Map<String, String> r : rows) {
                if (MiscStandIns.matches(r, item(method, "Condition").selectSingleNode("Value/Data").getText())) {
                    found.add(r);
                }
            }
        } catch (IllegalArgumentException e) {
            return reply("query", "TC-005", "查询条件错误:" + e.getMessage(), null);
        }
        StringBuilder v = new StringBuilder("<ROW>");
        for (String c : cols) {
            v.append("<Data>").append(c).append("</Data>");
        }
        v.append("</ROW>");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            v.append("<ROW>");
            for (String c : cols) {
                v.append("<Data>").append(MiscStandIns.esc(found.get(i).get(c))).append("</Data>");
            }
            v.append("</ROW>");
        }
        return reply("query", null, null, v);
    }

    @Override
    public synchronized String reportService(String input) {
        Document doc;
        try {
            doc = DocumentHelper.parseText(input);
        } catch (DocumentException e) {
            return reply("Report", "TC-002", "报文无法解析", null);
        }
        Element method = doc.getRootElement().element("Method");
        if (!"Report".equals(method.elementTextTrim("Name"))) {
            return reply("Report", "TC-002", "方法[" + method.elementTextTrim("Name") + "]不是上报", null);
        }
        Map<String, List<Map<String, String>>> copy = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map.Entry<String, List<Map<String, String>>> e : tables.entrySet()) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> r : e.getValue()) {
                rows.add(new LinkedHashMap<String, String>(r));
            }
            copy.put(e.getKey(), rows);
        }
        for (Object o : item(method, "Recorders").selectNodes("Value/Row")) {
            Element row = (Element) o;
            String table = row.attributeValue("tablename");
            List<Map<String, String>> rows = copy.get(table);
            if (rows == null) {
                return reply("Report", "TC-004", "表[" + table + "]不存在", null);
            }
            String key = data.getJSONObject("objects").getJSONObject(table).getString("key");
            Map<String, String> values = new LinkedHashMap<String, String>();
            if (row.element("Data") != null) {
                for (Object a : row.element("Data").attributes()) {
                    values.put(((Attribute) a).getName().toUpperCase(), ((Attribute) a).getValue());
                }
            }
            String state = row.attributeValue("state");
            if ("i".equals(state)) {
                if (values.get(key) == null || values.get(key).trim().isEmpty()) {
                    return reply("Report", "TC-102", "主键[" + key + "]为空", null);
                }
                for (Map<String, String> r : rows) {
                    if (values.get(key).equals(r.get(key))) {
                        return reply("Report", "TC-101", "主键[" + values.get(key) + "]已存在", null);
                    }
                }
                rows.add(values);
            } else {
                List<Map<String, String>> hit = new ArrayList<Map<String, String>>();
                try {
                    for (Map<String, String> r : rows) {
                        if (MiscStandIns.matches(r, row.elementText("SqlWhere"))) {
                            hit.add(r);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    return reply("Report", "TC-005", "条件错误:" + e.getMessage(), null);
                }
                if (hit.isEmpty()) {
                    return reply("Report", "TC-103", "没有符合条件[" + row.elementText("SqlWhere") + "]的记录", null);
                }
                for (Map<String, String> r : hit) {
                    if ("d".equals(state)) {
                        rows.remove(r);
                    } else {
                        r.putAll(values);
                    }
                }
            }
        }
        tables.clear();
        tables.putAll(copy);
        return reply("Report", null, null, null);
    }

    @Override
    public String compareService(String input) {
        return reply("Compare", "TC-002", "不支持比对服务", null);
    }

    @Override
    public String createGiapPrimaryKey(String input) {
        // The input is ignored: no key is made, and every call gets the TC-002 refusal.
        return reply("CreateGiapPrimaryKey", "TC-002", "不支持主键服务", null);
    }

    @Override
    public String createXrapPrimaryKey(String input) {
        // The input is ignored: no key is made, and every call gets the TC-002 refusal.
        return reply("CreateXrapPrimaryKey", "TC-002", "不支持主键服务", null);
    }
}
