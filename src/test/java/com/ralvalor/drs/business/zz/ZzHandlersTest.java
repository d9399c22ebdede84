/*
 * Tests the business.zz handlers by registering each one as a type-4 outside table and calling it
 * through the server's JSON-RPC query and operate methods. seed runs once before any test. It
 * recreates the outside databases, fills their tables, writes the data-source, outside-table,
 * column, mapping and permission rows through ds and bind, and requires the server's cache clear
 * to answer true. The tests then call query, write or operate. They check effects on the outside
 * side by reading drs_ext_zz with ext or by asking the ZzStandIns servers what they received. The
 * static c and s are shared, so ds and bind work only after seed has opened them.
 */
package com.ralvalor.drs.business.zz;

import static com.ralvalor.drs.DrsTestServer.call;
import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.zz.ZzPicHubServer;
import stubs.zz.ZzStandIns;

/**
 * The Zhengzhou handlers (business.zz and sub-packages) as type-4 outside data objects, queried and written
 * through the JSON-RPC data interface as a third-party app. Outside services are the stand-ins of stubs.zz; the
 * outside database is drs_ext_zz (with hnjzpt for the user tables QbxxXdzlqs reads) on MariaDB in sql_mode=ORACLE.
 */
public class ZzHandlersTest {

    static final String APP = "zzTestApp";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"410100\"}");
    /**
     * bind appends the handler name, so an outside table's data object is a full class name such
     * as PKG + "jcbk.JcbkInvokeBusiness".
     */
    static final String PKG = "com.ralvalor.drs.business.zz.";
    static final String DB = "jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /**
     * The seeding, ext and the data sources DS-ZZ-DB and DS-ZZ-JW all use this URL, so every
     * session on the outside database runs with sql_mode=ORACLE.
     */
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_zz?useSSL=false&useUnicode=true&characterEncoding=utf8"
            + "&sessionVariables=sql_mode=ORACLE";
    /**
     * Base URL of the ZzStandIns HTTP service; the photo paths stored in t_gctp and several
     * data-source URLs are built from it.
     */
    static final String H = ZzStandIns.HTTP_URL;

    /**
     * Connection to the configuration database, opened in seed and closed in close; s is the
     * statement that seed, ds and bind write through.
     */
    static Connection c;
    static Statement s;

    @BeforeClass
    public static void seed() throws Exception {
        // Both services and the server are started before any configuration row is written.
        ZzStandIns.start();
        DrsTestServer.start();
        c = DriverManager.getConnection(DB, "drs", "drs");
        s = c.createStatement();
        // Dropping and recreating both outside databases means each run starts with empty tables
        // and a fresh sequence, so the keys counted in policeDatabaseWrites start again at 7.
        for (String db : new String[] {"drs_ext_zz", "hnjzpt"}) {
            s.execute("drop database if exists " + db);
            s.execute("create database " + db + " default character set utf8mb4");
        }
        // GC0003's tp1 names GC0009, the number the photo tests expect to fail. GXSYS_USERLIST row
        // 041003 has no jwsq, which drives the "no district" failure. SEQ_ZZ_QBSLRYCJ starts at 7
        // to give keys x00007 and x00008. t_rk holds the 18-digit form of the 15-digit number in
        // idCardRelations.
        String[] ext = {
            "create table t_gctp (gcxh varchar(20), hphm varchar(20), tplj varchar(100), tp1 varchar(4000))",
            "insert into t_gctp values ('GC0001', '豫A12345', '" + H + "/tp/', 'GC0001'), ('GC0002', '豫A12345', '" + H
                    + "/tp/', 'GC0002'), ('GC0003', '豫B67890', '" + H + "/tp/', 'GC0009')",
            "create table GXSYS_USERLIST (jh varchar(20), jwsq varchar(50))",
            "insert into GXSYS_USERLIST values ('041001', '中原区建设路警务室'), ('041002', '二七区大学路警务室'), ('041003', null)",
            "create table gxsys_sequence (tablename varchar(50), sectno varchar(20), groupno varchar(30), keyflag varchar(2), keytime varchar(20))",
            "create table WGGL_WGJWSDZB (wgdw varchar(20), jwsbm varchar(20))",
            "insert into WGGL_WGJWSDZB values ('410102010100', 'JWS001'), ('410103020100', 'JWS002')",
            "create table t_sqjw_jwsjbxx (jwsbm varchar(20), zbx varchar(20), zby varchar(20))",
            "insert into t_sqjw_jwsjbxx values ('JWS001', '113.6400', '34.7500'), ('JWS002', '113.6500', '34.7200')",
            "create table jwt_clytryxxb (ryid varchar(30), xm varchar(30), sfzh varchar(18), cph varchar(20))",
            "insert into jwt_clytryxxb values ('RY01', '张三', '410102198001011234', '豫A12345'), ('RY02', '李四', '410103198502022345', '豫A12345')",
            "create sequence SEQ_ZZ_QBSLRYCJ start with 7",
            "create table t_ds_slsjxx (xxbh varchar(30) primary key, cldw varchar(20), xxnr varchar(200))",
            "create table t_zdry_ypzlxx (ypzlbh varchar(30), yjxxbh varchar(30), qsbs varchar(2))",
            "insert into t_zdry_ypzlxx values ('ZL001', 'YJ001', '0'), ('ZL002', 'YJ002', '0')",
            "create table t_zdry_ypzlqsxx (yjxxbh varchar(30), qssj varchar(20), qsrsfzh varchar(18), qsrxm varchar(30), qsdw varchar(60),"
                    + " qsdwjgdm varchar(20), qszj varchar(80), ypzlbh varchar(30), qsrbh varchar(20), sbbs varchar(2), bzly varchar(200))",
            "create table t_department (code varchar(20), name varchar(60))",
            "insert into t_department values ('410102000000', '郑州市公安局中原分局')",
            "create table hnjzpt.t_user (id varchar(20), cardid varchar(18), realname varchar(30), name varchar(20))",
            "insert into hnjzpt.t_user values ('U01', '410102198001010012', '王警官', '041001')",
            "create table hnjzpt.t_post (userid varchar(20), deptid varchar(20))",
            "insert into hnjzpt.t_post values ('U01', '410102000000')",
            "create table jwt_kshc (hcid varchar(30), xm varchar(30), c_zp varchar(200))",
            "create table gxsys_sfhm_dzb (gmsfhm varchar(18), code varchar(20))",
            "insert into gxsys_sfhm_dzb values ('410102198001011234', '01')",
            "create table gxsys_value (param_id varchar(10), value varchar(10), name_id varchar(20))",
            "insert into gxsys_value values ('20', '2', 'N_LG'), ('21', '2', 'N_XX')",
            "create table t_rk (gmsfhm varchar(18), xm varchar(30))",
            "insert into t_rk values ('410102198001011234', '张三'), ('410103198502022347', '李四')",
            "create table t_zt (zjhm varchar(18))"};
        // The outside tables are created over an EXT connection so they run in its Oracle-mode
        // session. The connection is closed in finally even when a statement fails, and the hnjzpt
        // tables are reached by qualified name from it.
        Connection e = DriverManager.getConnection(EXT, "drs", "drs");
        try {
            for (String sql : ext) {
                e.createStatement().execute(sql);
            }
        } finally {
            e.close();
        }
        // SfzGlxx: its relation config in the configuration database, the checked sources, its fixed interface source
        s.execute("delete from t_zhcx_sfzglxx");
        s.execute("insert into t_zhcx_sfzglxx values ('LG', '旅馆住宿', 'sfzh', 'ZZ_LG', '0', '', '', 'N_LG', ''),"
                + " ('RK', '常住人口', 'zjhm', 'ZZ_RK', '1', 'OT_ZZ_SFZ_RK', 'gmsfhm', 'N_RK', 'gmsfhm'),"
                + " ('ZT', '在逃人员', 'zjhm', 'ZZ_ZT', '1', 'OT_ZZ_SFZ_ZT', 'zjhm', 'N_ZT', 'zjhm'),"
                + " ('WB', '网吧上网', 'sfzh', 'ZZ_WB', '0', '', '', 'N_WB', '')");
        s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-ZZ-%' or C_ID = 'DS-00000071'");
        s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DATASOURCE_TYPE, C_RES_DATA_TYPE) values"
                + " ('DS-00000071', 'zz 身份证关联', '" + H + "/sfzgl', 1, 0)");
        // Type 1 sources are service URLs; the user field carries a token or application name
        // where the service needs one. ZD-X's expired token and PIC-X's other-app are the failing
        // cases, and type 0 sources are JDBC URLs with credentials.
        ds("GFT", ZzStandIns.GFT_URL, "", "", 1);
        ds("JCBK", ZzStandIns.JCBK_URL, "", "", 1);
        ds("LHY", ZzStandIns.JGLHY_URL, "", "", 1);
        ds("BD", H + "/matrix/bdqjdc", "zz-token-001", "", 1);
        ds("ZD", H + "/matrix/zdry", "zz-token-001", "", 1);
        ds("ZD-X", H + "/matrix/zdry", "expired-token", "", 1);
        ds("RYHC", H + "/tlga/ryhc?sfzh=", "", "", 1);
        ds("GCZP", H + "/gczp?type=jpg", "", "", 1);
        ds("PIC", ZzStandIns.PICHUB_URL, ZzPicHubServer.APPLICATION, "U01", 1);
        ds("PIC-X", ZzStandIns.PICHUB_URL, "other-app", "U01", 1);
        ds("DB", EXT, "drs", "drs", 0);
        // GetJWSQ's own source, with a pool of 2 connections that waits 3 s for a free one
        ds("JW", EXT, "drs", "drs", 0);
        // replace keeps the pool row unique across runs. policeDatabaseLookups makes four JWSQ
        // calls against this two-connection pool, so a connection that is not returned would make
        // a later call wait.
        s.execute("replace into T_DBPOOL_PARAM values ('DS-ZZ-JW', 3000, 2, 1)");
        // These are plain inserts with fixed ids, so earlier runs' rows must be removed first.
        // 'OT_ZZ_%' covers every id bind creates and the two SFZ tables.
        s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID like 'OT_ZZ_%' or C_ID in ('DS-00000002..WGGL_WGJWSDZB', 'DS-00000058..T_SQJW_JWSJBXX')");
        s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID like 'OT_ZZ_%'");
        s.execute("delete from T_APP_TABLE_POWER where C_ID like 'ZZP-%'");
        // PGISServer finds its two lookup tables by these fixed outside-table ids
        s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                + " N_TIMEOUT, C_ENABLE) values ('DS-00000002..WGGL_WGJWSDZB', '网格警务室对照', 'DS-ZZ-DB', 'WGGL_WGJWSDZB', 0, '', 10, '1'),"
                + " ('DS-00000058..T_SQJW_JWSJBXX', '警务室基本信息', 'DS-ZZ-DB', 'T_SQJW_JWSJBXX', 0, '', 10, '1')");
        s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                + " N_TIMEOUT, C_ENABLE) values ('OT_ZZ_SFZ_RK', '常住人口', 'DS-ZZ-DB', 't_rk', 0, '', 10, '1'),"
                + " ('OT_ZZ_SFZ_ZT', '在逃人员', 'DS-ZZ-DB', 't_zt', 0, '', 10, '1')");
        bind("ZZ_SFZGL", "SfzGlxx", "", "DB", "sfzh,c_qqlb,c_zwmc,c_gltj,c_sjyid");
        // bind prefixes OT_ZZ_ to the local name, giving OT_ZZ_ZZ_SFZGL. The update must follow
        // the bind call that inserts that row.
        s.execute("update T_OUTSIDE_DATASTRUCT set C_CONDITION = 'code is not null' where C_ID = 'OT_ZZ_ZZ_SFZGL'");
        bind("ZZ_CITY", "GetCityList", "", "GFT", "id,csmc,citycode");
        bind("ZZ_SIMPLE", "GetResouceInfoSimple", "", "GFT", "id,content,q");
        bind("ZZ_COUNT", "GetResourceCount", "", "GFT", "id,name,tablename,count,q");
        bind("ZZ_DETAIL", "GetResourceInfoDetail", "", "GFT", "id,content,q");
        // Owner strings are passed through as given: comma lists for the jcbk and jglhy handlers,
        // and '#'-separated table, host, user and password for Clyt and Kshc. ZZ_KSHC_X differs
        // from ZZ_KSHC only in the wrong password.
        bind("ZZ_JCBK_VEH", "jcbk.JcbkInvokeBusiness", "01C21,XLH001,veh", "JCBK", "hphm,hpzl,clpp,bkzt");
        bind("ZZ_JCBK_BK", "jcbk.JcbkInvokeBusiness", "01W01,XLH001,bk", "JCBK", "bkxh,hphm,ywlx");
        bind("ZZ_JCBK_BAK", "jcbk.JcbkInvokeBusinessbak", "01C21,XLH001,veh", "JCBK", "hphm,hpzl,clpp,bkzt");
        bind("ZZ_LHY_VEH", "jglhy.JglhyBusiness", "02C01,CJSQ0001", "LHY", "hphm:1,hpzl,syr,zt");
        bind("ZZ_BDQJDC", "kshc.BdqjdcQueryWorkFlow", "", "BD", "c_hphm,SSJDC_JDCHPHM,SSJDC_PPXH,ASJBH,LADWMC");
        bind("ZZ_ZDRY", "kshc.ZdrybdQueryWorkFlow", "", "ZD", "c_sfzh,XM,ZDRYLB,GXDW");
        bind("ZZ_ZDRY_X", "kshc.ZdrybdQueryWorkFlow", "", "ZD-X", "c_sfzh,XM");
        bind("ZZ_RYHC", "tlga.RyHcBusiness", "", "RYHC", "sfzh,result");
        bind("ZZ_GCZP", "jcbk.QueryGcZpBusiness", "", "GCZP", "gcxh,gczp");
        bind("ZZ_GCTP", "GetGcZpBusiness", "", "DB", "gcxh,hphm,tplj,tp1");
        bind("ZZ_IMG_SHOW", "ImageShowHandler", "", "PIC", "key,imagestr");
        bind("ZZ_IMG_SHOW_X", "ImageShowHandler", "", "PIC-X", "key,imagestr");
        bind("ZZ_IMG_UP", "ImageUploadHandler", "", "PIC", "zp1,zp2");
        bind("ZZ_JWSQ", "GetJWSQ", "", "JW", "jh,ssxq");
        bind("ZZ_PK", "GetPK", "", "DB", "c_sectno=SECTNO,tablename,groupno");
        bind("ZZ_PGIS", "PGISServer", "", "DB", "zb,result");
        bind("ZZ_CLYT", "Clyt", "jwt_clytryxxb#127.0.0.1#jwt#Jwt@2012", "DB", "ryid,xm,sfzh,cph");
        bind("ZZ_QBSL", "QbxxSlrycj", "drs_ext_zz", "DB", "xxbh,cldw,xxnr");
        bind("ZZ_QBQS", "QbxxXdzlqs", "", "DB", "ypzlbh,yjxxbh,qsrbh,qssx,sbbs,bzly");
        bind("ZZ_KSHC", "Kshc", "jwt_kshc#127.0.0.1#" + ZzStandIns.FTP_USER + "#" + ZzStandIns.FTP_PASSWORD, "DB", "hcid,xm,c_zp");
        bind("ZZ_KSHC_X", "Kshc", "jwt_kshc#127.0.0.1#" + ZzStandIns.FTP_USER + "#wrong", "DB", "hcid,xm,c_zp");
        s.execute("replace into T_DRS_WS_ACCOUNT values ('" + APP + "', '127.0.0.1')");
        s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                + "', 'zz test', 1, 'com.test.zz', '1')");
        // Seeding fails unless the cache-clearing endpoint answers "true"; the body is element 1
        // of the array call returns.
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    @AfterClass
    public static void close() throws Exception {
        // Closing the connection also closes s; the services started in seed are left running.
        c.close();
    }

    /**
     * Inserts DS-ZZ-<id>. For type 0 (database) the DBMS type is 2; for any other type it is null.
     * For example, ds("JW", EXT, "drs", "drs", 0) gives DS-ZZ-JW with DBMS type 2 and source type
     * 0.
     */
    static void ds(String id, String url, String user, String pass, int type) throws Exception {
        s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                + " C_RES_DATA_TYPE) values ('DS-ZZ-" + id + "', 'zz " + id + "', '" + url + "', '" + user + "', '" + pass + "', "
                + (type == 0 ? "2" : "null") + ", " + type + ", 0)");
    }

    /**
     * Outside table OT_ZZ_&lt;local&gt; naming the handler (under business.zz) with its owner on data source DS-ZZ-&lt;ds&gt;;
     * columns "name", "name:cutType" or "local=outside"; the local table of the same fields, usable by the app.
     */
    static void bind(String local, String handler, String owner, String ds, String cols) throws Exception {
        String ot = "OT_ZZ_" + local;
        // Type 4 marks the data object as a handler class; the timeout is 10 and the table is
        // enabled.
        s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_OWNER,"
                + " N_TIMEOUT, C_ENABLE) values ('" + ot + "', '" + handler + "', 'DS-ZZ-" + ds + "', '" + PKG + handler + "', 4, '"
                + owner + "', 10, '1')");
        // Old local-table, column and mapping rows for this name are removed so a rerun does not
        // duplicate them.
        s.execute("delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = '" + local + "'");
        s.execute("insert into T_SYSDATA_STRUCT values ('" + local + "', '" + handler + "')");
        s.execute("delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + local + "'");
        s.execute("delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = '" + local + "'");
        s.execute("insert into T_APP_TABLE_POWER values ('ZZP-" + local + "', '" + local + "', '" + APP + "')");
        for (String col : cols.split(",")) {
            // Appending ":0" supplies the default cut type. "hphm:1" becomes ["hphm","1","0"] and
            // keeps 1, while "hpzl" becomes ["hpzl","0"].
            String[] nc = (col + ":0").split(":");
            // Appending "=name" makes a plain column map to itself. "c_sectno=SECTNO" becomes
            // ["c_sectno","SECTNO","c_sectno"], so local c_sectno maps to outside SECTNO, while
            // "gcxh" gives ["gcxh","gcxh"].
            String[] lo = (nc[0] + "=" + nc[0]).split("=");
            // The outside column takes the outside name lo[1]; the local column and the map row
            // below use lo[0] on the local side.
            s.execute("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE, N_CUT_TYPE) values ('" + ot
                    + "', '" + lo[1] + "', '" + lo[1] + "', 'varchar2', " + nc[1] + ")");
            s.execute("insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + local + "', '" + lo[0] + "', '" + lo[0]
                    + "', 'varchar2')");
            s.execute("insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values ('"
                    + local + "', '" + ot + "', '" + lo[0] + "', '" + lo[1] + "')");
        }
    }

    /** A query; the rows as "f=v,f=v;…", "#total" appended; a failure as "code:msg". */
    static String query(String table, String fields, String condition, int pageNo, int pageSize) throws Exception {
        // pageNo counts from 1 and the total counts all matching rows. For example, page 2 of size
        // 1 on the three cities gives "id=410102;#3".
        return rows(TypeFourBinding.rpc(APP, USER, "query", queryData(table, fields, condition, pageNo, pageSize)), true);
    }

    static String query(String table, String fields, String condition) throws Exception {
        // Default page: the first ten rows.
        return query(table, fields, condition, 1, 10);
    }

    /** One operation of a type (1 insert, 2 update) per row "f=v,…" into a table; returns "1" or "code:msg". */
    static String write(String table, int type, String condition, String... rows) throws Exception {
        return operated(operate(table, type, condition, rows));
    }

    /** As write; the JSON-RPC result. */
    static JSONObject operate(String table, int type, String condition, String... rows) throws Exception {
        // Each row becomes its own operation, with ids w0, w1 and so on, and all of them are sent
        // in one request marked as a transaction. Values must not contain commas, because rows are
        // split on them.
        JSONArray ops = new JSONArray();
        for (String row : rows) {
            JSONArray fvs = new JSONArray();
            for (String fv : row.split(",")) {
                // The limit of 2 keeps any '=' inside the value, such as base64 padding. An empty
                // value like "hphm=" gives the field hphm with value "".
                String[] kv = fv.split("=", 2);
                // The ordered JSONObject keeps field before value, and the other keys, in
                // insertion order when serialized.
                JSONObject o = new JSONObject(true);
                o.put("field", kv[0]);
                o.put("value", kv[1]);
                fvs.add(o);
            }
            JSONObject op = new JSONObject(true);
            op.put("operationId", "w" + ops.size());
            op.put("operationType", type);
            op.put("dataObjId", table);
            op.put("condition", condition);
            op.put("data", Collections.singletonList(Collections.singletonMap("fieldValues", fvs)));
            ops.add(op);
        }
        JSONObject d = new JSONObject(true);
        d.put("transaction", 1);
        d.put("operations", ops);
        return TypeFourBinding.rpc(APP, USER, "operate", d);
    }

    /**
     * Returns each row's columns joined by '|' and ended by ';', or "" when there are no rows.
     * StringBuilder writes a SQL NULL as "null", so "HC03|" means an empty string.
     */
    static String ext(String sql) throws Exception {
        Connection e = DriverManager.getConnection(EXT, "drs", "drs");
        try {
            ResultSet rs = e.createStatement().executeQuery(sql);
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    b.append(i == 1 ? "" : "|").append(rs.getString(i));
                }
                b.append(';');
            }
            return b.toString();
        } finally {
            e.close();
        }
    }

    static String b64(String s) {
        // MIME encoding wraps at 76 characters with a bare '\n'; the short test strings encode to
        // one line with no separator.
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void gftResourceService() throws Exception {
        assertEquals("id=410100,csmc=郑州市;id=410102,csmc=中原区;id=410103,csmc=二七区;#3", query("ZZ_CITY", "id,csmc", "citycode=410100"));
        // Page 2 of size 1 returns the second city while the total stays 3.
        assertEquals("id=410102;#3", query("ZZ_CITY", "id", "citycode=410100", 2, 1));
        // an unknown city code: the service answers with a fault
        assertFails(query("ZZ_CITY", "id", "citycode=419900"), "");
        // The conditions here are positional comma lists rather than SQL. The same search with
        // 410000 instead of 410100 totals 2.
        assertEquals("id=RK001,content=张三 410102198001011234 中原路1号;#1", query("ZZ_SIMPLE", "id,content", "T_RK,张,410100"));
        assertEquals("id=RK003;#2", query("ZZ_SIMPLE", "id", "T_RK,张,410000", 2, 1));
        assertFails(query("ZZ_SIMPLE", "id", "T_XX,张,410100"), "查无数据！");
        assertEquals("tablename=T_RK,count=2;tablename=T_LG,count=1;#2", query("ZZ_COUNT", "tablename,count", "410100,410102;410200,张"));
        assertEquals("id=LG001,content=张三 入住 中原宾馆 2024-01-02;#1", query("ZZ_DETAIL", "id,content", "T_LG,LG001,410100"));
        assertFails(query("ZZ_DETAIL", "id", "T_LG,LG001,999999"), "查无数据！");
    }

    @Test
    public void trafficControlQueryAndWrite() throws Exception {
        assertEquals("hpzl=02,clpp=大众;hpzl=01,clpp=解放;#2", query("ZZ_JCBK_VEH", "hpzl,clpp", "hphm='豫A12345'"));
        assertEquals("clpp=解放;#2", query("ZZ_JCBK_VEH", "clpp", "hphm='豫A12345'", 2, 1));
        // The bak handler, bound with the same owner, must give the same paged result.
        assertEquals("clpp=解放;#2", query("ZZ_JCBK_BAK", "clpp", "hphm='豫A12345'", 2, 1));
        assertFails(query("ZZ_JCBK_VEH", "hphm", "clpp='大众'"), "query business error:接口[01C21]不支持查询条件[clpp]");
        assertEquals("1", write("ZZ_JCBK_BK", 1, null, "bkxh=BK001,hphm=豫A12345,ywlx=1"));
        // the same record again is refused, then sent as a change (ywlx 2)
        assertEquals("1", write("ZZ_JCBK_BK", 1, null, "bkxh=BK001,hphm=豫A54321,ywlx=1"));
        // The traffic service's record for interface 01W01, keyed by bkxh, holds the second
        // write's plate with ywlx 2.
        assertEquals("{bkxh=BK001, hphm=豫A54321, ywlx=2}", ZzStandIns.traffic().written("01W01").get("BK001").toString());
        assertFails(write("ZZ_JCBK_BK", 1, null, "bkxh=BK002,hphm=,ywlx=1"), "ERROR_INVOKE_TRAFFIC必填项[hphm]为空");
        // 六合一: the plate is sent without its province and comes back with it
        assertEquals("hphm=豫A12345,syr=张三;hphm=豫A12345,syr=郑州运输公司;#2", query("ZZ_LHY_VEH", "hphm,syr", "hphm='豫A12345'"));
        assertFails(query("ZZ_LHY_VEH", "hphm", "syr='张三'"), "交管六合一接口返回错误消息：接口[02C01]不支持查询条件[syr]");
    }

    @Test
    public void dataCenterAndPersonCheck() throws Exception {
        assertEquals("SSJDC_PPXH=桑塔纳,LADWMC=郑州市公安局中原分局;SSJDC_PPXH=捷达,LADWMC=郑州市公安局二七分局;#2",
                query("ZZ_BDQJDC", "SSJDC_PPXH,LADWMC", "c_hphm='豫A12345'"));
        assertEquals("XM=张三,ZDRYLB=涉毒;XM=张三,ZDRYLB=在逃;#2", query("ZZ_ZDRY", "XM,ZDRYLB", "c_sfzh='410102198001011234'"));
        assertFails(query("ZZ_ZDRY_X", "XM", "c_sfzh='410102198001011234'"), "重点人员比对接口失败:重点人员比对失败");
        assertEquals("result={\"sfzh\":\"410103198502022345\",\"xm\":\"李四\",\"hczt\":\"在逃\"};#1",
                query("ZZ_RYHC", "result", "sfzh='410103198502022345'"));
        assertEquals("result={\"sfzh\":\"410102198001011235\",\"xm\":\"\",\"hczt\":\"无记录\"};#1",
                query("ZZ_RYHC", "result", "sfzh='410102198001011235'"));
        // The HTTP service logs each check; one failing query on a short id must add exactly three
        // entries.
        int before = ZzStandIns.http().checked().size();
        assertFails(query("ZZ_RYHC", "result", "sfzh='4101'"), "调用接口失败");
        assertEquals(before + 3, ZzStandIns.http().checked().size());
    }

    @Test
    public void photos() throws Exception {
        // The photo comes back base64-encoded in the same MIME form that b64 produces.
        assertEquals("gcxh=GC0002,gczp=" + b64("gc-photo-0002") + ";#1", query("ZZ_GCZP", "gcxh,gczp", "gcxh='GC0002'"));
        assertFails(query("ZZ_GCZP", "gczp", "gcxh='GC0009'"), "获取过车照片失败:http 请求照片异常");
        // the photo of the first row only
        assertEquals("gcxh=GC0001,tplj=" + H + "/tp/,tp1=" + b64("gc-photo-0001") + ";gcxh=GC0002,tplj=" + H + "/tp/,tp1=GC0002;#2",
                query("ZZ_GCTP", "gcxh,tplj,tp1", "hphm='豫A12345'"));
        assertFails(query("ZZ_GCTP", "tplj,tp1", "hphm='豫B67890'"), "获取过车照片失败:http 请求照片异常");
        assertEquals("imagestr=" + b64("pichub-k1") + ";#1", query("ZZ_IMG_SHOW", "imagestr", "key='k1'"));
        // the store refuses an unknown application: the remote exception ends the query
        assertFails(query("ZZ_IMG_SHOW_X", "imagestr", "key='k1'"), "");
        // the handler's keys come back as the message of the operation result
        JSONObject up = operate("ZZ_IMG_UP", 1, null, "zp1=" + b64("photo-a") + ",zp2=" + b64("photo-b"));
        assertEquals(1, up.getIntValue("code"));
        // The message holds the stored keys separated by commas, in field order zp1, zp2; the
        // photo store returns the uploaded bytes for each key.
        String[] keys = up.getString("msg").split(",");
        assertEquals("photo-a|photo-b", new String(ZzStandIns.picHub().image(keys[0]), StandardCharsets.UTF_8) + "|"
                + new String(ZzStandIns.picHub().image(keys[1]), StandardCharsets.UTF_8));
        assertFails(write("ZZ_IMG_UP", 1, null, "zp1=" + b64("photo-a") + ",zp2="), "upload img fail!");
    }

    @Test
    public void policeDatabaseLookups() throws Exception {
        assertEquals("jh=041001,ssxq=中原区建设路警务室;#1", query("ZZ_JWSQ", "jh,ssxq", "jh='041001'"));
        assertEquals("jh=041002,ssxq=二七区大学路警务室;#1", query("ZZ_JWSQ", "jh,ssxq", "jh='041002'"));
        assertFails(query("ZZ_JWSQ", "ssxq", "jh='041003'"), "没有查询到所属辖区！");
        // each call gives its connection back: more calls than the pool holds
        assertEquals("jh=041001,ssxq=中原区建设路警务室;#1", query("ZZ_JWSQ", "jh,ssxq", "jh='041001'"));
        // Two calls for the same table and group number 1 then 2. gxsys_sequence then keeps a
        // single row whose sectno is 2.
        assertEquals("c_sectno=J410100000000" + "00000000000000001;#1", query("ZZ_PK", "c_sectno", "tablename='GX_JZRKXX' and groupno='4101'"));
        assertEquals("c_sectno=J410100000000" + "00000000000000002;#1", query("ZZ_PK", "c_sectno", "tablename='GX_JZRKXX' and groupno='4101'"));
        assertEquals("GX_JZRKXX|2|J410100000000;", ext("select tablename, sectno, groupno from gxsys_sequence"));
        assertFails(query("ZZ_PK", "c_sectno", "tablename='GX_JZRKXX'"), "获得主键时须通过单位编码和表名");
        // 签到: the grid unit's last two digits become 00; within 2 km of its police office
        assertEquals("result=1|1|在警务室2公里内;#1", query("ZZ_PGIS", "result", "zb=113.6450#34.7480#410102010133"));
        // 410103020101 becomes 410103020100, which maps to JWS002 at 113.6500/34.7200. The point
        // is 0.001° of latitude away, about 0.1 km.
        assertEquals("result=1|1|在警务室2公里内;#1", query("ZZ_PGIS", "result", "zb=113.6500#34.7210#410103020101"));
        // 410102010133 maps to JWS001 at 113.6400/34.7500. This point is 0.06° east and 0.05°
        // north of it, about 5 km each way, so it is outside 2 km while the point above is about
        // 0.5 km away.
        assertFails(query("ZZ_PGIS", "result", "zb=113.7000#34.8000#410102010133"), "1|0|不在警务室2公里内");
        // 410199000001 becomes 410199000000, which has no row in WGGL_WGJWSDZB, so no police
        // office is found.
        assertFails(query("ZZ_PGIS", "result", "zb=113.6450#34.7480#410199000001"), "0|未关联到所属警务室信息");
    }

    @Test
    public void idCardRelations() throws Exception {
        // 旅馆 from the index; 常住人口 checked in its source, 在逃 not found there; 网吧 is not indexed
        assertEquals("c_qqlb=LG,c_zwmc=旅馆住宿,c_gltj=sfzh=410102198001011234,c_sjyid=ZZ_LG;"
                + "c_qqlb=RK,c_zwmc=常住人口,c_gltj=gmsfhm=410102198001011234,c_sjyid=OT_ZZ_SFZ_RK;#2",
                query("ZZ_SFZGL", "c_qqlb,c_zwmc,c_gltj,c_sjyid", "sfzh='410102198001011234'"));
        // not indexed, 15 digits: checked in the sources as 18 digits
        assertEquals("c_qqlb=RK,c_zwmc=常住人口,c_gltj=gmsfhm=410103850202234,c_sjyid=OT_ZZ_SFZ_RK;#1",
                query("ZZ_SFZGL", "c_qqlb,c_zwmc,c_gltj,c_sjyid", "sfzh='410103850202234'"));
        // An empty id is refused before any source is checked.
        assertFails(query("ZZ_SFZGL", "c_qqlb", "sfzh=''"), "身份证号查询条件不能为空");
    }

    @Test
    public void policeDatabaseWrites() throws Exception {
        assertEquals("xm=张三;xm=李四;#2", query("ZZ_CLYT", "xm", "cph='豫A12345'"));
        assertEquals("1", write("ZZ_CLYT", 1, null, "ryid=RY03,xm=王五,sfzh=410105199001011234,cph=豫A88888"));
        assertEquals("1", write("ZZ_CLYT", 2, "ryid='RY03'", "cph=豫A99999"));
        assertEquals("王五|豫A99999;", ext("select xm, cph from jwt_clytryxxb where ryid = 'RY03'"));
        // This sfzh is 22 characters against the column's 18; the test only checks that the result
        // code is 2.
        assertTrue(write("ZZ_CLYT", 1, null, "ryid=RY04,xm=赵六,sfzh=4101051990010112345678,cph=豫A88888").startsWith("2:"));
        // The month is taken when the test runs, because the generated keys embed the current
        // yyyyMM.
        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        assertEquals("1", write("ZZ_QBSL", 1, null, "xxbh=,cldw=410102000000,xxnr=发现可疑人员"));
        assertEquals("1", write("ZZ_QBSL", 1, null, "xxbh=,cldw=410103000000,xxnr=发现可疑车辆"));
        // Each key is the unit's first six digits, the month, "x" and the next value of
        // SEQ_ZZ_QBSLRYCJ, which seed starts at 7. For example, 410102 + month + x00007.
        assertEquals("410102" + month + "x00007|410102000000;410103" + month + "x00008|410103000000;",
                ext("select xxbh, cldw from t_ds_slsjxx order by xxbh"));
        // A four-digit unit code yields no key.
        assertFails(write("ZZ_QBSL", 1, null, "xxbh=,cldw=4101,xxnr=x"), "根据单位编号获取主键失败");
        // 签收 before the deadline (qsbs 1), after it (2), then again
        assertEquals("1", write("ZZ_QBQS", 2, "ypzlbh='ZL001'", "qsrbh=041001,qssx=29991231235959,yjxxbh=YJ001,ypzlbh=ZL001,sbbs=1,bzly=已签收"));
        assertEquals("1", write("ZZ_QBQS", 2, "ypzlbh='ZL002'", "qsrbh=041001,qssx=20200101000000,yjxxbh=YJ002,ypzlbh=ZL002,sbbs=1,bzly=逾期"));
        assertEquals("ZL001|1;ZL002|2;", ext("select ypzlbh, qsbs from t_zdry_ypzlxx order by ypzlbh"));
        // The signer's name and unit come from hnjzpt: login name 041001 maps to user U01, whose
        // post names department 410102000000 in t_department.
        assertEquals("YJ001|王警官|郑州市公安局中原分局|410102000000;YJ002|王警官|郑州市公安局中原分局|410102000000;",
                ext("select yjxxbh, qsrxm, qsdw, qsdwjgdm from t_zdry_ypzlqsxx order by yjxxbh"));
        // ZL001 is already signed, so a second signature is refused.
        assertFails(write("ZZ_QBQS", 2, "ypzlbh='ZL001'", "qsrbh=041001,qssx=29991231235959,yjxxbh=YJ001,ypzlbh=ZL001,sbbs=1,bzly=x"),
                "已签收，不能重复更新！");
        // 快速核查: the photo goes to the FTP store, its path into c_zp; with a refused login the record keeps no photo
        assertEquals("1", write("ZZ_KSHC", 1, null, "hcid=HC01,xm=张三,c_zp=" + b64("kshc-photo-1")));
        assertEquals("1", write("ZZ_KSHC", 1, null, "hcid=HC02,xm=李四,c_zp=" + b64("kshc-photo-2")));
        assertEquals("1", write("ZZ_KSHC_X", 1, null, "hcid=HC03,xm=王五,c_zp=" + b64("kshc-photo-3")));
        // Rows sort HC01, HC02, HC03; the first two were written with valid FTP credentials.
        String[] rows = ext("select hcid, c_zp from jwt_kshc order by hcid").split(";");
        for (int i = 0; i < 2; i++) {
            String path = rows[i].split("\\|")[1];
            // Each stored path must name a file on the FTP server whose bytes are the uploaded
            // photo.
            assertTrue(path, path.matches("JWT/\\d{8}/\\d{2}/KSHC\\d+\\.jpg"));
            assertEquals("kshc-photo-" + (i + 1), new String(Files.readAllBytes(ZzStandIns.ftp().file(path).toPath()), StandardCharsets.UTF_8));
        }
        // With the refused login the record is still inserted, but with an empty c_zp.
        assertEquals("HC03|", rows[2]);
    }
}
