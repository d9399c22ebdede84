package com.ralvalor.drs;

import static com.ralvalor.drs.DrsTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shared steps of the handler tests: a local table bound to an outside data object (an outside table naming a handler
 * class, type 4, or a table) through configuration rows written by JDBC, and the JSON-RPC data interface called as a
 * third-party app.
 * <p>
 * A column is given as "name" or "name:type" (type varchar2 unless given) or "name/LOCAL" (the local column; the name
 * in upper case unless given).
 */
public final class TypeFourBinding {

    /** The configuration database, as drs/drs. */
    public static final String DB = "jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8";

    private TypeFourBinding() {
    }

    /**
     * Outside table ot named name, of the given type, naming object on data source ds, with owner, condition (null:
     * none) and its columns; rows of that id written before are replaced.
     */
    public static void outsideTable(Connection c, String ot, String name, String ds, String object, int type, String owner,
            String condition, String cols) throws Exception {
        update(c, "delete from T_OUTSIDE_DATASTRUCT where C_ID = ?", ot);
        update(c, "delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = ?", ot);
        update(c, "insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                + " C_CONDITION, N_TIMEOUT, C_ENABLE) values (?, ?, ?, ?, ?, ?, ?, 10, '1')", ot, name, ds, object, type, owner, condition);
        for (String col : cols.split(",")) {
            String[] parts = column(col);
            update(c, "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE) values (?, ?, ?, ?)", ot, parts[0],
                    parts[0], parts[2]);
        }
    }

    /**
     * Local table local named name with its columns, usable by app through the app power row powerId; its columns and
     * mappings written before go.
     */
    public static void localTable(Connection c, String local, String name, String app, String powerId, String cols) throws Exception {
        update(c, "delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = ?", local);
        update(c, "delete from T_SYSDATA_STRUCT_COLUMN where C_BM = ?", local);
        update(c, "delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = ?", local);
        update(c, "delete from T_APP_TABLE_POWER where C_ID = ?", powerId);
        update(c, "insert into T_SYSDATA_STRUCT values (?, ?)", local, name);
        update(c, "insert into T_APP_TABLE_POWER values (?, ?, ?)", powerId, local, app);
        for (String col : cols.split(",")) {
            String[] parts = column(col);
            update(c, "insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values (?, ?, ?, ?)", local, parts[1], parts[0], parts[2]);
        }
    }

    /** Each column of outside table ot mapped to its local column of table local. */
    public static void map(Connection c, String local, String ot, String cols) throws Exception {
        for (String col : cols.split(",")) {
            String[] parts = column(col);
            update(c, "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN)"
                    + " values (?, ?, ?, ?)", local, ot, parts[1], parts[0]);
        }
    }

    /** Outside table, local table and mapping at once: a local table bound to one outside data object. */
    public static void bind(Connection c, String local, String ot, String name, String ds, String object, int type, String owner,
            String condition, String app, String powerId, String cols) throws Exception {
        outsideTable(c, ot, name, ds, object, type, owner, condition, cols);
        localTable(c, local, name, app, powerId, cols);
        map(c, local, ot, cols);
    }

    /** Runs the statements on the configuration database. */
    public static void jdbc(String... sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "drs", "drs"); Statement s = c.createStatement()) {
            for (String q : sql) {
                s.execute(q);
            }
        }
    }

    /** {outside name, local name, type} of a column spec. */
    private static String[] column(String spec) {
        String[] nt = (spec + ":varchar2").split(":");
        String[] nl = nt[0].split("/");
        return new String[] {nl[0], nl.length > 1 ? nl[1] : nl[0].toUpperCase(), nt[1]};
    }

    private static void update(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The rows the query gives on the database at url (as drs/drs): columns joined by ':', rows by ' '. */
    public static String dbRows(String url, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "drs", "drs"); ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    b.append(i == 1 ? "" : ":").append(rs.getString(i));
                }
                b.append(' ');
            }
            return b.toString().trim();
        }
    }

    /** Flushes the program's caches of configuration rows. */
    public static void clearCache() throws Exception {
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    /** A JSON-RPC call of method (query, operate) with data, as app with user; its result (HTTP 200 asserted). */
    public static JSONObject rpc(String app, JSONObject user, String method, JSONObject data) throws Exception {
        data.put("version", "20180523");
        data.put("sessionId", app);
        data.put("userInfo", user);
        JSONObject params = new JSONObject();
        params.put("data", data);
        params.put("sign", "");
        JSONObject req = new JSONObject(true);
        req.put("jsonrpc", "2.0");
        req.put("method", method);
        req.put("id", "t1");
        req.put("params", params);
        String[] r = call("POST", "/jsonrpc", req.toJSONString(), Collections.singletonMap("Content-Type", "application/json"));
        assertEquals(r[1], "200", r[0]);
        return JSON.parseObject(r[1]).getJSONObject("result");
    }

    /** The data of a query of table: fields, condition and page. */
    public static JSONObject queryData(String table, String fields, String condition, int pageNo, int pageSize) {
        JSONObject d = new JSONObject(true);
        d.put("dataObjId", table);
        d.put("fields", fields);
        d.put("condition", condition);
        d.put("page", JSON.parseObject("{\"pageNo\":" + pageNo + ",\"pageSize\":" + pageSize + "}"));
        return d;
    }

    /** A query's result as "F=v,F=v;…" ("" for none), with "#total" appended when total; a failure as "code:msg". */
    public static String rows(JSONObject r, boolean total) {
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
        if (total) {
            b.append('#').append(r.getJSONObject("page") == null ? "" : r.getJSONObject("page").getString("total"));
        }
        return b.toString();
    }

    /** An operate call's result: "1" or "code:msg". */
    public static String operated(JSONObject r) {
        return r.getIntValue("code") == 1 ? "1" : r.getIntValue("code") + ":" + r.getString("msg");
    }

    /** A failure (code 2) whose message holds text. */
    public static void assertFails(String result, String text) {
        assertTrue(result, result.startsWith("2:") && result.contains(text));
    }
}
