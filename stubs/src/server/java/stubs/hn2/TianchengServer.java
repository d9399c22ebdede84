/*
 * Stand-in for the Tiancheng (天成) RBSP data service tcwebservice (namespace http://server.tcwebservice.tc.com,
 * RPC style) that the 009_drs handler business.hn.cctc.CctcWs reaches through wsclient.hn.cctc.CctcWsClient (and
 * 010_drs reaches through wsclient.jl.ServiceImplService). Published from the service interface in the repo
 * (wsclient.jl.ServiceImpl) with the JAX-WS RI; it answers QueryService from stubs/data/hn2/tiancheng.json.
 */
package stubs.hn2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.wsclient.jl.ServiceImpl;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * QueryService(RBSPMessage): RequesterID must be a requester of the data set allowed the DataObjectCode; Condition
 * is a conjunction of {@code COL = 'value'} or {@code COL like '%value%'} terms; RequiredItems names the columns.
 * Reply {@code <RBSPMessage><Method><Name>Query</Name><Items><Item><Error><Flag/><ErrID/><Msg/></Error></Item></Items>
 * <Value><ROW>header</ROW><ROW>data…</ROW>…</Value></Method></RBSPMessage>}, at most the Pager's count of rows from
 * its start; Flag true with an ErrID for an unknown requester, object or column. The other operations answer Flag
 * true "not supported".
 */
@WebService(endpointInterface = "com.ralvalor.drs.wsclient.jl.ServiceImpl", targetNamespace = "http://server.tcwebservice.tc.com",
        serviceName = "ServiceImplService", portName = "ServiceImpl")
public class TianchengServer implements ServiceImpl {

    private static final Pattern TERM = Pattern.compile("(?i)^\\s*(\\w+)\\s*(=|like)\\s*'([^']*)'\\s*$");

    private final JSONObject data;
    private Endpoint endpoint;

    TianchengServer(JSONObject data) {
        this.data = data;
    }

    TianchengServer start(String url) {
        endpoint = new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(url, this);
        return this;
    }

    @Override
    public String queryService(String input) {
        Element method;
        try {
            method = new SAXReader().read(new StringReader(input)).getRootElement().element("Method");
        } catch (Exception e) {
            return reply("E01", "请求报文无法解析: " + e.getMessage(), null);
        }
        Document req = method.getDocument();
        String requester = req.getRootElement().elementTextTrim("RequesterID");
        String object = null;
        String condition = "";
        int start = 0;
        int count = 1000;
        List<String> items = new ArrayList<String>();
        for (Object o : method.element("Items").elements("Item")) {
            Element item = (Element) o;
            String name = item.elementTextTrim("Name");
            Element value = item.element("Value");
            if ("DataObjectCode".equals(name)) {
                object = value.elementTextTrim("Data");
            } else if ("Condition".equals(name)) {
                condition = value.elementTextTrim("Data");
            } else if ("Pager".equals(name)) {
                List<?> d = value.element("Row").elements("Data");
                start = Integer.parseInt(((Element) d.get(0)).getTextTrim());
                count = Integer.parseInt(((Element) d.get(1)).getTextTrim());
            } else if ("RequiredItems".equals(name)) {
                for (Object d : value.element("Row").elements("Data")) {
                    items.add(((Element) d).getTextTrim().toUpperCase());
                }
            }
        }
        JSONObject who = data.getJSONObject("requesters").getJSONObject(requester == null ? "" : requester);
        if (who == null) {
            return reply("E02", "请求方[" + requester + "]未注册", null);
        }
        if (!Hn2StandIns.listed(who.getString("objects"), object) || !data.getJSONObject("objects").containsKey(object)) {
            return reply("E03", "请求方[" + requester + "]无权访问数据对象[" + object + "]", null);
        }
        JSONArray rows = data.getJSONObject("objects").getJSONArray(object);
        List<String[]> terms = new ArrayList<String[]>();
        for (String t : condition.isEmpty() ? new String[0] : condition.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(t);
            if (!m.matches()) {
                return reply("E04", "查询条件无法解析[" + t + "]", null);
            }
            terms.add(new String[] {m.group(1).toUpperCase(), m.group(2).toLowerCase(), m.group(3)});
        }
        for (String col : items) {
            if (!((JSONObject) rows.get(0)).containsKey(col)) {
                return reply("E05", "数据项[" + col + "]不存在", null);
            }
        }
        List<List<String>> out = new ArrayList<List<String>>();
        out.add(items);
        int n = 0;
        for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            boolean ok = true;
            for (String[] t : terms) {
                String v = r.getString(t[0]);
                if (v == null) {
                    return reply("E05", "数据项[" + t[0] + "]不存在", null);
                }
                ok &= "=".equals(t[1]) ? v.equals(t[2]) : v.contains(t[2].replace("%", ""));
            }
            if (ok && n++ >= start && out.size() <= count) {
                List<String> vals = new ArrayList<String>();
                for (String col : items) {
                    vals.add(r.getString(col));
                }
                out.add(vals);
            }
        }
        return reply(null, null, out);
    }

    private static String reply(String errId, String msg, List<List<String>> rows) {
        Document d = DocumentHelper.createDocument();
        Element method = d.addElement("RBSPMessage").addElement("Method");
        method.addElement("Name").setText("Query");
        Element err = method.addElement("Items").addElement("Item").addElement("Error");
        err.addElement("Flag").setText(errId == null ? "false" : "true");
        err.addElement("ErrID").setText(errId == null ? "" : errId);
        err.addElement("Msg").setText(msg == null ? "" : msg);
        if (rows != null) {
            Element value = method.addElement("Value");
            for (List<String> row : rows) {
                Element r = value.addElement("ROW");
                for (String v : row) {
                    r.addElement("Data").setText(v == null ? "" : v);
                }
            }
        }
        return d.asXML();
    }

    @Override
    public String compareService(String input) {
        return reply("E09", "不支持的操作", null);
    }

    @Override
    public String reportService(String input) {
        return reply("E09", "不支持的操作", null);
    }

    @Override
    public String createGiapPrimaryKey(String input) {
        return reply("E09", "不支持的操作", null);
    }

    @Override
    public String createXrapPrimaryKey(String input) {
        return reply("E09", "不支持的操作", null);
    }
}
