/*
 * Stand-in for the plain HTTP outside services of business.cq, xn, jl and yc, all on one
 * server (MiscStandIns.HTTP_PORT): the Chongqing Inspur (浪潮) open platform (client-credentials
 * token, then GET of a resource or a photo), the face identification server the client library
 * com.ralvalor.detectFace talks to, the checkpoint image URLs, the Jilin person-check result service
 * and the yc warning (告警) service. Answers from the data set stubs/data/misc/misc.json.
 */
package stubs.misc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * <ul>
 * <li>POST /cq/oauth/token (form client_id, client_secret, grant_type=client_credentials): {@code {access_token, expires_in}};
 * HTTP 401 {@code {error:invalid_client}} for an unknown client or secret.</li>
 * <li>GET /cq/api/{resource}?access_token=&amp;FIELD=value…&amp;index=&amp;pagesize=: rows of the resource whose fields equal
 * every condition, one page: {@code {result:{code:"0000",msg,total,data:[…]}}}; code 1001 for a bad token, 1002 for
 * a condition the resource does not have, 1003 for an unknown resource.</li>
 * <li>GET /cq/photo?access_token=&amp;type=rxzp&amp;gmsfhm=: {@code {zp}} (empty when the person has no photo); {@code {code,msg}}
 * without zp for a bad token, another type or an unknown person.</li>
 * <li>POST /face/queryList, /face/queryDetail: the wire format of com.ralvalor.detectFace.services.FaceIdentify. A photo
 * matches a person by the share of equal bytes (score 0-100); candidates at or above the threshold, best first, at
 * most candidateNum.</li>
 * <li>GET /img/{path}: the image bytes, 404 for an unknown one.</li>
 * <li>POST /jl/personCheck (form, one field holding the check result as JSON {sfzh, xm, hcjg, hcdw, hcsj}):
 * {@code {code:"000",msg}} when stored; {@code {code:"001",msg}} when it is not JSON or a field is empty.</li>
 * <li>GET /yc/gjxx?sfzh=&amp;xm=: {@code <xml><state>1</state><sfzh/><xm/><yjlx/><bdfknr/><lxdh/></xml>} for a warned person,
 * state 0 with bdfknr 无预警信息 for another; HTTP 400 without sfzh.</li>
 * </ul>
 */
public final class HttpServices {

    private final JSONObject cq;
    private final JSONObject face;
    private final JSONObject images;
    private final JSONArray warnings;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<JSONObject> checks = Collections.synchronizedList(new ArrayList<JSONObject>());

    HttpServices(JSONObject data) {
        cq = data.getJSONObject("cq");
        face = data.getJSONObject("face");
        images = data.getJSONObject("images");
        warnings = data.getJSONArray("warnings");
    }

    void register(HttpServer server) {
        server.createContext("/cq/oauth/token", ex -> {
            Map<String, String> f = StandIns.form(StandIns.body(ex));
            String secret = cq.getJSONObject("clients").getString(String.valueOf(f.get("client_id")));
            if (!"client_credentials".equals(f.get("grant_type")) || secret == null || !secret.equals(f.get("client_secret"))) {
                StandIns.send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            StandIns.send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":7200}");
        });
        server.createContext("/cq/api/", this::cqResource);
        server.createContext("/cq/photo", this::cqPhoto);
        server.createContext("/face/", this::face);
        server.createContext("/img/", ex -> {
            String b64 = images.getString(ex.getRequestURI().getPath().substring("/img/".length()));
            if (b64 == null) {
                StandIns.send(ex, 404, "text/plain", "not found");
            } else {
                StandIns.send(ex, 200, "image/jpeg", Base64.getDecoder().decode(b64));
            }
        });
        server.createContext("/jl/personCheck", this::personCheck);
        server.createContext("/yc/gjxx", this::warning);
    }

    /** The person-check results stored so far. */
    public List<JSONObject> checks() {
        synchronized (checks) {
            return new ArrayList<JSONObject>(checks);
        }
    }

