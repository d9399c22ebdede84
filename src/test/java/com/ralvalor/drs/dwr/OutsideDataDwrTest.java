/*
 * Exercises the data-source, outside-object, column-mapping and overview console calls against a
 * real database. A class fixture creates one scratch table with column comments in drs_ext_dwr.
 * Each test registers a data source pointing at that database and builds outside objects, columns,
 * local tables and mappings on it. The results are checked through the read calls, then torn down
 * in dependency order. Outside object ids take the form data source id, two dots, then the table
 * or alias name. pagePassword is shared with other test classes to produce passwords in the form
 * the pages send.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 数据源管理、外部数据对象、字段映射、配置总览(page/dsConfig.jsp, outTable.jsp, fieldMapping.jsp, allCfgView.jsp):
 * DSConfigDWR, OutTableCfg (OutsideTableDWR), OutColumnCfg (OutsideColumnDWR), FieldMappingDWR and AllDrsCfgViewDWR
 * against a live MariaDB database drs_ext_dwr.
 */
public class OutsideDataDwrTest extends DwrTestBase {

    /**
     * Unique scratch table name, created once per class and shared by all three tests.
     */
    private static String table;

    @BeforeClass
    public static void outsideTable() throws Exception {
        // Lowercased, because it is compared verbatim with the imported outDataObject and searched
        // for in the listed tables.
        table = uniq("person_").toLowerCase();
        sql("drs", "CREATE DATABASE IF NOT EXISTS drs_ext_dwr");
        // Three columns whose comments become the Chinese names of imported columns; the DATE
        // column is the one that later receives a date format.
        sql("drs_ext_dwr", "CREATE TABLE " + table + " (xm VARCHAR(50) COMMENT '姓名', sfzh VARCHAR(18) COMMENT '身份证号',"
                + " csrq DATE) COMMENT '人员'");
    }

    @AfterClass
    public static void dropOutsideTable() throws Exception {
        // IF EXISTS keeps the teardown from failing when setup stopped before the table was
        // created.
        sql("drs_ext_dwr", "DROP TABLE IF EXISTS " + table);
    }

