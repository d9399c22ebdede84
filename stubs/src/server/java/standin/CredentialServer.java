/*
 * Stand-in for the unified credential server (certificate.url) that checks the credentials apps
 * send to the PPC API. DRS posts {"backInfo":"0"} to /ppc/certificate/check with the headers
 * appCredential and userCredential (URL-encoded JSON, as the app sent them) and messageId; the
 * verdict comes back in response headers: code ("0" = valid), message (URL-encoded) and messageId.
 * A credential is valid when the app credential parses, names an app (appId, orgId) this server
 * issued credentials to (stubs/data/credentials.json, or issue()), its duration covers the current
 * time, and the user credential carries a user (xm and sfzh).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class CredentialServer {

    private static final Set<String> ISSUED = Collections.synchronizedSet(new HashSet<String>());

    private CredentialServer() {
    }

    static void start(int port, File data) throws IOException {
        JSONArray apps = JSON.parseObject(StandIns.read(data)).getJSONArray("apps");
        for (int i = 0; i < apps.size(); i++) {
            issue(apps.getJSONObject(i).getString("appId"), apps.getJSONObject(i).getString("orgId"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ppc/certificate/check", new Check());
        server.setExecutor(null);
        server.start();
    }

    /** Records that this server issued credentials to the app (appId, orgId). */
    public static void issue(String appId, String orgId) {
        ISSUED.add(appId + "|" + orgId);
    }

    private static final class Check implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            StandIns.body(ex);
            String messageId = ex.getRequestHeaders().getFirst("messageId");
            String error = check(ex.getRequestHeaders().getFirst("appCredential"),
                    ex.getRequestHeaders().getFirst("userCredential"));
            ex.getResponseHeaders().set("messageId", messageId == null ? "" : messageId);
            ex.getResponseHeaders().set("code", error == null ? "0" : "1");
            ex.getResponseHeaders().set("message", URLEncoder.encode(error == null ? "校验通过" : error, "UTF-8"));
            JSONObject body = new JSONObject(true);
            body.put("code", error == null ? "0" : "1");
            body.put("message", error == null ? "校验通过" : error);
            StandIns.reply(ex, 200, body.toJSONString());
        }

        private String check(String appRaw, String userRaw) {
            if (appRaw == null || userRaw == null) {
                return "凭证为空";
            }
            JSONObject app;
            JSONObject user;
            try {
                app = JSON.parseObject(URLDecoder.decode(appRaw, "UTF-8")).getJSONObject("credential");
                user = JSON.parseObject(URLDecoder.decode(userRaw, "UTF-8")).getJSONObject("credential");
            } catch (Exception e) {
                return "凭证格式不正确";
            }
            if (app == null || app.getJSONObject("load") == null || app.getJSONObject("head") == null) {
                return "应用凭证不完整";
            }
            JSONObject appInfo = app.getJSONObject("load").getJSONObject("appInfo");
            if (appInfo == null || !ISSUED.contains(appInfo.getString("appId") + "|" + appInfo.getString("orgId"))) {
                return "应用凭证不是本系统签发";
            }
            JSONObject duration = app.getJSONObject("head").getJSONObject("duration");
            long now = System.currentTimeMillis();
            try {
                if (duration == null || now < Long.parseLong(duration.getString("startTime"))
                        || now > Long.parseLong(duration.getString("endTime"))) {
                    return "应用凭证不在有效期内";
                }
            } catch (NumberFormatException e) {
                return "应用凭证有效期格式不正确";
            }
            JSONObject userInfo = user == null || user.getJSONObject("load") == null ? null
                    : user.getJSONObject("load").getJSONObject("userInfo");
            if (userInfo == null || isEmpty(userInfo.getString("xm")) || isEmpty(userInfo.getString("sfzh"))) {
                return "用户凭证缺少用户信息";
            }
            return null;
        }

        private boolean isEmpty(String s) {
            return s == null || s.trim().isEmpty();
        }
    }
}
