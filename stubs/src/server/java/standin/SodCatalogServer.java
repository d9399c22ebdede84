/*
 * Stand-in for SOD, the service catalog server that DRS pulls its catalog from and reports the
 * application access logs to (sod.url). It holds the catalog of stubs/data/sod-catalog.json
 * (apps, app-resource grants, resources) and answers, under /sod:
 *   POST /ppc/syncApps, /ppc/syncAppResource, /ppc/resource/syncAll
 *        body {messageId, parameter{lastTimestamp, pageNo, pageSize}}: the entries changed after
 *        lastTimestamp (updateTime), oldest first, one page of them, as
 *        {code "200", message, messageId, data{message, data[...]}}
 *   POST /ppc/logReport   body {messageId, parameter[log...]}: keeps the logs, answers code "200"
 *   GET  /ppc/logReport   the logs received so far (for a person looking at it)
 * A request that is not JSON or lacks its parameter gets code "500".
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SodCatalogServer {

    private static JSONObject catalog;
    private static final List<JSONObject> RECEIVED_LOGS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private SodCatalogServer() {
    }

    static void start(int port, File data) throws IOException {
        catalog = JSON.parseObject(StandIns.read(data));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sod/ppc/syncApps", new Sync("apps"));
        server.createContext("/sod/ppc/syncAppResource", new Sync("appResources"));
        server.createContext("/sod/ppc/resource/syncAll", new Sync("resources"));
        server.createContext("/sod/ppc/logReport", new LogReport());
        server.setExecutor(null);
        server.start();
    }

    /** The audit logs received through /ppc/logReport, oldest first. */
    public static List<JSONObject> receivedLogs() {
        synchronized (RECEIVED_LOGS) {
            return new ArrayList<JSONObject>(RECEIVED_LOGS);
        }
    }

    private static JSONObject response(String code, String message, String messageId, Object data) {
        JSONObject res = new JSONObject(true);
        res.put("code", code);
        res.put("message", message);
        res.put("messageId", messageId);
        res.put("data", data);
        return res;
    }

    /** One page of a catalog list, filtered by lastTimestamp. */
    private static final class Sync implements HttpHandler {
        private final String list;

        Sync(String list) {
            this.list = list;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            JSONObject req;
            try {
                req = JSON.parseObject(StandIns.body(ex));
            } catch (RuntimeException e) {
                StandIns.reply(ex, 200, response("500", "请求不是JSON", null, null).toJSONString());
                return;
            }
            JSONObject p = req == null ? null : req.getJSONObject("parameter");
            if (p == null) {
                StandIns.reply(ex, 200, response("500", "parameter为空", null, null).toJSONString());
                return;
            }
            long last = p.getLongValue("lastTimestamp");
            int pageNo = Math.max(1, p.getIntValue("pageNo"));
            int pageSize = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 100;
            List<JSONObject> changed = new ArrayList<JSONObject>();
            JSONArray all = catalog.getJSONArray(list);
            for (int i = 0; i < all.size(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.getLongValue("updateTime") > last) {
                    changed.add(o);
                }
            }
            Collections.sort(changed, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(a.getLongValue("updateTime"), b.getLongValue("updateTime"));
                }
            });
            int from = Math.min(changed.size(), (pageNo - 1) * pageSize);
            int to = Math.min(changed.size(), from + pageSize);
            JSONObject result = new JSONObject(true);
            result.put("message", "OK");
            result.put("data", changed.subList(from, to));
            StandIns.reply(ex, 200, response("200", "OK", req.getString("messageId"), result).toJSONString());
        }
    }

    /** Keeps the reported logs. */
    private static final class LogReport implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if ("GET".equals(ex.getRequestMethod())) {
                StandIns.reply(ex, 200, JSON.toJSONString(receivedLogs()));
                return;
            }
            JSONObject req;
            try {
                req = JSON.parseObject(StandIns.body(ex));
            } catch (RuntimeException e) {
                StandIns.reply(ex, 200, response("500", "请求不是JSON", null, null).toJSONString());
                return;
            }
            JSONArray logs = req == null ? null : req.getJSONArray("parameter");
            if (logs == null) {
                StandIns.reply(ex, 200, response("500", "parameter为空", null, null).toJSONString());
                return;
            }
            for (int i = 0; i < logs.size(); i++) {
                RECEIVED_LOGS.add(logs.getJSONObject(i));
            }
            StandIns.reply(ex, 200, response("200", "OK", req.getString("messageId"), null).toJSONString());
        }
    }
}