    private static String result(String code, String msg, Integer total, JSONArray data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("total", total);
            r.put("data", data);
        }
        return JSON.toJSONString(Collections.singletonMap("result", r));
    }

    private void cqResource(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        JSONArray rows = cq.getJSONObject("resources").getJSONArray(ex.getRequestURI().getPath().substring("/cq/api/".length()));
        String reply;
        if (!tokens.contains(q.remove("access_token"))) {
            reply = result("1001", "access_token无效", null, null);
        } else if (rows == null) {
            reply = result("1003", "资源不存在", null, null);
        } else {
            int index = Math.max(1, Integer.parseInt(q.containsKey("index") ? q.remove("index") : "1"));
            int size = Math.max(1, Integer.parseInt(q.containsKey("pagesize") ? q.remove("pagesize") : "10"));
            String bad = null;
            JSONArray found = new JSONArray();
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                boolean ok = true;
                for (Map.Entry<String, String> c : q.entrySet()) {
                    if (!row.containsKey(c.getKey())) {
                        bad = c.getKey();
                    }
                    ok &= c.getValue().equals(row.getString(c.getKey()));
                }
                if (ok) {
                    found.add(row);
                }
            }
            if (bad != null) {
                reply = result("1002", "不支持的查询条件[" + bad + "]", null, null);
            } else {
                JSONArray page = new JSONArray(found.subList(Math.min(found.size(), (index - 1) * size), Math.min(found.size(), index * size)));
                reply = result("0000", "成功", found.size(), page);
            }
        }
        StandIns.send(ex, 200, "application/json", reply);
    }

    private void cqPhoto(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        JSONObject photos = cq.getJSONObject("photos");
        String reply;
        if (!tokens.contains(q.get("access_token"))) {
            reply = "{\"code\":\"1001\",\"msg\":\"access_token无效\"}";
        } else if (!"rxzp".equals(q.get("type"))) {
            reply = "{\"code\":\"1004\",\"msg\":\"照片类型[" + q.get("type") + "]不存在\"}";
        } else if (!photos.containsKey(String.valueOf(q.get("gmsfhm")))) {
            reply = "{\"code\":\"1005\",\"msg\":\"查无此人[" + q.get("gmsfhm") + "]\"}";
        } else {
            reply = JSON.toJSONString(Collections.singletonMap("zp", photos.getString(q.get("gmsfhm"))));
        }
        StandIns.send(ex, 200, "application/json", reply);
    }

    private void face(HttpExchange ex) throws IOException {
        JSONObject req = JSON.parseObject(StandIns.body(ex));
        JSONObject reply = new JSONObject(true);
        String pwd = face.getJSONObject("users").getString(String.valueOf(req.getString("username")));
        if (pwd == null || !pwd.equals(req.getString("password"))) {
            reply.put("code", "2");
            reply.put("msg", "用户名或密码错误");
        } else if (ex.getRequestURI().getPath().endsWith("/queryDetail")) {
            for (Object o : face.getJSONArray("persons")) {
                if (((JSONObject) o).getString("strFeatureID").equals(req.getString("featureId"))) {
                    reply.put("person", o);
                }
            }
            reply.put("code", reply.containsKey("person") ? "0" : "3");
            reply.put("msg", reply.containsKey("person") ? "成功" : "特征[" + req.getString("featureId") + "]不存在");
        } else {
            byte[] img;
            try {
                img = Base64.getDecoder().decode(req.getString("image"));
            } catch (RuntimeException e) {
                img = new byte[0];
            }
            if (img.length == 0) {
                reply.put("code", "4");
                reply.put("msg", "图片无法解析");
            } else {
                List<JSONObject> cands = new ArrayList<JSONObject>();
                for (Object o : face.getJSONArray("persons")) {
                    JSONObject p = (JSONObject) o;
                    int score = score(img, Base64.getDecoder().decode(p.getString("strImageInfo")));
                    if (score >= face.getIntValue("threshold")) {
                        JSONObject c = new JSONObject(true);
                        c.put("strLogicDBID", p.getString("strLogicDBID"));
                        c.put("strFeatureID", p.getString("strFeatureID"));
                        c.put("nScore", String.valueOf(score));
                        cands.add(c);
                    }
                }
                cands.sort((a, b) -> b.getIntValue("nScore") - a.getIntValue("nScore"));
                int n = Integer.parseInt(req.getString("candidateNum"));
                reply.put("code", "0");
                reply.put("msg", "成功");
                reply.put("candidates", cands.subList(0, Math.min(n, cands.size())));
            }
        }
        StandIns.send(ex, 200, "application/json", reply.toJSONString());
    }

    private static int score(byte[] a, byte[] b) {
        int same = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            same += a[i] == b[i] ? 1 : 0;
        }
        return same * 100 / Math.max(a.length, b.length);
    }

    private void personCheck(HttpExchange ex) throws IOException {
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        String msg = null;
        JSONObject rec;
        try {
            rec = f.size() == 1 ? JSON.parseObject(f.values().iterator().next()) : null;
        } catch (RuntimeException e) {
            rec = null;
        }
        if (rec == null) {
            msg = "核查结果不是JSON";
        } else {
            for (String k : new String[] {"sfzh", "xm", "hcjg", "hcdw", "hcsj"}) {
                if (msg == null && (rec.getString(k) == null || rec.getString(k).trim().isEmpty())) {
                    msg = "必填项[" + k + "]为空";
                }
            }
        }
        if (msg == null) {
            checks.add(rec);
        }
        StandIns.send(ex, 200, "application/json", "{\"code\":\"" + (msg == null ? "000" : "001") + "\",\"msg\":\""
                + (msg == null ? "录入成功" : msg) + "\"}");
    }

    private void warning(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        if (q.get("sfzh") == null || q.get("sfzh").isEmpty()) {
            StandIns.send(ex, 400, "text/plain", "missing sfzh");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>");
        JSONObject hit = null;
        for (Object o : warnings) {
            JSONObject w = (JSONObject) o;
            if (w.getString("sfzh").equals(q.get("sfzh")) && (q.get("xm") == null || q.get("xm").equals(w.getString("xm")))) {
                hit = w;
            }
        }
        if (hit == null) {
            xml.append("<state>0</state><sfzh>").append(MiscStandIns.esc(q.get("sfzh"))).append("</sfzh><bdfknr>无预警信息</bdfknr>");
        } else {
            xml.append("<state>1</state>");
            for (String k : hit.keySet()) {
                xml.append('<').append(k).append('>').append(MiscStandIns.esc(hit.getString(k))).append("</").append(k).append('>');
            }
        }
        StandIns.send(ex, 200, "text/xml", xml.append("</xml>").toString());
    }

}
