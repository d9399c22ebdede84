package com.ralvalor.drs.prs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.ppc.PpcTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PRS data-source API (/prs/*) on a MariaDB data source of this network area: register an outside
 * table as a local table, read it back, check, switch off and delete it; bad requests are refused.
 */
public class PrsDataSourceTest extends PpcTestBase {

    /**
     * Same database as the outside table seeded in setUp, given as a plain URL without driver
     * options.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/" + EXT_DB;

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        outsideTable("prs_staff", new String[] {"1", "张三", "北京"});
        // the peer's web-service account (WebServiceWhiteFilter admits /prs/* by account and address)
        exec("drs", "DELETE FROM T_DRS_WS_ACCOUNT WHERE C_USER_ID='prs-peer'");
        exec("drs", "INSERT INTO T_DRS_WS_ACCOUNT (C_USER_ID,C_USER_IP) VALUES ('prs-peer','127.0.0.1')");
    }

    /**
     * params alternate name and value: for (a, 1, b, "x y") the form is a=1&b=x+y, since
     * URLEncoder encodes a space as a plus; an odd count throws when params[i + 1] runs past the
     * end.
     */
    private static JSONObject prs(String op, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        Map<String, String> h = Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");
        // userid travels in the query string, not in the form, on every call made through this
        // helper.
        String[] r = DrsTestServer.call("POST", "/prs/" + op + "?userid=prs-peer", form.toString(), h);
        // The body is the assertion message, so a non-200 shows the server's text.
        assertEquals(r[1], "200", r[0]);
        return JSON.parseObject(r[1]);
    }

    /**
     * Form for addDataSource and getOutTabCols; only the password varies, so a wrong one can test
     * a connection that fails.
     */
    private static String[] source(String password) {
        return new String[] {"dbUrl", URL, "dbUserName", "drs", "dbPassword", password, "dbNetWork", "1", "dbType", "2",
            "outTableName", "prs_staff", "dbDesc", "人员"};
    }

    @Test
    public void registerReadSwitchOffAndDeleteALocalTable() throws Exception {
        JSONObject r = prs("addDataSource", source("drs"));
        assertEquals(r.toJSONString(), "1", r.getString("state"));
        String loc = r.getString("data");
        // The generated name is the outside table name plus an underscore and a suffix; the suffix
        // is not checked.
        assertTrue(loc, loc.toLowerCase().startsWith("prs_staff_"));

        r = prs("getLocTable", "locTabName", loc, "ifExe", "0");
        assertEquals(r.toJSONString(), "1", r.getString("state"));
        String cols = r.getJSONObject("data").getJSONArray("colList").toJSONString().toLowerCase();
        // Column names are compared in lower case and with their quotes, so "id" cannot match
        // inside a longer name.
        assertTrue(cols, cols.contains("\"id\"") && cols.contains("\"name\"") && cols.contains("\"city\""));

        r = prs("getOutTabCols", source("drs"));
        assertEquals(r.toJSONString(), "1", r.getString("state"));
        // Three columns: the outside table's id, name and city.
        assertEquals(3, r.getJSONObject("data").getJSONArray("colList").size());

        r = prs("checkDbSource", "locTabName", loc, "ifExe", "1");
        assertEquals(r.toJSONString(), "1", r.getString("state"));

        r = prs("updateDataSourceState", "locTabName", loc, "tabState", "0", "ifExe", "1");
        assertEquals(r.toJSONString(), "1", r.getString("state"));
        // tabState 0 appears as C_ENABLE 0 on the outside structure mapped to the local table;
        // LIMIT 1 because the map can hold one row per column.
        assertEquals("0", one("drs", "SELECT s.C_ENABLE FROM T_OUTSIDE_DATASTRUCT s JOIN T_DATASOURCE_MAP m"
                + " ON m.C_OUTSIDE_OBJECT_ID = s.C_ID WHERE m.C_LOCAL_OBJECT_ID = ? LIMIT 1", loc));

        r = prs("deleteDataSource", "locTabName", loc, "ifExe", "1");
        assertEquals(r.toJSONString(), "1", r.getString("state"));
        // The delete removes both the local table entry and its mapping rows.
        assertNull(one("drs", "SELECT C_LOCAL_TABLENAME FROM T_SYSDATA_STRUCT WHERE C_LOCAL_TABLENAME = ?", loc));
        assertNull(one("drs", "SELECT C_LOCAL_OBJECT_ID FROM T_DATASOURCE_MAP WHERE C_LOCAL_OBJECT_ID = ?", loc));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        // a caller without a web-service account
        String[] raw = DrsTestServer.call("GET", "/prs/getLocTable?locTabName=x&ifExe=1", null, null);
        assertEquals("非法用户访问", raw[1]);
        // a required field missing
        JSONObject r = prs("addDataSource", "dbUrl", URL, "dbUserName", "drs", "dbPassword", "drs", "dbNetWork", "1", "dbType", "2");
        assertEquals("0", r.getString("state"));
        assertTrue(r.getString("data"), r.getString("data").startsWith("请求参数校验不通过"));
        // a data source that does not connect writes nothing
        String before = one("drs", "SELECT COUNT(*) FROM T_OUTSIDE_DATASOURCE");
        r = prs("addDataSource", source("wrong-password"));
        assertEquals("0", r.getString("state"));
        assertEquals(before, one("drs", "SELECT COUNT(*) FROM T_OUTSIDE_DATASOURCE"));
        // a local table that is not here, asked as the relayed call (ifExe 1)
        r = prs("deleteDataSource", "locTabName", "prs_no_such_table", "ifExe", "1");
        assertEquals("0", r.getString("state"));
        assertTrue(r.getString("data"), r.getString("data").contains("prs_no_such_table"));
        // JSONP: the answer wrapped in the callback
        raw = DrsTestServer.call("GET", "/prs/checkDbSource?userid=prs-peer&locTabName=prs_no_such_table&ifExe=1&callback=cb",
                null, null);
        assertTrue(raw[1], raw[1].startsWith("cb(") && raw[1].contains("\"state\":\"0\""));
    }
}
