/*
 * Calls the node and operations HTTP endpoints through DrsTestServer.call, which returns the
 * status code at index 0 and the body at index 1. Most tests only read responses.
 * appSyncAddUpdateDelete also writes an app row under a fresh random appkey. It checks that row
 * straight in the database through appName, so its steps must run in order: add, refused
 * duplicate, update, delete.
 */
package com.ralvalor.drs.control;

import static com.ralvalor.drs.DrsTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import org.junit.Test;

/**
 * The node / operations HTTP endpoints: control/CheckController, HealthDetectController, CommonController,
 * AppController and annoy/AnnoyController, each called once as a load balancer, a peer node or a page would.
 */
public class OpsEndpointsTest {

    @Test
    public void healthReportsDatabaseAndRedis() throws Exception {
        // The health report holds exactly two checks: the database first, whose address is a
        // jdbc:mysql URL, then redis. A checkStatus of 1 marks each as up.
        JSONObject report = JSON.parseObject(call("GET", "/sys/health/check.do", null, null)[1]);
        assertEquals("drs", report.getString("system"));
        assertEquals("1", report.getString("flag"));
        JSONArray data = report.getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals(1, data.getJSONObject(0).getIntValue("checkStatus"));
        assertTrue(data.getJSONObject(0).getString("address").startsWith("jdbc:mysql://"));
        assertEquals("redis", data.getJSONObject(1).getString("checkType"));
        assertEquals(1, data.getJSONObject(1).getIntValue("checkStatus"));
        // is_check=1 only asks whether the service answers
        String[] r = call("GET", "/sys/health/check.do?is_check=1", null, null);
        assertEquals("200", r[0]);
        assertEquals("", r[1]);

        // load-balancer status: everything healthy gives an empty 200
        r = call("GET", "/getStatus.do", null, null);
        assertEquals("200", r[0]);
        assertEquals("", r[1]);
    }

    @Test
    public void pingAndCacheFlush() throws Exception {
        // Each of the three endpoints answers with the body "true". trim lets the assertion ignore
        // whitespace around the body.
        assertEquals("true", call("GET", "/annoy/ping.do", null, null)[1].trim());
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
        assertEquals("true", call("GET", "/annoy/clearSodCache.do", null, null)[1].trim());
    }

    @Test
    public void csrfTokenAndMemory() throws Exception {
        String token = DrsTestServer.csrfToken();
        // The token is at least 32 characters long and equals the xCsrfToken session attribute,
        // which shows that issuing it stores it in the session.
        assertTrue(token.length() >= 32);
        assertEquals(token, DrsTestServer.sessionAttribute("xCsrfToken"));

        JSONObject mem = JSON.parseObject(call("GET", "/public/getMemory.do", null, null)[1]);
        // The memory figures come back as strings in megabytes. For example, a maxMemory of
        // 536870912 bytes gives 512.0, which must match within 0.01. The used figure must be
        // positive and no larger than the maximum.
        double max = Double.parseDouble(mem.getString("Jvm最大内存"));
        double used = Double.parseDouble(mem.getString("Jvm已使用内存"));
        assertTrue(used > 0 && used <= max);
        assertEquals(Runtime.getRuntime().maxMemory() / (1024.0 * 1024), max, 0.01);
    }

    @Test
    public void appSyncAddUpdateDelete() throws Exception {
        // A UUID without dashes is 32 hex characters, so both the appkey and the package name are
        // new on every run.
        String key = UUID.randomUUID().toString().replace("-", "");
        String app = "{\"appkey\":\"" + key + "\",\"appName\":\"h5 app\",\"appPkg\":\"com.h5.sync." + key
                + "\",\"status\":1,\"appType\":1,\"appLocation\":1}";
        Map<String, String> json = Collections.singletonMap("Content-Type", "application/json");

        JSONObject r = JSON.parseObject(call("POST", "/app/syncAddApp.do", app, json)[1]);
        assertEquals("1", r.getString("code"));
        assertEquals("保存成功", r.getString("msg"));
        // another app with the same package is refused
        String same = app.replace("\"appkey\":\"" + key, "\"appkey\":\"x" + key);
        r = JSON.parseObject(call("POST", "/app/syncAddApp.do", same, json)[1]);
        assertEquals("0", r.getString("code"));
        assertEquals("应用包名存在,保存失败", r.getString("msg"));

        // The update is matched by appkey. The new name is then read back from the table rather
        // than from the response.
        r = JSON.parseObject(call("POST", "/app/syncUpdateApp.do", app.replace("h5 app", "h5 app 2"), json)[1]);
        assertEquals("1", r.getString("code"));
        assertEquals("h5 app 2", appName(key));

        // The delete body is the key as a JSON string literal, quotes included.
        r = JSON.parseObject(call("POST", "/app/syncDelApp.do", "\"" + key + "\"", json)[1]);
        assertEquals("1", r.getString("code"));
        assertEquals(null, appName(key));
    }

    private static String appName(String key) throws Exception {
        // Reads the app name straight from the local drs database and returns null when no row has
        // the key, which the delete check relies on. The connection is closed in finally even if
        // the query fails.
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/drs?useSSL=false", "drs", "drs");
        try {
            ResultSet rs = c.createStatement().executeQuery(
                    "select C_APP_NAME from T_THIRD_PARTY_APP where C_APPKEY = '" + key + "'");
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
