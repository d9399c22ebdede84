package com.ralvalor.drs.business.prov;

import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;

import java.sql.Connection;
import java.sql.DriverManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import standin.AdapterStandIns;
import stubs.prov.ProvStandIns;

/**
 * Setup of the handler tests of business.gd, henan, hlj, htjs, jz, ln, xa, xian and xz: the stand-ins of stubs.prov (and the Dragon RBSP node of
 * standin.AdapterStandIns), the program, and type-4 bindings of handlers to local tables PV_* usable by the app
 * pvTestApp, queried through the JSON-RPC data interface.
 */
public abstract class ProvHandlersBase {

    static final String APP = "pvTestApp";
    static final String DB = TypeFourBinding.DB;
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

    static void clearCache() throws Exception {
        TypeFourBinding.clearCache();
    }

    /**
     * Binds handler (class under com.ralvalor.drs.business.) to local table PV_&lt;local&gt; through outside table
     * OT_PV_&lt;local&gt; (or the id given as "local:id") of data source DS-PV-&lt;ds&gt;, with owner and columns ("name", the
     * local one in upper case, or "name/LOCAL").
     */
    static void bind(String local, String handler, String ds, String owner, String cols) throws Exception {
        String ot = local.contains(":") ? local.substring(local.indexOf(':') + 1) : "OT_PV_" + local;
        String t = "PV_" + (local.contains(":") ? local.substring(0, local.indexOf(':')) : local);
        try (Connection c = DriverManager.getConnection(DB, "drs", "drs")) {
            TypeFourBinding.bind(c, t, ot, handler, "DS-PV-" + ds, "com.ralvalor.drs.business." + handler, 4, owner, null, APP, "PVP-" + t,
                    cols);
        }
    }

    /** Query of PV_&lt;table&gt; (page 1 of 10): rows as "F=v,F=v;…" then "#total"; a failure as "code:msg". */
    static String query(String table, String fields, String condition) throws Exception {
        return rows(rpc(APP, USER, "query", queryData("PV_" + table, fields, condition, 1, 10)), true);
    }
}
