/*
 * Creates a local table with one column through DWR and downloads the catalog of local tables and
 * that table's columns as .xls. It flattens each sheet into lines of |-joined cells so the rows
 * can be checked as text. After deleting the table, it clears the cookie store to show that the
 * export answers 401 without a login. It then puts the saved cookies back, so later calls still
 * run as admin.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/** 本地表导出(control.ExcelExportController): the local-table catalog and one table's columns as .xls. */
public class ExcelExportTest extends DwrTestBase {

    @Test
    public void localTablesAndColumnsExported() throws Exception {
        String t = uniq("DWR_XLS_");
        dwr("LocalTableDWR", "addTable", bean("name", t, "comment", "导出表"));
        dwr("LocalColumnDWR", "addColumns", Arrays.asList(
                bean("tableName", t, "fieldEnName", "XM", "fieldCnName", "姓名", "fieldType", "VARCHAR")));
        try {
            HSSFSheet tables = sheet("/admin/localTableExcel.do");
            // text() joins neighbouring cells with "|", so this finds the name and comment side by
            // side in one row.
            assertTrue(text(tables).contains(t + "|导出表"));
            assertTrue(text(tables).contains("资源表名|中文描述"));
            // The table name goes into a query parameter, so it is URL-encoded.
            HSSFSheet cols = sheet("/admin/localColumExcel.do?tableName=" + URLEncoder.encode(t, "UTF-8"));
            assertTrue(text(cols), text(cols).contains("XM|姓名|VARCHAR"));
        } finally {
            dwr("LocalTableDWR", "deleteTable", t);
        }
        // without a login the export is not given out
        java.net.CookieStore cookies = ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore();
        // The cookies are copied before removeAll, because the store is shared by every later
        // request of the session.
        java.util.List<java.net.HttpCookie> saved = new java.util.ArrayList<java.net.HttpCookie>(cookies.getCookies());
        cookies.removeAll();
        try {
            // http() returns the status as an Integer, which assertEquals compares with 401 as an
            // object.
            assertEquals(401, http("GET", "/admin/localTableExcel.do", null, null)[0]);
        } finally {
            for (java.net.HttpCookie c : saved) {
                cookies.add(new java.net.URI(com.ralvalor.drs.DrsTestServer.start()), c);
            }
        }
    }

    private static HSSFSheet sheet(String path) throws Exception {
        Object[] r = http("GET", path, null, null);
        assertEquals(200, r[0]);
        return new HSSFWorkbook(new ByteArrayInputStream((byte[]) r[1])).getSheetAt(0);
    }

    private static String text(HSSFSheet sheet) {
        StringBuilder s = new StringBuilder();
        for (Row row : sheet) {
            // getLastCellNum is one past the last cell index, and missing cells become empty
            // strings, so the columns stay aligned.
            for (int c = 0; c < row.getLastCellNum(); c++) {
                s.append(c > 0 ? "|" : "").append(row.getCell(c) == null ? "" : row.getCell(c).toString());
            }
            s.append('\n');
        }
        return s.toString();
    }
}