    @Test
    public void dataSourceOutsideTableColumnsAndMappings() throws Exception {
        // data source: the password comes AES-encrypted from the page
        Map<String, Object> ds = bean("dsName", uniq("dwrds"), "dsType", 0, "dbType", 2, "resType", 0, "isLocal", 0,
                "ip", "127.0.0.1", "port", 3306, "dbName", "drs_ext_dwr", "username", "drs", "password", pagePassword("drs"));
        // The same map is reused, so only the password differs between the passing and failing
        // link tests.
        assertEquals(true, dwr("DSConfigDWR", "testLink", ds));
        ds.put("password", pagePassword("wrong"));
        assertEquals(false, dwr("DSConfigDWR", "testLink", ds));
        ds.put("password", pagePassword("drs"));
        // add returns the generated id together with a JDBC url built from ip, port and dbName.
        JSONObject added = (JSONObject) dwr("DSConfigDWR", "add", ds);
        String dsid = added.getString("id");
        assertTrue(added.getString("url").startsWith("jdbc:mysql://127.0.0.1:3306/drs_ext_dwr"));
        JSONObject got = (JSONObject) dwr("DSConfigDWR", "getDS", dsid);
        // getDS hands the password back as plain text, not in the page-encrypted form it was sent
        // in.
        assertEquals("drs", got.getString("password"));
        assertEquals("drs_ext_dwr", got.getString("dbName"));
        assertTrue(((JSONArray) dwr("DSConfigDWR", "getAllDS")).toJSONString().contains(dsid));
        // A new data source starts with a pool of 10 active connections; the update below lowers
        // it to 4.
        assertEquals(10, ((JSONObject) dwr("DSConfigDWR", "getDbPoolByDsId", dsid)).getIntValue("maxActiveSize"));
        assertEquals(true, dwr("DSConfigDWR", "updateDbPool", bean("dsid", dsid, "maxWait", 5000, "maxActiveSize", 4, "minIdleSize", 1)));
        assertEquals(4, ((JSONObject) dwr("DSConfigDWR", "getDbPoolByDsId", dsid)).getIntValue("maxActiveSize"));
        assertTrue(((JSONArray) dwr("DSConfigDWR", "getTablesAndViews", dsid)).toJSONString().contains(table));

        // outside table imported from the live table; a second import is refused
        assertNull(dwr("OutTableCfg", "importOutDataStructure", dsid, table, ""));
        assertEquals("当前数据源下已存在此外部表", dwr("OutTableCfg", "importOutDataStructure", dsid, table, ""));
        String ot = dsid + ".." + table;
        JSONArray outTables = (JSONArray) dwr("OutTableCfg", "getOutTablesForDsid", dsid);
        assertEquals(1, outTables.size());
        assertEquals(table, outTables.getJSONObject(0).getString("outDataObject"));
        JSONArray cols = (JSONArray) dwr("OutColumnCfg", "getAllColumns", ot);
        // One outside column per table column. csrq gets the yyyy-MM-dd format because it is a
        // DATE column.
        assertEquals(3, cols.size());
        JSONObject csrq = (JSONObject) dwr("OutColumnCfg", "get", ot, "csrq");
        assertEquals("yyyy-MM-dd", csrq.getString("format"));
        assertEquals("姓名", ((JSONObject) dwr("OutColumnCfg", "get", ot, "xm")).getString("fieldCnName"));

        // outside columns: add, change, delete
        assertNull(dwr("OutColumnCfg", "add", bean("outDataObjectId", ot, "fieldEnName", "bz", "fieldCnName", "备注",
                "fieldType", "VARCHAR(10)")));
        JSONObject bz = (JSONObject) dwr("OutColumnCfg", "get", ot, "bz");
        // update identifies the column by the id read back from get, so it must follow a get.
        Map<String, Object> change = bean("id", bz.getLongValue("id"), "outDataObjectId", ot, "fieldEnName", "bz",
                "fieldCnName", "备注2", "fieldType", "VARCHAR(20)");
        assertNull(dwr("OutColumnCfg", "update", change));
        assertEquals("备注2", ((JSONObject) dwr("OutColumnCfg", "get", ot, "bz")).getString("fieldCnName"));
        assertNull(dwr("OutColumnCfg", "deleteColumn", bz.getLongValue("id")));
        // get returns null once the column is deleted.
        assertNull(dwr("OutColumnCfg", "get", ot, "bz"));

        // field mapping from a local table to the outside table
        String lt = uniq("DWR_FM_");
        assertEquals(true, dwr("LocalTableDWR", "addTable", bean("name", lt, "comment", "映射")));
        assertEquals(true, dwr("LocalColumnDWR", "addColumns", Arrays.asList(
                bean("tableName", lt, "fieldEnName", "XM", "fieldCnName", "姓名", "fieldType", "VARCHAR"),
                bean("tableName", lt, "fieldEnName", "SFZH", "fieldCnName", "身份证号", "fieldType", "VARCHAR"))));
        // addFieldMapping returns the new mapping id as a number. The batch call adds the SFZH
        // mapping, and the update repoints XM from sfzh to xm, leaving two mappings.
        long fm = ((Number) dwr("FieldMappingDWR", "addFieldMapping",
                bean("localTableName", lt, "outObjectId", ot, "localField", "XM", "outField", "sfzh"))).longValue();
        assertTrue(fm > 0);
        assertEquals(true, dwr("FieldMappingDWR", "batchAddFieldMapping", Arrays.asList(
                bean("localTableName", lt, "outObjectId", ot, "localField", "SFZH", "outField", "sfzh"))));
        assertEquals(true, dwr("FieldMappingDWR", "updateFieldMapping",
                bean("id", fm, "localTableName", lt, "outObjectId", ot, "localField", "XM", "outField", "xm")));
        assertEquals("xm", ((JSONObject) dwr("FieldMappingDWR", "getFieldMap", lt, "XM")).getString("outField"));
        assertEquals(2, ((JSONArray) dwr("FieldMappingDWR", "getFieldMapping", lt, ot)).size());
        assertEquals(ot, ((JSONArray) dwr("FieldMappingDWR", "getAvailableOutDS", lt)).getJSONObject(0).getString("id"));
        assertEquals(ot, ((JSONArray) dwr("FieldMappingDWR", "getOutsideTable", lt)).getJSONObject(0).getString("id"));

        // a mapped outside column can't go, nor can the outside table
        JSONObject xm = (JSONObject) dwr("OutColumnCfg", "get", ot, "xm");
        // While XM maps onto it, the outside column cannot be deleted (a refusal message), nor can
        // the outside table (false).
        assertTrue(String.valueOf(dwr("OutColumnCfg", "deleteColumn", xm.getLongValue("id"))).contains("删除被拒绝"));
        assertEquals(false, dwr("OutTableCfg", "deleteOutsideTable", ot));

        // configuration overview: outside objects of the data source with their local tables; column pairs
        JSONArray info = (JSONArray) dwr("AllDrsCfgViewDWR", "getDsInfoByDsId", dsid);
        assertEquals(1, info.size());
        assertTrue(info.toJSONString(), info.getJSONArray(0).contains(lt));
        // Both names are passed lowercased. Each pair has six values: the local field name,
        // Chinese name and type, then the outside field name, Chinese name and type. Here the
        // outside type carries its length from the table definition, VARCHAR(18).
        JSONArray pairs = (JSONArray) dwr("AllDrsCfgViewDWR", "getColumnInfo", lt.toLowerCase(), ot.toLowerCase());
        assertEquals(2, pairs.size());
        assertEquals(Arrays.asList("SFZH", "身份证号", "VARCHAR", "sfzh", "身份证号", "VARCHAR(18)"), pairs.getJSONArray(0));

        // renaming an outside column carries its mappings along
        xm.put("fieldEnName", "xm2");
        // The whole fetched column object is sent back with only fieldEnName changed.
        assertNull(dwr("OutColumnCfg", "update", xm));
        assertEquals("xm2", ((JSONObject) dwr("FieldMappingDWR", "getFieldMap", lt, "XM")).getString("outField"));

        // unmap, then the outside table and the data source go
        assertEquals(true, dwr("LocalTableDWR", "deleteTable", lt));
        assertEquals(0, ((JSONArray) dwr("FieldMappingDWR", "getFieldMapping", lt, ot)).size());
        assertEquals(true, dwr("OutTableCfg", "deleteOutsideTable", ot));
        assertEquals(0, ((JSONArray) dwr("OutColumnCfg", "getAllColumns", ot)).size());
        assertEquals(true, dwr("DSConfigDWR", "del", dsid));
        assertNull(dwr("DSConfigDWR", "getDS", dsid));
        assertNull(dwr("DSConfigDWR", "getDbPoolByDsId", dsid));
    }

