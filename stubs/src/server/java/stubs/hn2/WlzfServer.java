/*
 * Stand-in for the Hunan online law-enforcement platform (网络执法 案件审批) that the handlers
 * business.hn.jg.AJSP_New, Wlzf and WlzfNew call with plain HTTP GET. It answers from stubs/data/hn2/wlzf.json
 * (officers and the cases waiting for their approval) and keeps the approvals.
 */
package stubs.hn2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Paths (query parameters UTF-8 unless noted; replies UTF-8 unless noted):
 * <ul>
 * <li>/ajsp/getUserId?jinghao → {@code {"userid","jiaose"}}, both "error" for an unknown officer;
 * /ajsp/getDaiBan?userid&amp;jiaose&amp;ajlx → the user's cases of that type waiting for approval, a JSON array;
 * /ajsp/getShenPi?anjianbianhao&amp;wenshuid&amp;…&amp;userid&amp;pishineirong → "1111" when the user's case was
 * approved, "0000" otherwise.</li>
 * <li>/wlzf/list?jinghao&amp;ajlx → {@code [{"id":"<count>"}, case…]}, {@code [{"id":"0"}]} for none;
 * /wlzf/brief?jinghao&amp;anjianbianhao → {@code {"jianyaoanqing"}} in GBK;
 * /wlzf/submit?arr=ajbh&amp;arr=wsid&amp;arr=wslb&amp;arr=rybh&amp;arr=spbz&amp;arr=sprjh&amp;psyj&amp;psrq&amp;ajlx → "1111"/"0000".</li>
 * <li>/wlzfnew/user?jinghao → {@code {"userid","jiaose"}} ("error" for an unknown officer);
 * /wlzfnew/daiban?userid&amp;jiaose&amp;ajlx → {@code [{"id":"<count>"}, case…]} of the cases for that role
 * ({@code [{"id":"error"}]} for none); /wlzfnew/submit?anjianbianhao&amp;wenshuid&amp;userid&amp;pishineirong… →
 * "1111"/"0000"; /wlzfnew/brief?jinghao&amp;anjianbianhao (GB2312) → {@code {"jianyaoanqing"}} in GB2312.</li>
 * </ul>
 */
public final class WlzfServer {

    private static final Charset GBK = Charset.forName("GBK");

    private final JSONArray users;
    private final JSONArray cases;
    private final List<Map<String, String>> approvals = new ArrayList<Map<String, String>>();
    private HttpServer server;

    WlzfServer(JSONObject data) {
        users = data.getJSONArray("users");
        cases = data.getJSONArray("cases");
    }

    WlzfServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Handler());
        server.start();
        return this;
    }

    /** The approvals received, parameters as sent. */
    public synchronized List<Map<String, String>> approvals() {
        return new ArrayList<Map<String, String>>(approvals);
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            boolean gb = path.endsWith("/brief");
            Charset cs = path.equals("/wlzfnew/brief") ? Charset.forName("GB2312") : gb ? GBK : StandardCharsets.UTF_8;
            Map<String, String> q = Hn2StandIns.params(ex.getRequestURI().getRawQuery(), cs.name());
            String out;
            synchronized (WlzfServer.this) {
                out = answer(path, q);
            }
            if (out == null) {
                Hn2StandIns.send(ex, 404, "text/plain", "no such service " + path, StandardCharsets.UTF_8);
            } else {
                Hn2StandIns.send(ex, 200, "text/plain", out, cs);
            }
        }
    }

    private String answer(String path, Map<String, String> q) {
        if ("/ajsp/getUserId".equals(path) || "/wlzfnew/user".equals(path)) {
            JSONObject u = find(users, "jinghao", q.get("jinghao"));
            if (u == null) {
                return "/wlzfnew/user".equals(path) ? "error" : "{\"userid\":\"error\",\"jiaose\":\"error\"}";
            }
            JSONObject r = new JSONObject(true);
            r.put("userid", u.getString("userid"));
            r.put("jiaose", u.getString("jiaose"));
            return r.toJSONString();
        }
        if ("/ajsp/getDaiBan".equals(path)) {
            return pending("userid", q.get("userid"), q.get("ajlx"), null).toJSONString();
        }
        if ("/wlzf/list".equals(path)) {
            return headed(pending("jinghao", q.get("jinghao"), q.get("ajlx"), null), "0").toJSONString();
        }
        if ("/wlzfnew/daiban".equals(path)) {
            return headed(pending("userid", q.get("userid"), q.get("ajlx"), q.get("jiaose")), "error").toJSONString();
        }
        if (path.endsWith("/brief")) {
            JSONObject c = find(cases, "anjianbianhao", q.get("anjianbianhao"));
            JSONObject r = new JSONObject();
            r.put("jianyaoanqing", c == null ? "" : c.getString("jianyaoanqing"));
            return r.toJSONString();
        }
        if ("/ajsp/getShenPi".equals(path) || "/wlzfnew/submit".equals(path)) {
            return approve(q.get("anjianbianhao"), q.get("wenshuid"), "userid", q.get("userid"), q);
        }
        if ("/wlzf/submit".equals(path)) {
            String[] arr = (q.get("arr") == null ? "" : q.get("arr")).split(",", -1);
            return arr.length < 6 ? "0000" : approve(arr[0], arr[1], "jinghao", arr[5], q);
        }
        return null;
    }

    /** The cases waiting for approval (pishibiaozhi 0) of the officer (by key) and case type, of the role if given. */
    private JSONArray pending(String key, String who, String ajlx, String role) {
        JSONArray out = new JSONArray();
        for (Object o : cases) {
            JSONObject c = (JSONObject) o;
            if (c.getString(key).equals(who) && c.getString("ajlx").equals(ajlx) && "0".equals(c.getString("pishibiaozhi"))
                    && (role == null || Hn2StandIns.listed(role, c.getString("jiaose")))) {
                JSONObject r = new JSONObject(true);
                for (Map.Entry<String, Object> f : c.entrySet()) {
                    if (!"jianyaoanqing".equals(f.getKey()) && !"userid".equals(f.getKey()) && !"jiaose".equals(f.getKey())) {
                        r.put(f.getKey(), String.valueOf(f.getValue()));
                    }
                }
                out.add(r);
            }
        }
        return out;
    }

    /** A list with a first element {"id": count}, or {"id": none} when empty. */
    private static JSONArray headed(JSONArray list, String none) {
        JSONObject head = new JSONObject();
        head.put("id", list.isEmpty() ? none : String.valueOf(list.size()));
        list.add(0, head);
        return list;
    }

    /** Approves the pending case (case number, document id) of the officer: "1111", else "0000". */
    private String approve(String ajbh, String wsid, String key, String who, Map<String, String> q) {
        for (Object o : cases) {
            JSONObject c = (JSONObject) o;
            if (c.getString("anjianbianhao").equals(ajbh) && c.getString("wenshuid").equals(wsid) && c.getString(key).equals(who)
                    && "0".equals(c.getString("pishibiaozhi"))) {
                c.put("pishibiaozhi", "1");
                approvals.add(q);
                return "1111";
            }
        }
        return "0000";
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
