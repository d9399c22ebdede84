/*
 * Stand-in for the Qingdao news service (新闻资讯接口) that the handler
 * business.qd.dataws.news.GetNews calls with an HTTP GET: the news list of a category and the
 * detail of one news item, per registered app. It answers from its data set
 * (stubs/data/qd/news.json).
 */
package stubs.qd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * GET /news/{appName}?appkey=…&amp;typeid=…&amp;nowpage=…&amp;pagesize=… : {@code {"code":0,"total","nowpage","list":[{newsid,
 * typeid,title,pubtime}]}}, newest first; GET /news/{appName}?appkey=…&amp;newsid=… : {@code {"code":0,"news":{…,content}}},
 * code 1 with msg for an unknown news id. 403 (text) for an app not registered or a wrong appkey.
 */
public final class QdNewsServer {

    private final JSONObject apps;
    private final JSONArray news;
    private HttpServer server;

    QdNewsServer(JSONObject data) {
        apps = data.getJSONObject("apps");
        news = data.getJSONArray("news");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/news/", this::get);
        server.start();
    }

    private void get(HttpExchange ex) throws IOException {
        String app = ex.getRequestURI().getPath().substring("/news/".length());
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        if (!apps.containsKey(app) || !apps.getString(app).equals(q.get("appkey"))) {
            StandIns.send(ex, 403, "text/plain", "app " + app + " not registered or wrong appkey");
            return;
        }
        JSONObject r = new JSONObject(true);
        if (q.containsKey("newsid")) {
            for (Object o : news) {
                if (((JSONObject) o).getString("newsid").equals(q.get("newsid"))) {
                    r.put("code", 0);
                    r.put("news", o);
                    StandIns.send(ex, 200, "application/json", r.toJSONString());
                    return;
                }
            }
            r.put("code", 1);
            r.put("msg", "新闻[" + q.get("newsid") + "]不存在");
            StandIns.send(ex, 200, "application/json", r.toJSONString());
            return;
        }
        JSONArray list = new JSONArray();
        for (Object o : news) {
            JSONObject n = (JSONObject) o;
            if (n.getString("typeid").equals(q.get("typeid"))) {
                JSONObject item = new JSONObject(true);
                for (String k : new String[] {"newsid", "typeid", "title", "pubtime"}) {
                    item.put(k, n.get(k));
                }
                list.add(item);
            }
        }
        list.sort((a, b) -> ((JSONObject) b).getString("pubtime").compareTo(((JSONObject) a).getString("pubtime")));
        int page = Math.max(1, parseInt(q.get("nowpage"), 1));
        int size = Math.max(1, parseInt(q.get("pagesize"), 10));
        int from = Math.min((page - 1) * size, list.size());
        r.put("code", 0);
        r.put("total", list.size());
        r.put("nowpage", page);
        r.put("list", new JSONArray(list.subList(from, Math.min(from + size, list.size()))));
        StandIns.send(ex, 200, "application/json", r.toJSONString());
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