    @Test
    public void outsideObjectAddedByHandAndImportedWithItsLocalTable() throws Exception {
        String dsid = ((JSONObject) dwr("DSConfigDWR", "add", bean("dsName", uniq("dwrds"), "dsType", 0, "dbType", 2,
                "ip", "127.0.0.1", "port", 3306, "dbName", "drs_ext_dwr", "username", "drs", "password", pagePassword("drs")))).getString("id");
        // by hand: an alias object; the same alias twice is refused
        String alias = uniq("obj_");
        // A hand-made object is keyed by its alias rather than by the dsid..table form, and it
        // points at the same scratch table.
        Map<String, Object> ot = bean("id", alias, "outDataObjectName", "手工对象", "outdsId", dsid, "outDataObject", table,
                "dataObjectType", 4, "timeout", 30);
        assertNull(dwr("OutTableCfg", "addOutsideTable", ot));
        assertEquals("当前数据源下已存在此对象别名", dwr("OutTableCfg", "addOutsideTable", ot));
        ot.put("timeout", 60);
        assertEquals(true, dwr("OutTableCfg", "updateOutsideTable", ot));
        // getOutsideTable returns an array even for a single id.
        assertEquals(60, ((JSONArray) dwr("OutTableCfg", "getOutsideTable", alias)).getJSONObject(0).getIntValue("timeout"));
        assertEquals(true, dwr("OutTableCfg", "deleteOutsideTable", alias));

        // import with a new local table mapped column by column; an existing local table name is refused
        String lt = uniq("DWR_IM_");
        // importMap creates the local table under the given name, with one local column and one
        // mapping per outside column (three here). A second call for the same local name returns a
        // refusal message.
        assertNull(dwr("OutTableCfg", "importMap", dsid, table, lt, ""));
        assertTrue(String.valueOf(dwr("OutTableCfg", "importMap", dsid, table, lt, "")).startsWith("已存在此本地表"));
        assertNotNull(dwr("LocalTableDWR", "getTable", lt));
        assertEquals(3, ((JSONArray) dwr("LocalColumnDWR", "getTableColumns", lt)).size());
        assertEquals(3, ((JSONArray) dwr("FieldMappingDWR", "getFieldMapping", lt, dsid + ".." + table)).size());
        assertFalse(((JSONArray) dwr("OutTableCfg", "getOutTables")).isEmpty());

        // Cleanup order matters: the local table and its mappings first, then the outside object,
        // then the data source.
        assertEquals(true, dwr("LocalTableDWR", "deleteTable", lt));
        assertEquals(true, dwr("OutTableCfg", "deleteOutsideTable", dsid + ".." + table));
        assertEquals(true, dwr("DSConfigDWR", "del", dsid));
    }

