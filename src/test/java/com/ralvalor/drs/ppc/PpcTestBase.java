package com.ralvalor.drs.ppc;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.util.SpringContextUtil;

import standin.StandIns;

/**
 * Shared set-up of the PPC, SOD and PRS tests: the program and the stand-in servers started, JDBC to the
 * configuration database drs and the outside database drs_ext_ppc, the configuration rows of a local
 * table bound to an outside table, and the credential headers an app sends.
 */
public abstract class PpcTestBase {

    public static final String EXT_DB = "drs_ext_ppc";
    public static final String EXT_URL = "jdbc:mysql://127.0.0.1:3306/" + EXT_DB + "?useUnicode=true&characterEncoding=utf8";
    public static final String ORG = "000000";

    public static void startAll() throws Exception {
        StandIns.start();
        DrsTestServer.start();
        exec("drs", "CREATE DATABASE IF NOT EXISTS " + EXT_DB + " DEFAULT CHARACTER SET utf8mb4");
    }

    public static Connection db(String database) throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useUnicode=true&characterEncoding=utf8",
                "drs", "drs");
    }

    /** Runs one statement with parameters; returns the update count. */
    public static int exec(String database, String sql, Object... args) throws Exception {
        Connection c = db(database);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } finally {
            c.close();
        }
    }

    /** The first column of the first row, or null. */
    public static String one(String database, String sql, Object... args) throws Exception {
        Connection c = db(database);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** Creates drs_ext_ppc.&lt;table&gt;(id, name, city) afresh with the given rows {id, name, city}. */
    public static void outsideTable(String table, String[]... rows) throws Exception {
        Connection c = db(EXT_DB);
        try {
            Statement st = c.createStatement();
            st.execute("DROP TABLE IF EXISTS " + table);
            st.execute("CREATE TABLE " + table + " (id VARCHAR(32) PRIMARY KEY, name VARCHAR(64), city VARCHAR(64))");
            PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?,?,?)");
            for (String[] r : rows) {
                ps.setString(1, r[0]);
                ps.setString(2, r[1]);
                ps.setString(3, r[2]);
                ps.executeUpdate();
            }
        } finally {
            c.close();
        }
    }

    /** Removes the configuration rows of a local table, its outside object and its data source. */
    public static void unbind(String localTable, String dsId) throws Exception {
        exec("drs", "DELETE FROM T_DATASOURCE_MAP WHERE C_LOCAL_OBJECT_ID=?", localTable);
        exec("drs", "DELETE FROM T_OUTSIDE_DATASTRUCT_COLUMN WHERE C_OBJECT_ID=?", localTable);
        exec("drs", "DELETE FROM T_OUTSIDE_DATASTRUCT WHERE C_ID=?", localTable);
        exec("drs", "DELETE FROM T_SYSDATA_STRUCT_COLUMN WHERE C_BM=?", localTable);
        exec("drs", "DELETE FROM T_SYSDATA_STRUCT WHERE C_LOCAL_TABLENAME=?", localTable);
        exec("drs", "DELETE FROM T_DBPOOL_PARAM WHERE C_DSID=?", dsId);
        exec("drs", "DELETE FROM T_OUTSIDE_DATASOURCE WHERE C_ID=?", dsId);
    }

    /**
     * Configuration rows (as the console writes them) of local table localTable (columns id, name, city)
     * served by drs_ext_ppc.extTable through MySQL data source dsId; the outside object has the id of the
     * local table, as a SOD resource registration gives it.
     */
    public static void bind(String localTable, String dsId, String extTable) throws Exception {
        unbind(localTable, dsId);
        exec("drs", "INSERT INTO T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,C_DB_USER,C_DB_PASS,C_DBMS_TYPE,"
                + "C_DATASOURCE_TYPE,C_RES_DATA_TYPE) VALUES (?,?,?,?,?,2,0,0)", dsId, dsId, EXT_URL, "drs", "drs");
        exec("drs", "INSERT INTO T_DBPOOL_PARAM (C_DSID) VALUES (?)", dsId);
        exec("drs", "INSERT INTO T_SYSDATA_STRUCT VALUES (?,?)", localTable, localTable);
        exec("drs", "INSERT INTO T_OUTSIDE_DATASTRUCT (C_ID,C_DATASTRUCT_NAME,C_DATASOURCE_ID,C_DATAOBJECT,C_ENABLE,N_PAGE)"
                + " VALUES (?,?,?,?,'2345',1)", localTable, localTable, dsId, extTable);
        for (String col : new String[] {"id", "name", "city"}) {
            exec("drs", "INSERT INTO T_SYSDATA_STRUCT_COLUMN (C_BM,C_ZD,C_ZDM,C_LX) VALUES (?,?,?,'VARCHAR')", localTable, col, col);
            exec("drs", "INSERT INTO T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID,C_NAME,C_COMMENT,C_DATATYPE,C_SORT_COLUMN)"
                    + " VALUES (?,?,?,'VARCHAR','1,2')", localTable, col, col);
            exec("drs", "INSERT INTO T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID,C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_OUTSIDE_COLUMN)"
                    + " VALUES (?,?,?,?)", localTable, localTable, col, col);
        }
    }

    /** The SOD catalog rows of an enabled app granted the given resources (status 4, this node's region and network). */
    public static void catalog(String appId, String... resources) throws Exception {
        exec("drs", "DELETE FROM T_DRS_SOD_APP WHERE APP_ID=?", appId);
        exec("drs", "DELETE FROM T_DRS_SOD_APP_RES WHERE APP_ID=?", appId);
        exec("drs", "INSERT INTO T_DRS_SOD_APP (APP_ID,REGIONALISM_CODE,STATUS) VALUES (?,?,1)", appId, ORG);
        for (String res : resources) {
            exec("drs", "DELETE FROM T_DRS_SOD_RES WHERE RESOURCE_ID=?", res);
            exec("drs", "INSERT INTO T_DRS_SOD_RES (RESOURCE_ID,NETWORK_CODE,REGIONALISM_CODE,STATUS) VALUES (?,'1',?,4)", res, ORG);
            exec("drs", "INSERT INTO T_DRS_SOD_APP_RES (APP_RESOURCE_ID,APP_ID,APP_REGIONALISM_CODE,RESOURCE_ID,STATUS)"
                    + " VALUES (?,?,?,?,1)", appId + ":" + res, appId, ORG, res);
        }
    }

    /** The two credential headers of an app whose credential is valid from start to end (epoch ms). */
    public static Map<String, String> credentials(String appId, long start, long end) throws Exception {
        JSONObject app = JSON.parseObject("{\"credential\":{\"head\":{\"duration\":{}},\"load\":{\"appInfo\":{}}}}");
        JSONObject cred = app.getJSONObject("credential");
        cred.getJSONObject("head").getJSONObject("duration").put("startTime", String.valueOf(start));
        cred.getJSONObject("head").getJSONObject("duration").put("endTime", String.valueOf(end));
        JSONObject info = cred.getJSONObject("load").getJSONObject("appInfo");
        info.put("appId", appId);
        info.put("orgId", ORG);
        info.put("packageName", "com.example." + appId.replace('-', '.'));
        String user = "{\"credential\":{\"load\":{\"userInfo\":{\"jh\":\"000123\",\"xm\":\"张三\",\"orgId\":\"" + ORG
                + "\",\"sfzh\":\"110101199001010011\"}}}}";
        Map<String, String> h = new HashMap<String, String>();
        h.put("appCredential", URLEncoder.encode(app.toJSONString(), "UTF-8"));
        h.put("userCredential", URLEncoder.encode(user, "UTF-8"));
        h.put("Content-Type", "application/json;charset=UTF-8");
        return h;
    }

    /** Valid credentials of an app: from an hour ago to an hour from now. */
    public static Map<String, String> credentials(String appId) throws Exception {
        long now = System.currentTimeMillis();
        return credentials(appId, now - 3600000L, now + 3600000L);
    }

    /** A PPC query body on resource res with one condition (or none when key is null). */
    public static String query(String messageId, String res, String key, String value) {
        String cond = key == null ? "" : ",\"condition\":{\"logicalOperate\":\"and\",\"keyValueList\":[{\"key\":\"" + key
                + "\",\"relationOperator\":\"=\",\"value\":\"'" + value + "'\"}]}";
        return "{\"messageId\":\"" + messageId + "\",\"version\":\"1.0\",\"parameter\":{\"dataObjId\":\"" + res
                + "\",\"fields\":\"id,name,city\"" + cond + ",\"orderBy\":[{\"orderbyField\":\"id\",\"sort\":\"asc\"}],"
                + "\"page\":{\"pageNo\":1,\"pageSize\":10}}}";
    }

    /** An operate body: insert (id, name) then update the city of row updId, in one transaction. */
    public static String operate(String messageId, String res, String id, String name, String updId, String city) {
        return "{\"messageId\":\"" + messageId + "\",\"version\":\"1.0\",\"parameter\":{\"transaction\":1,\"operations\":["
                + "{\"operationId\":\"i\",\"operationType\":1,\"dataObjId\":\"" + res + "\",\"data\":[{\"fieldValues\":["
                + "{\"field\":\"id\",\"value\":\"" + id + "\"},{\"field\":\"name\",\"value\":\"" + name + "\"},"
                + "{\"field\":\"city\",\"value\":\"" + city + "\"}]}]},"
                + "{\"operationId\":\"u\",\"operationType\":2,\"dataObjId\":\"" + res + "\",\"condition\":{\"keyValueList\":"
                + "[{\"key\":\"id\",\"relationOperator\":\"=\",\"value\":\"'" + updId + "'\"}]},\"data\":[{\"fieldValues\":["
                + "{\"field\":\"city\",\"value\":\"" + city + "\"}]}]}]}}";
    }

    /** POSTs a body with headers to this program; returns the JSON answer. */
    public static JSONObject post(String path, String body, Map<String, String> headers) throws Exception {
        return postAt(DrsTestServer.start(), path, body, headers);
    }

    /** POSTs a body with headers to the program at base; returns the JSON answer. */
    public static JSONObject postAt(String base, String path, String body, Map<String, String> headers) throws Exception {
        String[] r = DrsTestServer.callAt(base, "POST", path, body, headers);
        if (!"200".equals(r[0])) {
            throw new AssertionError(path + " -> HTTP " + r[0] + ": " + r[1]);
        }
        return JSON.parseObject(r[1]);
    }

    /**
     * Runs a scheduled job the way the program's scheduler thread does: with the web application's class
     * loader as the context class loader (the current web application context is looked up by it).
     */
    public static void asScheduler(Runnable job) {
        Thread t = Thread.currentThread();
        ClassLoader before = t.getContextClassLoader();
        t.setContextClassLoader(SpringContextUtil.getApplicationContext().getClassLoader());
        try {
            job.run();
        } finally {
            t.setContextClassLoader(before);
        }
    }

    public static Map<String, String> json() {
        Map<String, String> h = new HashMap<String, String>();
        h.put("Content-Type", "application/json;charset=UTF-8");
        return h;
    }
}
