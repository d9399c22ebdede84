/*
 * Stand-in for the plain HTTP outside services of business.gd, henan, jz and ln, all on one
 * server (ProvStandIns.HTTP_PORT): two services on this machine that the gd generic relay
 * (InvokeHttpBusiness) forwards to, the Henan data center (数据中心) person API, the Jiaozuo
 * resource service bus (资源服务总线) and the Liaoning Inspur IOP open platform (token and service
 * calls of the iop SDK). Answers from the data set stubs/data/prov/prov.json.
 */
package stubs.prov;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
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
 * <li>POST /gd/person (JSON {sfzh}): {@code {code:"0",data:{sfzh,xm,dz}}}, {@code {code:"1",msg}} for an unknown person;
 * HTTP 400 when the body is not JSON.</li>
 * <li>POST /gd/file (form fileName, fileFormat, fileSize, fileContent): stores the file, {@code {code:"0",fileId}}; HTTP 400
 * when a field is missing or fileSize is not the content's length.</li>
 * <li>POST /henan/dc (JSON {sfzh}, headers accessToken, X-systemCode, X-userDeptName URL-encoded):
 * {@code {status:0,result:[{errorMessage:"",resultRecordCount,rows:[[names],[values]],tags:[]}]}} for the person with that
 * number (no value row when unknown); status 1 with errorMessage for a bad token, missing headers or an empty number.</li>
 * <li>GET /jz/{resource}?q={FIELD:value…}&amp;pageInfo={pageNum,limit}: {@code {success:true,total,datas:[…]}}, the page of
 * the rows whose fields equal every condition (names and values compared ignoring case); {@code {success:false,msg}}
 * for an unknown resource or field.</li>
 * <li>POST /iop/oauth/token (form client_id, client_secret, grant_type=client_credentials): {@code {access_token,expires_in}};
 * HTTP 401 for unknown credentials.</li>
 * <li>GET /iop/{service path}?access_token&amp;version&amp;PARAM=value…&amp;index&amp;pagesize:
 * {@code {result:{code:"0000",msg,count,index,pagesize,data:[…]}}} with the page of the records equal to every
 * parameter; HTTP 401 for an unknown token; code 1001 unknown service, 1002 unknown parameter, 1003 unknown version.</li>
 * </ul>
 */
public final class HttpServices {

    private final JSONObject data;
    private final Set<String> iopTokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<JSONObject> files = Collections.synchronizedList(new ArrayList<JSONObject>());

    HttpServices(JSONObject data) {
        this.data = data;
    }

    /** The files stored through /gd/file, in order. */
    public List<JSONObject> files() {
        return new ArrayList<JSONObject>(files);
    }

    void register(HttpServer server) {
        server.createContext("/gd/person", this::gdPerson);
        server.createContext("/gd/file", this::gdFile);
        server.createContext("/henan/dc", this::henan);
        server.createContext("/jz/", this::jz);
        server.createContext("/iop/oauth/token", this::iopToken);
        server.createContext("/iop/api/", this::iopService);
    }