    @Test
    public void outsideTableImportedFromExcelAndItsLocalImitation() throws Exception {
        String dsid = ((JSONObject) dwr("DSConfigDWR", "add", bean("dsName", uniq("dwrds"), "dsType", 0, "dbType", 2,
                "ip", "127.0.0.1", "port", 3306, "dbName", "drs_ext_dwr", "username", "drs", "password", pagePassword("drs")))).getString("id");
        String name = uniq("xls_person_").toLowerCase();
        String ot = dsid + ".." + name;
        String[] head = {"表名", "表中文名", "字段", "名称", "类型", "长度"};
        // The first data row carries the table name and its Chinese name. Later rows leave those
        // cells empty and add more columns to the same table. The type and length cells combine,
        // so VARCHAR with 50 becomes VARCHAR(50), and the column names are stored lowercased (XM
        // is found as xm).
        byte[] sheet = DictionaryDwrTest.xls(new String[][] {head, {name, "Excel人员", "XM", "姓名", "VARCHAR", "50"},
                {"", "", "sfzh", "身份证号", "VARCHAR", "18"}, {"", "", "csrq", "出生日期", "DATE", ""}});
        try {
            // outside table, local table of the same name and the column mappings, all from the sheet
            JSONObject r = (JSONObject) dwrUpload("OutTableCfg", "impMapFromExcel", "cols.xls", sheet, dsid);
            assertEquals(r.toJSONString(), "1", r.getString("status"));
            assertEquals("Excel人员", ((JSONObject) dwr("LocalTableDWR", "getTable", name)).getString("comment"));
            JSONObject xm = (JSONObject) dwr("OutColumnCfg", "get", ot, "xm");
            assertEquals("VARCHAR(50)", xm.getString("fieldType"));
            assertEquals("姓名", xm.getString("fieldCnName"));
            assertEquals("yyyy-MM-dd", ((JSONObject) dwr("OutColumnCfg", "get", ot, "csrq")).getString("format"));
            assertEquals(3, ((JSONArray) dwr("LocalColumnDWR", "getTableColumns", name)).size());
            assertEquals(3, ((JSONArray) dwr("FieldMappingDWR", "getFieldMapping", name, ot)).size());
            // the same sheet again, and a sheet with other titles
            assertEquals("导入失败:已存在此本地表，请重命名表名!",
                    ((JSONObject) dwrUpload("OutTableCfg", "impMapFromExcel", "cols.xls", sheet, dsid)).getString("msg"));
            // Changing a single header title is enough for the sheet to be refused. The row uses a
            // fresh table name, so only the header can cause the failure.
            head[3] = "中文名";
            assertEquals("导入失败:上传的Excel文件表格表头不符!", ((JSONObject) dwrUpload("OutTableCfg", "impMapFromExcel",
                    "cols.xls", DictionaryDwrTest.xls(new String[][] {head, {uniq("x"), "", "a", "", "", ""}}), dsid)).getString("msg"));

            // the local imitation: a real table in the local (configuration) database with the outside columns
            assertNull(dwr("OutTableCfg", "createLocalImitatorTable", ot));
            assertEquals("xm varchar(50),sfzh varchar(18),csrq date", columnsOf("drs", name));
            assertEquals("表【" + name + "】已存在", dwr("OutTableCfg", "createLocalImitatorTable", ot));
            String alias = uniq("obj_").toLowerCase();
            assertNull(dwr("OutTableCfg", "addOutsideTable", bean("id", alias, "outDataObjectName", "无字段", "outdsId", dsid,
                    "outDataObject", table, "dataObjectType", 4)));
            assertEquals("表【" + alias + "】没有配置外部字段", dwr("OutTableCfg", "createLocalImitatorTable", alias));
            assertEquals(true, dwr("OutTableCfg", "deleteOutsideTable", alias));
        } finally {
            // Return values are ignored here, since some of these may already be gone when the try
            // block completed.
            sql("drs", "DROP TABLE IF EXISTS " + name);
            dwr("LocalTableDWR", "deleteTable", name);
            dwr("OutTableCfg", "deleteOutsideTable", ot);
            dwr("DSConfigDWR", "del", dsid);
        }
    }

    /** "name type,..." of a live table's columns in order, from information_schema. */
    private static String columnsOf(String db, String table) throws Exception {
        // The database name serves both as the connection path and as the table_schema filter.
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "drs", "drs");
        try {
            java.sql.PreparedStatement ps = c.prepareStatement("select column_name, column_type from information_schema.columns"
                    + " where table_schema = ? and table_name = ? order by ordinal_position");
            ps.setString(1, db);
            ps.setString(2, table);
            java.sql.ResultSet rs = ps.executeQuery();
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                // A comma goes only before the second and later columns, giving for example "xm
                // varchar(50),sfzh varchar(18)".
                b.append(b.length() > 0 ? "," : "").append(rs.getString(1).toLowerCase()).append(' ').append(rs.getString(2));
            }
            return b.toString();
        } finally {
            c.close();
        }
    }

    /** The data source password as the page sends it: AES with the default key and IV. */
    static String pagePassword(String plain) throws Exception {
        // Reads the private static DEFAULT_IV through reflection and passes it as the second
        // argument to AESEncrypt. ModifyPasswdDwrTest reuses this for login-page passwords.
        java.lang.reflect.Field iv = com.ralvalor.drs.util.AESUtil.class.getDeclaredField("DEFAULT_IV");
        iv.setAccessible(true);
        return com.ralvalor.drs.util.AESUtil.AESEncrypt(plain, (String) iv.get(null));
    }
}
