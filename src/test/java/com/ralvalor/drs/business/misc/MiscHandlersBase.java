package com.ralvalor.drs.business.misc;

import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import stubs.misc.MiscStandIns;

/**
 * Setup of the handler tests of business.cq, xn, sl, jl and yc: the stand-ins of stubs.misc, the program, and type-4 bindings of handlers to local tables MS_* usable by the app
 * msTestApp, queried and written through the JSON-RPC data interface.
 */
public abstract class MiscHandlersBase {

    static final String APP = "msTestApp";
    static final String DB = TypeFourBinding.DB;
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u9\",\"userName\":\"测试员\",\"userDeptNo\":\"220100\","
            + "\"userDeptName\":\"长春市公安局\",\"sfzh\":\"220102198001010011\"}");

    /** Starts the stand-ins and the program; runs the statements (data sources, outside databases) on database drs. */
    static void setUp(String... sql) throws Exception {
        DrsTestServer.start();
        MiscStandIns.start();
        jdbc(sql);
        jdbc("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                + "', 'misc test', 1, 'com.test.ms', '1')");
    }

    static void clearCache() throws Exception {
        TypeFourBinding.clearCache();
    }

    /**
     * Binds handler (class under com.ralvalor.drs.business.) to local table MS_&lt;local&gt; through outside table
     * OT_MS_&lt;local&gt; (or the id given as "local:id") of data source ds, with owner, condition and columns ("name", the
     * local one in upper case, or "name/LOCAL").
     */
    static void bind(String local, String handler, String ds, String owner, String condition, String cols) throws Exception {
        String ot = local.contains(":") ? local.substring(local.indexOf(':') + 1) : "OT_MS_" + local;
        String t = "MS_" + (local.contains(":") ? local.substring(0, local.indexOf(':')) : local);
        try (Connection c = DriverManager.getConnection(DB, "drs", "drs")) {
            TypeFourBinding.bind(c, t, ot, handler, ds, "com.ralvalor.drs.business." + handler, 4, owner, condition, APP, "MSP-" + t, cols);
        }
    }

    /** Query of MS_&lt;table&gt;: rows as "F=v,F=v;…" then "#total"; a failure as "code:msg". */
    static String query(String table, String fields, String condition) throws Exception {
        return rows(rpc(APP, USER, "query", queryData("MS_" + table, fields, condition, 1, 10)), true);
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
        return operated(rpc(APP, USER, "operate", new JSONObject(true).fluentPut("transaction", 1)
                .fluentPut("operations", Collections.singletonList(op))));
    }
}
