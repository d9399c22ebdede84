/*
 * Runs a local table and its columns through create, list, lookup, change and delete with
 * LocalTableDWR and LocalColumnDWR. A second test checks DwrSafeFilter's CSRF rule: a call without
 * the header is refused and changes nothing, while calls without parameters and OutColumnCfg calls
 * pass. A token taken by another cookie session is refused, and this session's own token still
 * works. Both tests depend on the admin session and DWR script session set up once by
 * DwrTestBase.loginAdmin.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import org.junit.Test;

/** 本地表管理(page/localTable.jsp): LocalTableDWR and LocalColumnDWR, and the CSRF check of DwrSafeFilter. */
public class LocalTableDwrTest extends DwrTestBase {

    @Test
    public void localTableWithColumnsCreateListChangeDelete() throws Exception {
        String t = uniq("DWR_LT_");
        assertEquals(true, dwr("LocalTableDWR", "addTable", bean("name", t, "comment", "测试表")));
        assertEquals(true, dwr("LocalColumnDWR", "addColumns", Arrays.asList(
                bean("tableName", t, "fieldEnName", "XM", "fieldCnName", "姓名", "fieldType", "VARCHAR", "note", ""),
                bean("tableName", t, "fieldEnName", "SFZH", "fieldCnName", "身份证号", "fieldType", "VARCHAR", "note", ""))));
        assertEquals(true, dwr("LocalColumnDWR", "addColumn",
                bean("tableName", t, "fieldEnName", "CSRQ", "fieldCnName", "出生日期", "fieldType", "DATE", "note", "")));

        // list, lookup by name fragment (any case), single table
        assertTrue(names((JSONArray) dwr("LocalTableDWR", "getAllTables")).contains(t));
        // substring(4) drops "DWR_", and the rest is lowercased, so "DWR_LT_X1" is looked up as
        // "lt_x1" and must match this table alone.
        assertEquals(Arrays.asList(t), names((JSONArray) dwr("LocalTableDWR", "getLocTableLikeName", t.substring(4).toLowerCase())));
        assertEquals("测试表", ((JSONObject) dwr("LocalTableDWR", "getTable", t)).getString("comment"));
        // Three columns: two from addColumns and one from addColumn.
        assertEquals(3, ((JSONArray) dwr("LocalColumnDWR", "getTableColumns", t)).size());

        // change
        assertEquals(true, dwr("LocalTableDWR", "updateTable", bean("name", t, "comment", "改后")));
        assertEquals("改后", ((JSONObject) dwr("LocalTableDWR", "getTable", t)).getString("comment"));
        assertEquals(true, dwr("LocalColumnDWR", "updateColumn",
                bean("tableName", t, "fieldEnName", "XM", "fieldCnName", "姓名2", "fieldType", "VARCHAR", "note", "n")));
        assertEquals("姓名2", ((JSONObject) dwr("LocalColumnDWR", "getLocalColumn", t, "XM")).getString("fieldCnName"));

        // delete one column, then the table with its remaining columns
        assertEquals(true, dwr("LocalColumnDWR", "delColumn", bean("tableName", t, "fieldEnName", "CSRQ")));
        // A deleted column reads back as null.
        assertNull(dwr("LocalColumnDWR", "getLocalColumn", t, "CSRQ"));
        assertEquals(true, dwr("LocalTableDWR", "deleteTable", t));
        assertNull(dwr("LocalTableDWR", "getTable", t));
        // The table's remaining columns went with it.
        assertEquals(0, ((JSONArray) dwr("LocalColumnDWR", "getTableColumns", t)).size());
    }

    @Test
    public void callsWithoutTheCsrfHeaderAreRefusedExceptTheWhitelist() throws Exception {
        String t = uniq("DWR_CSRF_");
        // false sends no xCsrfToken header, so the filter answers with a DWR exception.
        String[] r = dwrRaw("LocalTableDWR", "addTable", false, bean("name", t, "comment", "x"));
        assertTrue(r[1], r[1].contains("handleException"));
        // The refused call created nothing.
        assertNull(dwr("LocalTableDWR", "getTable", t));
        // a call without parameters is not checked
        assertTrue(dwrRaw("LocalTableDWR", "getAllTables", false)[1].contains("handleCallback"));
        // outside objects and their columns are exempt (OutTableCfg / OutColumnCfg)
        assertTrue(dwrRaw("OutColumnCfg", "getAllColumns", false, "no-such-table")[1].contains("handleCallback(\""));

        // the token is the session's: another client's token is refused here, and its fetch leaves this one valid
        String mine = DrsTestServer.csrfToken();
        // A fresh CookieManager makes the token fetch run as a separate client without this
        // session's cookies. The finally block puts the admin jar back for every later call.
        CookieHandler jar = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager());
        String others;
        try {
            others = DrsTestServer.csrfToken();
        } finally {
            CookieHandler.setDefault(jar);
        }
        // The other client's token fails against this session.
        assertTrue(dwrRaw("LocalTableDWR", "getTable", others, t)[1].contains("handleException"));
        // Fetching the other token did not replace this session's token, so mine is still
        // accepted.
        assertTrue(dwrRaw("LocalTableDWR", "getTable", mine, t)[1].contains("handleCallback"));
    }

    /**
     * Collects the name of each listed table, in list order.
     */
    private static java.util.List<String> names(JSONArray tables) {
        java.util.List<String> n = new java.util.ArrayList<String>();
        for (int i = 0; i < tables.size(); i++) {
            n.add(tables.getJSONObject(i).getString("name"));
        }
        return n;
    }
}
