/*
 * Stand-in for the Changde "two real" management service (常德双实管理) that the handler
 * business.hn.jg.ChangdeSsgl reaches through wsclient.hn.WSClient_ChangdeSsgl (HTTP form POST). One service per
 * city (/{city}/...), answering from stubs/data/hn2/changde.json.
 */
package stubs.hn2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * /{city}/login.action (username, password) → {@code {"success":true,"token":…}} or {@code {"success":false,"msg":…}};
 * /{city}/businessCall.action (requestStr = {@code field=value[&field=value…]} over the city's people) →
 * {@code {"success":true,"total":n,"rows":[…]}}, {@code {"success":false,"msg":…}} for an unknown field;
 * an unknown city is 404.
 */
public final class ChangdeServer {

    private final JSONObject cities;
    private HttpServer server;

    ChangdeServer(JSONObject data) {
        cities = data.getJSONObject("cities");
    }

    ChangdeServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String[] path = ex.getRequestURI().getPath().split("/");
                JSONObject city = path.length == 3 ? cities.getJSONObject(path[1]) : null;
                Map<String, String> form = Hn2StandIns.params(Hn2StandIns.body(ex, StandardCharsets.UTF_8), "UTF-8");
                String out = city == null ? null : "login.action".equals(path[2]) ? login(city, form)
                        : "businessCall.action".equals(path[2]) ? call(city, form.get("requestStr")) : null;
                if (out == null) {
                    Hn2StandIns.send(ex, 404, "text/plain", "not found", StandardCharsets.UTF_8);
                } else {
                    Hn2StandIns.send(ex, 200, "application/json", out, StandardCharsets.UTF_8);
                }
            }
        });
        server.start();
        return this;
    }

    private static String login(JSONObject city, Map<String, String> form) {
        JSONObject r = new JSONObject(true);
        for (Object o : city.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("username").equals(form.get("username")) && a.getString("password").equals(form.get("password"))) {
                r.put("success", true);
                r.put("token", Integer.toHexString((a.getString("username") + city.getString("name")).hashCode()));
                return r.toJSONString();
            }
        }
        r.put("success", false);
        r.put("msg", "用户名或密码错误");
        return r.toJSONString();
    }

    private static String call(JSONObject city, String request) {
        JSONObject r = new JSONObject(true);
        JSONArray rows = new JSONArray();
        Map<String, String> cond;
        try {
            cond = Hn2StandIns.params(request == null ? "" : request.trim(), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            cond = null;
        }
        for (Object o : city.getJSONArray("people")) {
            JSONObject p = (JSONObject) o;
            boolean ok = cond != null && !cond.isEmpty();
            for (Map.Entry<String, String> c : cond == null ? new java.util.HashMap<String, String>().entrySet() : cond.entrySet()) {
                String key = c.getKey().trim();
                if (!p.containsKey(key)) {
                    r.put("success", false);
                    r.put("msg", "不支持的查询项[" + key + "]");
                    return r.toJSONString();
                }
                ok &= c.getValue().trim().equals(p.getString(key));
            }
            if (ok) {
                rows.add(p);
            }
        }
        r.put("success", true);
        r.put("city", city.getString("name"));
        r.put("total", rows.size());
        r.put("rows", rows);
        return r.toJSONString();
    }
}
