/*
 * Stand-in for the Asideal one-key search web service (xnService, namespace
 * http://service.xfire.asideal.com) that business.xn.OneKeySearch/OneKeyCount/OneKeyDetail
 * call through wsclient.xn.XnServicePortType; published as a JAX-WS endpoint of that interface
 * (MiscStandIns.XN_URL). Searches the schemes (tables) of the data set stubs/data/misc/misc.json (xn).
 */
package stubs.misc;

import javax.jws.WebService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.wsclient.xn.XnServicePortType;

/**
 * Replies are XML text: {@code <result><error>…</error></result>} when refused (wrong user or password, empty keyword,
 * unknown table or record); else
 * <ul>
 * <li>doSearch: {@code <result><table name= translat= total= page=><record id=><field>value</field>…</record>…</table></result>},
 * the records of the table with a value containing the keyword, pageSize a page;</li>
 * <li>count: {@code <result><schemes><scheme schemeMc= schemeMs=>N</scheme>…</schemes></result>}, the tables holding the
 * keyword;</li>
 * <li>detail: {@code <result><table name=><record id=>…</record></table></result>}.</li>
 * </ul>
 */
@WebService(serviceName = "xnService", portName = "xnServiceHttpPort", targetNamespace = "http://service.xfire.asideal.com",
        endpointInterface = "com.ralvalor.drs.wsclient.xn.XnServicePortType")
public class XnSearchService implements XnServicePortType {

    private final JSONObject data;

    XnSearchService(JSONObject data) {
        this.data = data;
    }

    private String refuse(String user, String pwd) {
        String p = data.getJSONObject("users").getString(String.valueOf(user));
        return p == null || !p.equals(pwd) ? "<result><error>用户名或密码错误</error></result>" : null;
    }

    private JSONObject scheme(String name) {
        for (Object o : data.getJSONArray("schemes")) {
            if (((JSONObject) o).getString("name").equalsIgnoreCase(String.valueOf(name))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean holds(JSONObject record, String keyword) {
        for (String k : record.keySet()) {
            if (!"id".equals(k) && record.getString(k).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static void record(StringBuilder b, JSONObject r) {
        b.append("<record id=\"").append(MiscStandIns.esc(r.getString("id"))).append("\">");
        for (String k : r.keySet()) {
            if (!"id".equals(k)) {
                b.append('<').append(k).append('>').append(MiscStandIns.esc(r.getString(k))).append("</").append(k).append('>');
            }
        }
        b.append("</record>");
    }

    @Override
    public String doSearch(String user, String pwd, String keyword, String table, int page) {
        String refused = refuse(user, pwd);
        JSONObject s = scheme(table);
        if (refused != null) {
            return refused;
        } else if (keyword == null || keyword.trim().isEmpty()) {
            return "<result><error>关键字为空</error></result>";
        } else if (s == null) {
            return "<result><error>表[" + MiscStandIns.esc(table) + "]不存在</error></result>";
        }
        JSONArray found = new JSONArray();
        for (Object o : s.getJSONArray("records")) {
            if (holds((JSONObject) o, keyword)) {
                found.add(o);
            }
        }
        int size = data.getIntValue("pageSize");
        int p = Math.max(1, page);
        StringBuilder b = new StringBuilder("<result><table name=\"").append(s.getString("name")).append("\" translat=\"")
                .append(s.getString("desc")).append("\" total=\"").append(found.size()).append("\" page=\"").append(p).append("\">");
        for (int i = (p - 1) * size; i < Math.min(found.size(), p * size); i++) {
            record(b, found.getJSONObject(i));
        }
        return b.append("</table></result>").toString();
    }

    @Override
    public String count(String user, String pwd, String keyword) {
        String refused = refuse(user, pwd);
        if (refused != null) {
            return refused;
        } else if (keyword == null || keyword.trim().isEmpty()) {
            return "<result><error>关键字为空</error></result>";
        }
        StringBuilder b = new StringBuilder("<result><schemes>");
        for (Object o : data.getJSONArray("schemes")) {
            JSONObject s = (JSONObject) o;
            int n = 0;
            for (Object r : s.getJSONArray("records")) {
                n += holds((JSONObject) r, keyword) ? 1 : 0;
            }
            if (n > 0) {
                b.append("<scheme schemeMc=\"").append(s.getString("name")).append("\" schemeMs=\"").append(s.getString("desc"))
                        .append("\">").append(n).append("</scheme>");
            }
        }
        return b.append("</schemes></result>").toString();
    }

    @Override
    public String detail(String user, String pwd, String id, String table) {
        String refused = refuse(user, pwd);
        JSONObject s = scheme(table);
        if (refused != null) {
            return refused;
        } else if (s == null) {
            return "<result><error>表[" + MiscStandIns.esc(table) + "]不存在</error></result>";
        }
        for (Object o : s.getJSONArray("records")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                StringBuilder b = new StringBuilder("<result><table name=\"").append(s.getString("name")).append("\">");
                record(b, (JSONObject) o);
                return b.append("</table></result>").toString();
            }
        }
        return "<result><error>记录[" + MiscStandIns.esc(id) + "]不存在</error></result>";
    }
}
