/*
 * Stand-in for the Qingdao public-security open platform (警务千度开放平台) that the handlers of
 * business.qd.dataws.gaqd call through HttpRequestUtil.post: an OAuth 2.0 token endpoint
 * (client-credentials grant) and five services that take a form POST with ?access_token=.
 * It answers from its data set (stubs/data/qd/openplatform.json).
 */
package stubs.qd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * <ul>
 * <li>POST /oauth/token (client_id, client_secret, grant_type=client_credentials):
 * {@code {"access_token","token_type":"bearer","expires_in"}}; 401 {@code {"error":"invalid_client"}} for an unknown
 * client or a wrong secret, 400 {@code {"error":"unsupported_grant_type"}} for another grant.</li>
 * <li>POST /api/{service}?access_token=…: 401 {@code {"error":"invalid_token"}} for a token this server did not hand out
 * or that expired; otherwise {@code {"code":0,"msg","data"|"docs"}}, code 1 with msg for a request it cannot answer:
 * amMessage (querydate, sfzh, xm, dwmc: the morning messages of the day, filtered by the non-empty fields, dwmc as a
 * part), hqrybq / hqryzp / ryhyd (target_card_id: the person's tags / photo / activity), qwjs (start, src, q, rows, wt:
 * full-text search of q in title and content, src when given, a page of rows from start).</li>
 * </ul>
 */
public final class QdOpenPlatformServer {

    private static final long TOKEN_SECONDS = 7200;

    private final JSONObject clients;
    private final JSONArray messages;
    private final JSONObject persons;
    private final JSONArray documents;
    /** token → expiry (ms) */
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private HttpServer server;

    QdOpenPlatformServer(JSONObject data) {
        clients = data.getJSONObject("clients");
        messages = data.getJSONArray("messages");
        persons = data.getJSONObject("persons");
        documents = data.getJSONArray("documents");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/token", this::token);
        server.createContext("/api/", this::api);
        server.start();
    }

    /** How many tokens were handed out. */
    public synchronized int issued() {
        return tokens.size();
    }

    private synchronized void token(HttpExchange ex) throws IOException {
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        if (!"client_credentials".equals(f.get("grant_type"))) {
            StandIns.send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String secret = clients.getString(String.valueOf(f.get("client_id")));
        if (secret == null || !secret.equals(f.get("client_secret"))) {
            StandIns.send(ex, 401, "application/json",
                    "{\"error\":\"invalid_client\",\"error_description\":\"Bad client credentials\"}");
            return;
        }
        String t = UUID.randomUUID().toString();
        tokens.put(t, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        JSONObject r = new JSONObject(true);
        r.put("access_token", t);
        r.put("token_type", "bearer");
        r.put("expires_in", TOKEN_SECONDS);
        StandIns.send(ex, 200, "application/json", r.toJSONString());
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String token = StandIns.form(ex.getRequestURI().getRawQuery()).get("access_token");
        Long until = token == null ? null : tokens.get(token);
        if (until == null || until < System.currentTimeMillis()) {
            StandIns.send(ex, 401, "application/json",
                    "{\"error\":\"invalid_token\",\"error_description\":\"Invalid access token: " + token + "\"}");
            return;
        }
        String service = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("msg", "成功");
        if ("amMessage".equals(service)) {
            if (isBlank(f.get("querydate"))) {
                StandIns.send(ex, 200, "application/json", fail("querydate不能为空"));
                return;
            }
            JSONArray out = new JSONArray();
            for (Object o : messages) {
                JSONObject m = (JSONObject) o;
                if (m.getString("querydate").equals(f.get("querydate")) && fits(m, "sfzh", f) && fits(m, "xm", f)
                        && (isBlank(f.get("dwmc")) || m.getString("dwmc").contains(f.get("dwmc")))) {
                    out.add(m);
                }
            }
            r.put("data", out);
        } else if ("hqrybq".equals(service) || "hqryzp".equals(service) || "ryhyd".equals(service)) {
            JSONObject p = persons.getJSONObject(String.valueOf(f.get("target_card_id")));
            if (p == null) {
                StandIns.send(ex, 200, "application/json", fail("未找到人员[" + f.get("target_card_id") + "]"));
                return;
            }
            JSONObject d = new JSONObject(true);
            d.put("target_card_id", f.get("target_card_id"));
            String key = "hqrybq".equals(service) ? "tags" : "hqryzp".equals(service) ? "photo" : "activity";
            d.put(key, p.get(key));
            r.put("data", d);
        } else if ("qwjs".equals(service)) {
            if (isBlank(f.get("q"))) {
                StandIns.send(ex, 200, "application/json", fail("检索词q不能为空"));
                return;
            }
            int start = Math.max(0, parseInt(f.get("start"), 0));
            int rows = parseInt(f.get("rows"), 10);
            JSONArray found = new JSONArray();
            for (Object o : documents) {
                JSONObject d = (JSONObject) o;
                if ((isBlank(f.get("src")) || d.getString("src").equals(f.get("src")))
                        && (d.getString("title").contains(f.get("q")) || d.getString("content").contains(f.get("q")))) {
                    found.add(d);
                }
            }
            r.put("numFound", found.size());
            r.put("start", start);
            r.put("docs", new JSONArray(found.subList(Math.min(start, found.size()), Math.min(start + rows, found.size()))));
        } else {
            StandIns.send(ex, 404, "application/json", "{\"error\":\"no service " + service + "\"}");
            return;
        }
        StandIns.send(ex, 200, "application/json", r.toJSONString());
    }

    private static String fail(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", 1);
        r.put("msg", msg);
        return r.toJSONString();
    }

    private static boolean fits(JSONObject m, String key, Map<String, String> f) {
        return isBlank(f.get(key)) || f.get(key).equals(m.getString(key));
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
