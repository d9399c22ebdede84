/*
 * Stand-in for the plain HTTP services of Zhengzhou that business.zz calls:
 * - the data-center "matrix" API (POST JSON, header accessToken) behind business.zz.kshc
 *   BdqjdcQueryWorkFlow (/matrix/bdqjdc, {"hphm"}) and ZdrybdQueryWorkFlow (/matrix/zdry, {"sfzh"}):
 *   {status:0, result:[{resultRecordCount:n, rows:[[column…],[value…]…]}]}, status 1 for a wrong token;
 * - the tlga person check of business.zz.tlga.RyHcBusiness (GET /tlga/ryhc?sfzh=<id>): a JSON
 *   verdict, HTTP 400 for an id that is not 18 characters;
 * - the photo URLs of business.zz.GetGcZpBusiness (POST /tp/<name>) and
 *   business.zz.jcbk.QueryGcZpBusiness (POST /gczp?…&gcxh=<no>): the photo's bytes, 404 when unknown.
 * Data: stubs/data/zz/zz.json ("matrix", "persons", "images").
 */
package stubs.zz;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

public final class ZzHttpServer {

    private final JSONObject matrix;
    private final JSONObject persons;
    private final JSONObject images;
    private final List<String> checked = new ArrayList<String>();

    ZzHttpServer(JSONObject data) {
        this.matrix = data.getJSONObject("matrix");
        this.persons = data.getJSONObject("persons");
        this.images = data.getJSONObject("images");
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/matrix/", this::matrix);
        server.createContext("/tlga/ryhc", this::personCheck);
        server.createContext("/tp/", ex -> photo(ex, ex.getRequestURI().getPath().substring("/tp/".length())));
        server.createContext("/gczp", ex -> photo(ex, param(ex, "gcxh")));
        server.start();
    }

    /** the ids checked so far, in order */
    public synchronized List<String> checked() {
        return new ArrayList<String>(checked);
    }

    private void matrix(HttpExchange ex) throws IOException {
        JSONObject api = matrix.getJSONObject(ex.getRequestURI().getPath().substring("/matrix/".length()));
        JSONObject reply = new JSONObject(true);
        if (api == null || !"POST".equals(ex.getRequestMethod())) {
            StandIns.send(ex, 404, "application/json", "{\"status\":404,\"memo\":\"no such resource\"}");
            return;
        }
        if (!matrix.getString("token").equals(ex.getRequestHeaders().getFirst("accessToken"))) {
            reply.put("status", 1);
            reply.put("memo", "accessToken无效");
            StandIns.send(ex, 200, "application/json", reply.toJSONString());
            return;
        }
        JSONObject q = JSON.parseObject(new String(StandIns.bytes(ex), StandardCharsets.UTF_8));
        String value = q == null ? null : q.getString(api.getString("key"));
        JSONArray rows = new JSONArray();
        rows.add(api.getJSONArray("columns"));
        for (Object o : api.getJSONArray("records")) {
            if (value != null && value.equals(((JSONArray) o).getString(0))) {
                rows.add(o);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("isSuccess", true);
        result.put("messageType", "MATRIX_RESULT");
        result.put("resultRecordCount", rows.size() - 1);
        result.put("rows", rows);
        reply.put("status", 0);
        reply.put("memo", "");
        reply.put("result", new JSONArray(Collections.<Object>singletonList(result)));
        StandIns.send(ex, 200, "application/json", reply.toJSONString());
    }

    private void personCheck(HttpExchange ex) throws IOException {
        String sfzh = param(ex, "sfzh");
        synchronized (this) {
            checked.add(sfzh);
        }
        if (sfzh == null || sfzh.length() != 18) {
            StandIns.send(ex, 400, "text/plain", "身份证号码格式错误");
            return;
        }
        JSONObject p = persons.getJSONObject(sfzh);
        JSONObject reply = new JSONObject(true);
        reply.put("sfzh", sfzh);
        reply.put("xm", p == null ? "" : p.getString("xm"));
        reply.put("hczt", p == null ? "无记录" : p.getString("hczt"));
        StandIns.send(ex, 200, "application/json", reply.toJSONString());
    }

    private void photo(HttpExchange ex, String name) throws IOException {
        String photo = name == null ? null : images.getString(name);
        if (!"POST".equals(ex.getRequestMethod()) || photo == null) {
            StandIns.send(ex, 404, "text/plain", "照片不存在");
            return;
        }
        // The body is the UTF-8 encoding of the data set's string, sent as image/jpeg, so it can
        // never be a real JPEG file. UTF-8 output never contains the 0xFF byte that every JPEG
        // starts with.
        StandIns.send(ex, 200, "image/jpeg", photo.getBytes(StandardCharsets.UTF_8));
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.startsWith(name + "=")) {
                    return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
