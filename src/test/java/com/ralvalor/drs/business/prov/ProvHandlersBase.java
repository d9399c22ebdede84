package com.ralvalor.drs.business.prov;

import static com.ralvalor.drs.DrsTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import standin.AdapterStandIns;
import stubs.prov.ProvStandIns;

/**
 * Setup of the handler tests of 013-018, 020 and 021: the stand-ins of stubs.prov (and the Dragon RBSP node of
 * standin.AdapterStandIns), the program, and type-4 bindings of handlers to local tables PV_* usable by the app
 * pvTestApp, queried through the JSON-RPC data interface.
 */
public abstract class ProvHandlersBase {

    static final String APP = "pvTestApp";
    static final String DB = "jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u17\",\"userName\":\"测试员\",\"userDeptNo\":\"540100\","
            + "\"userDeptName\":\"拉萨市公安局\",\"sfzh\":\"540102198001019999\"}");

    /** Starts the stand-ins and the program; then replaces the data sources DS-PV-* by the given (id, url, user, password) rows. */
    static void setUp(String[]... sources) throws Exception {
        DrsTestServer.start();
        ProvStandIns.start();
        AdapterStandIns.start();
        jdbc("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-PV-%'",
                "replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                        + "', 'prov test', 1, 'com.test.pv', '1')");
        for (String[] s : sources) {
            jdbc("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                    + " C_RES_DATA_TYPE) values ('DS-PV-" + s[0] + "', '" + s[0] + "', '" + s[1] + "', '" + s[2] + "', '" + s[3] + "', null, 1, 0)");
        }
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
     * Binds handler (class under com.ralvalor.drs.business.) to local table PV_&lt;local&gt; through outside table
     * OT_PV_&lt;local&gt; (or the id given as "local:id") of data source DS-PV-&lt;ds&gt;, with owner and columns ("name", the
     * local one in upper case, or "name/LOCAL").
     */
    static void bind(String local, String handler, String ds, String owner, String cols) throws Exception {
        String ot = local.contains(":") ? local.substring(local.indexOf(':') + 1) : "OT_PV_" + local;
        String t = "PV_" + (local.contains(":") ? local.substring(0, local.indexOf(':')) : local);
        jdbc("delete from T_OUTSIDE_DATASTRUCT where C_ID = '" + ot + "'", "delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = '" + ot + "'",
                "delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = '" + t + "'", "delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + t + "'",
                "delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = '" + t + "'", "delete from T_APP_TABLE_POWER where C_ID = 'PVP-" + t + "'",
                "insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                        + " C_CONDITION, N_TIMEOUT, C_ENABLE) values ('" + ot + "', '" + handler + "', 'DS-PV-" + ds + "', 'com.ralvalor.drs.business."
                        + handler + "', 4, '" + owner.replace("'", "''") + "', null, 10, '1')",
                "insert into T_SYSDATA_STRUCT values ('" + t + "', '" + handler + "')",
                "insert into T_APP_TABLE_POWER values ('PVP-" + t + "', '" + t + "', '" + APP + "')");
        for (String spec : cols.split(",")) {
            String col = spec.split("/")[0];
            String loc = spec.contains("/") ? spec.split("/")[1] : col.toUpperCase();
            jdbc("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE) values ('" + ot + "', '" + col + "', '"
                    + col + "', 'varchar2')",
                    "insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + t + "', '" + loc + "', '" + col + "', 'varchar2')",
                    "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values ('" + t + "', '"
                            + ot + "', '" + loc + "', '" + col + "')");
        }
    }

    /** Query of PV_&lt;table&gt; (page 1 of 10): rows as "F=v,F=v;…" then "#total"; a failure as "code:msg". */
    static String query(String table, String fields, String condition) throws Exception {
        JSONObject d = new JSONObject(true);
        d.put("dataObjId", "PV_" + table);
        d.put("fields", fields);
        d.put("condition", condition);
        d.put("page", JSON.parseObject("{\"pageNo\":1,\"pageSize\":10}"));
        d.put("version", "20180523");
        d.put("sessionId", APP);
        d.put("userInfo", USER);
        JSONObject req = new JSONObject(true).fluentPut("jsonrpc", "2.0").fluentPut("method", "query").fluentPut("id", "t1")
                .fluentPut("params", JSON.parseObject("{\"sign\":\"\"}").fluentPut("data", d));
        String[] r = call("POST", "/jsonrpc", req.toJSONString(), Collections.singletonMap("Content-Type", "application/json"));
        assertEquals(r[1], "200", r[0]);
        JSONObject res = JSON.parseObject(r[1]).getJSONObject("result");
        if (res.getIntValue("code") != 1) {
            return res.getIntValue("code") + ":" + res.getString("msg");
        }
        StringBuilder b = new StringBuilder();
        JSONArray data = res.getJSONArray("data");
        for (Object row : data == null ? new JSONArray() : data) {
            for (Object fv : ((JSONObject) row).getJSONArray("fieldValues")) {
                b.append(((JSONObject) fv).getString("field")).append('=').append(((JSONObject) fv).getString("value")).append(',');
            }
            b.setCharAt(b.length() - 1, ';');
        }
        return b.append('#').append(res.getJSONObject("page") == null ? "" : res.getJSONObject("page").getString("total")).toString();
    }

    static void assertFails(String result, String text) {
        assertTrue(result, result.startsWith("2:") && result.contains(text));
    }
}
