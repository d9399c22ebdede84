/*
 * Builds a two-row MySQL table in drs_ext_dwr and registers a data source for it with DSConfigDWR.
 * It imports that table as a local table, then runs BsTestDWR.queryTest four ways: with a
 * condition, with the outside object named in dsid, with an unknown object, and against an unknown
 * table. The finally block removes the local table, the outside table config, the data source and
 * the MySQL table, so a failed assertion leaves none of them behind.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/**
 * 服务测试(page/bsTest.jsp): BsTestDWR.queryTest runs a query through the workflow against a local table bound
 * to a live outside table (imported with OutTableCfg.importMap).
 */
public class BsTestDwrTest extends DwrTestBase {

    @Test
    public void queryThroughTheWorkflow() throws Exception {
        String table = uniq("bs_").toLowerCase();
        // sql() connects to the database named in its URL, so drs_ext_dwr is created from the drs
        // connection before any statement runs against it.
        sql("drs", "CREATE DATABASE IF NOT EXISTS drs_ext_dwr");
        sql("drs_ext_dwr", "CREATE TABLE " + table + " (xm VARCHAR(50) COMMENT '姓名', sfzh VARCHAR(18) COMMENT '身份证号',"
                + " nl INT COMMENT '年龄')", "INSERT INTO " + table + " VALUES ('张三', '410102199001010011', 20), ('李四', '410102199001010022', 40)");
        // The id returned by add names the source; it is later joined with the table name as dsid
        // + ".." + table.
        String dsid = ((JSONObject) dwr("DSConfigDWR", "add", bean("dsName", uniq("bsds"), "dsType", 0, "dbType", 2,
                "ip", "127.0.0.1", "port", 3306, "dbName", "drs_ext_dwr", "username", "drs",
                "password", OutsideDataDwrTest.pagePassword("drs")))).getString("id");
        String lt = uniq("DWR_BS_");
        // importMap answers null when the import succeeds.
        assertNull(dwr("OutTableCfg", "importMap", dsid, table, lt, ""));
        // The imported local table is then addressed by the lowercase form of the name passed to
        // importMap.
        String local = lt.toLowerCase();
        try {
            // the condition reaches the method as typed: a comparison and a quoted value
            JSONObject r = (JSONObject) dwr("BsTestDWR", "queryTest", bean("tableName", local, "dsid", "", "fields", "xm,sfzh",
                    "condition", "nl >= 30 and xm <> '张三'", "rows", 10, "policeName", "测试", "policeSfzh", "410102198001010012",
                    "unitCode", "410100000000"));
            assertNull(r.toJSONString(), r.getString("err"));
            // Of the two rows, only 李四 (nl 40) meets nl >= 30 and xm <> '张三', because 张三 has nl
            // 20, so totalRows is 1.
            assertEquals(1, r.getIntValue("totalRows"));
            JSONArray rows = r.getJSONArray("dataRows");
            assertEquals(1, rows.size());
            // dataRows holds one array of values for each row, so the row is checked for the value
            // itself.
            assertTrue(rows.toJSONString(), rows.getJSONArray(0).contains("李四"));

            // the named outside object (dsid of the bench = outside table id); an unknown one is reported
            JSONObject all = (JSONObject) dwr("BsTestDWR", "queryTest", bean("tableName", local, "dsid", dsid + ".." + table,
                    "fields", "xm", "condition", "", "rows", 10, "policeName", "测试", "policeSfzh", "410102198001010012",
                    "unitCode", "410100000000"));
            // With an empty condition, both rows come back through the named outside object.
            assertEquals(all.toJSONString(), 2, all.getIntValue("totalRows"));
            JSONObject unknown = (JSONObject) dwr("BsTestDWR", "queryTest", bean("tableName", local, "dsid", "no..such",
                    "fields", "xm", "condition", "", "rows", 10));
            // An unknown object id does not throw; the reply's err text carries [90003].
            assertTrue(unknown.toJSONString(), unknown.getString("err").contains("[90003]"));

            // a table the workflow doesn't know comes back with an error text
            JSONObject none = (JSONObject) dwr("BsTestDWR", "queryTest", bean("tableName", "no_such_table_dwr", "fields", "xm",
                    "rows", 10));
            // Only the presence of err is checked, not its wording.
            assertTrue(none.toJSONString(), none.getString("err") != null);
        } finally {
            dwr("LocalTableDWR", "deleteTable", local);
            dwr("OutTableCfg", "deleteOutsideTable", dsid + ".." + table);
            dwr("DSConfigDWR", "del", dsid);
            sql("drs_ext_dwr", "DROP TABLE IF EXISTS " + table);
        }
    }
}
