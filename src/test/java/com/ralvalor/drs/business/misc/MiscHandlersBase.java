package com.ralvalor.drs.business.misc;

import static com.ralvalor.drs.DrsTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import stubs.misc.MiscStandIns;

/**
 * Setup of the handler tests of 003, 005, 008, 010 and 011: the stand-ins of stubs.misc (the AR gateway with the test
 * key of DrsTestServer), the program, and type-4 bindings of handlers to local tables MS_* usable by the app
 * msTestApp, queried and written through the JSON-RPC data interface.
 */
public abstract class MiscHandlersBase {

    static final String APP = "msTestApp";
    static final String DB = "jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u9\",\"userName\":\"测试员\",\"userDeptNo\":\"220100\","
            + "\"userDeptName\":\"长春市公安局\",\"sfzh\":\"220102198001010011\"}");

    /** Starts the stand-ins and the program; runs the statements (data sources, outside databases) on database drs. */
    static void setUp(String... sql) throws Exception {
        DrsTestServer.start();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DrsTestServer.testKeyStore())) {
            ks.load(in, DrsTestServer.TEST_KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, DrsTestServer.TEST_KEY_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        MiscStandIns.start(ssl);
        jdbc(sql);
        jdbc("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                + "', 'misc test', 1, 'com.test.ms', '1')");
    }

    static void jdbc(String... sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "drs", "drs"); Statement s = c.createStatement()) {
            for (String q : sql) {
                s.execute(q);
            }
        }
    }

    static void clearCache() throws Exception {
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    /**
     * Binds handler (class under com.ralvalor.drs.business.) to local table MS_&lt;local&gt; through outside table
     * OT_MS_&lt;local&gt; (or the id given as "local:id") of data source ds, with owner, condition and columns ("name", the
     * local one in upper case, or "name/LOCAL").
     */
    static void bind(String local, String handler, String ds, String owner, String condition, String cols) throws Exception {
        String ot = local.contains(":") ? local.substring(local.indexOf(':') + 1) : "OT_MS_" + local;
        String t = "MS_" + (local.contains(":") ? local.substring(0, local.indexOf(':')) : local);
        jdbc("delete from T_OUTSIDE_DATASTRUCT where C_ID = '" + ot + "'", "delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = '" + ot + "'",
                "delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = '" + t + "'", "delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + t + "'",
                "delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = '" + t + "'", "delete from T_APP_TABLE_POWER where C_ID = 'MSP-" + t + "'",
                "insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                        + " C_CONDITION, N_TIMEOUT, C_ENABLE) values ('" + ot + "', '" + handler + "', '" + ds + "', 'com.ralvalor.drs.business."
                        + handler + "', 4, '" + owner + "', " + (condition == null ? "null" : "'" + condition + "'") + ", 10, '1')",
                "insert into T_SYSDATA_STRUCT values ('" + t + "', '" + handler + "')",
                "insert into T_APP_TABLE_POWER values ('MSP-" + t + "', '" + t + "', '" + APP + "')");
        for (String spec : cols.split(",")) {
            // "name" or "outsideName/LOCAL_NAME"
            String col = spec.split("/")[0];
            String loc = spec.contains("/") ? spec.split("/")[1] : col.toUpperCase();
            jdbc("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE) values ('" + ot + "', '" + col + "', '"
                    + col + "', 'varchar2')",
                    "insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + t + "', '" + loc + "', '" + col
                            + "', 'varchar2')",
                    "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values ('" + t + "', '"
                            + ot + "', '" + loc + "', '" + col + "')");
        }
    }

    static JSONObject rpc(String method, JSONObject data) throws Exception {
        data.put("version", "20180523");
        data.put("sessionId", APP);
        data.put("userInfo", USER);
        JSONObject req = new JSONObject(true);
        req.put("jsonrpc", "2.0");
        req.put("method", method);
        req.put("id", "t1");
        req.put("params", JSON.parseObject("{\"sign\":\"\"}").fluentPut("data", data));
        String[] r = call("POST", "/jsonrpc", req.toJSONString(), Collections.singletonMap("Content-Type", "application/json"));
        assertEquals(r[1], "200", r[0]);
        return JSON.parseObject(r[1]).getJSONObject("result");
    }

    /** Query of MS_&lt;table&gt;: rows as "F=v,F=v;…" then "#total"; a failure as "code:msg". */
    static String query(String table, String fields, String condition) throws Exception {
        JSONObject d = new JSONObject(true);
        d.put("dataObjId", "MS_" + table);
        d.put("fields", fields);
        d.put("condition", condition);
        d.put("page", JSON.parseObject("{\"pageNo\":1,\"pageSize\":10}"));
        JSONObject r = rpc("query", d);
        if (r.getIntValue("code") != 1) {
            return r.getIntValue("code") + ":" + r.getString("msg");
        }
        StringBuilder b = new StringBuilder();
        JSONArray data = r.getJSONArray("data");
        for (Object row : data == null ? new JSONArray() : data) {
            for (Object fv : ((JSONObject) row).getJSONArray("fieldValues")) {
                b.append(((JSONObject) fv).getString("field")).append('=').append(((JSONObject) fv).getString("value")).append(',');
            }
            b.setCharAt(b.length() - 1, ';');
        }
        return b.append('#').append(r.getJSONObject("page") == null ? "" : r.getJSONObject("page").getString("total")).toString();
    }

    /** One operate call on MS_&lt;table&gt;: type 1 insert, 2 update, 3 delete; rows "FIELD=value;…"; "1" or "code:msg". */
    static String write(String table, int type, String condition, String... rows) throws Exception {
        JSONArray data = new JSONArray();
        for (String row : rows) {
            JSONArray fvs = new JSONArray();
            for (String fv : row.split(";")) {
                String[] kv = fv.split("=", 2);
                fvs.add(new JSONObject(true).fluentPut("field", kv[0]).fluentPut("value", kv[1]));
            }
            data.add(Collections.singletonMap("fieldValues", fvs));
        }
        JSONObject op = new JSONObject(true).fluentPut("operationId", "w1").fluentPut("operationType", type)
                .fluentPut("dataObjId", "MS_" + table).fluentPut("condition", condition).fluentPut("data", rows.length == 0 ? null : data);
        JSONObject r = rpc("operate", new JSONObject(true).fluentPut("transaction", 1).fluentPut("operations", Collections.singletonList(op)));
        return r.getIntValue("code") == 1 ? "1" : r.getIntValue("code") + ":" + r.getString("msg");
    }

    static void assertFails(String result, String text) {
        assertTrue(result, result.startsWith("2:") && result.contains(text));
    }
}