    private void gdPerson(HttpExchange ex) throws IOException {
        JSONObject req;
        try {
            req = JSON.parseObject(StandIns.body(ex));
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null) {
            StandIns.send(ex, 400, "application/json", "{\"code\":\"2\",\"msg\":\"请求不是JSON\"}");
            return;
        }
        for (Object o : data.getJSONObject("gd").getJSONArray("persons")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("sfzh").equals(req.getString("sfzh"))) {
                StandIns.send(ex, 200, "application/json", new JSONObject(true).fluentPut("code", "0").fluentPut("data", p).toJSONString());
                return;
            }
        }
        StandIns.send(ex, 200, "application/json", "{\"code\":\"1\",\"msg\":\"无此人员\"}");
    }

    private void gdFile(HttpExchange ex) throws IOException {
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        String content = f.get("fileContent");
        if (ProvStandIns.blank(f.get("fileName")) || ProvStandIns.blank(f.get("fileFormat")) || content == null
                || !String.valueOf(content.length()).equals(f.get("fileSize"))) {
            StandIns.send(ex, 400, "application/json", "{\"code\":\"2\",\"msg\":\"文件参数不完整或大小不符\"}");
            return;
        }
        JSONObject file = new JSONObject(true);
        file.putAll(f);
        file.put("fileId", "F" + (files.size() + 1));
        files.add(file);
        StandIns.send(ex, 200, "application/json", "{\"code\":\"0\",\"fileId\":\"" + file.getString("fileId") + "\"}");
    }

    private void henan(HttpExchange ex) throws IOException {
        JSONObject hn = data.getJSONObject("henan");
        String token = ex.getRequestHeaders().getFirst("accessToken");
        String dept = ex.getRequestHeaders().getFirst("X-userDeptName");
        JSONObject req = JSON.parseObject(StandIns.body(ex));
        String error = null;
        if (token == null || !hn.getJSONArray("tokens").contains(token)) {
            error = "访问令牌无效";
        } else if (ProvStandIns.blank(ex.getRequestHeaders().getFirst("X-systemCode")) || ProvStandIns.blank(dept)) {
            error = "请求头缺少系统编码或用户单位";
        } else if (req == null || ProvStandIns.blank(req.getString("sfzh"))) {
            error = "身份证号不能为空";
        }
        JSONObject result = new JSONObject(true);
        JSONObject reply = new JSONObject(true).fluentPut("status", error == null ? 0 : 1)
                .fluentPut("result", Collections.singletonList(result));
        result.put("errorMessage", error == null ? "" : error);
        JSONArray rows = new JSONArray();
        if (error == null) {
            rows.add(hn.getJSONArray("columns"));
            int idx = hn.getJSONArray("columns").indexOf("SFZH");
            for (Object r : hn.getJSONArray("rows")) {
                if (((JSONArray) r).getString(idx).equals(req.getString("sfzh"))) {
                    rows.add(r);
                }
            }
        }
        result.put("resultRecordCount", Math.max(0, rows.size() - 1));
        result.put("rows", rows);
        result.put("tags", new JSONArray());
        StandIns.send(ex, 200, "application/json", reply.toJSONString());
    }

    private void jz(HttpExchange ex) throws IOException {
        String resource = ex.getRequestURI().getPath().substring("/jz/".length());
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        JSONArray rows = data.getJSONObject("jz").getJSONObject("resources").getJSONArray(resource);
        if (rows == null) {
            StandIns.send(ex, 200, "application/json", "{\"success\":false,\"msg\":\"资源[" + resource + "]不存在\"}");
            return;
        }
        JSONObject cond = JSON.parseObject(q.get("q") == null ? "{}" : q.get("q"));
        JSONObject page = JSON.parseObject(q.get("pageInfo") == null ? "{}" : q.get("pageInfo"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            boolean all = true;
            for (String k : cond.keySet()) {
                String v = null;
                boolean known = false;
                for (String col : row.keySet()) {
                    if (col.equalsIgnoreCase(k)) {
                        known = true;
                        v = row.getString(col);
                    }
                }
                if (!known) {
                    StandIns.send(ex, 200, "application/json", "{\"success\":false,\"msg\":\"资源[" + resource + "]没有字段[" + k + "]\"}");
                    return;
                }
                all &= cond.getString(k).equalsIgnoreCase(v);
            }
            if (all) {
                found.add(row);
            }
        }
        int limit = Math.max(1, page.getIntValue("limit") == 0 ? 10 : page.getIntValue("limit"));
        int from = (Math.max(1, page.getIntValue("pageNum")) - 1) * limit;
        JSONObject reply = new JSONObject(true).fluentPut("success", true).fluentPut("total", found.size())
                .fluentPut("datas", found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())));
        StandIns.send(ex, 200, "application/json", reply.toJSONString());
    }

    private void iopToken(HttpExchange ex) throws IOException {
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        String secret = data.getJSONObject("ln").getJSONObject("clients").getString(String.valueOf(f.get("client_id")));
        if (!"client_credentials".equals(f.get("grant_type")) || secret == null || !secret.equals(f.get("client_secret"))) {
            StandIns.send(ex, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"应用凭证无效\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        iopTokens.add(token);
        StandIns.send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
    }

    private void iopService(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        if (!iopTokens.contains(q.remove("access_token"))) {
            StandIns.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring("/iop".length());
        JSONObject service = data.getJSONObject("ln").getJSONObject("services").getJSONObject(path);
        String version = q.remove("version");
        int index = q.containsKey("index") ? Integer.parseInt(q.remove("index")) : 1;
        int size = q.containsKey("pagesize") ? Integer.parseInt(q.remove("pagesize")) : 10;
        JSONObject result = new JSONObject(true);
        if (service == null) {
            result.fluentPut("code", "1001").fluentPut("msg", "服务[" + path + "]不存在");
        } else if (!service.getJSONArray("versions").contains(version)) {
            result.fluentPut("code", "1003").fluentPut("msg", "服务版本[" + version + "]不存在");
        } else {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String p : q.keySet()) {
                if (!service.getJSONObject("params").containsKey(p)) {
                    result.fluentPut("code", "1002").fluentPut("msg", "不支持的参数[" + p + "]");
                }
            }
            if (result.isEmpty()) {
                for (Object o : service.getJSONArray("data")) {
                    JSONObject rec = (JSONObject) o;
                    boolean all = true;
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        all &= e.getValue().equals(rec.getString(service.getJSONObject("params").getString(e.getKey())));
                    }
                    if (all) {
                        found.add(rec);
                    }
                }
                int from = (Math.max(1, index) - 1) * size;
                result.fluentPut("code", "0000").fluentPut("msg", "调用服务成功").fluentPut("count", found.size())
                        .fluentPut("index", String.valueOf(index)).fluentPut("pagesize", String.valueOf(size))
                        .fluentPut("data", found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
            }
        }
        StandIns.send(ex, 200, "application/json", new JSONObject().fluentPut("result", result).toJSONString());
    }
}
