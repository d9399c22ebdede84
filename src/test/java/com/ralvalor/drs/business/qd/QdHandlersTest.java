/*
 * Seeds the outside database drs_ext_qd with code, incident, case, venue and summary tables,
 * registers the DS-QD-* data sources, and binds each Qingdao handler class to a local table
 * through its own outside table before any test runs. The tests then run queries and operate calls
 * as qdTestApp and compare either the rows as strings or, for handlers that answer {return: text},
 * the parsed JSON. All tests share the static statements s (program database) and ext (outside
 * database), so each statistics test first empties the outside tables it fills. Two tests change a
 * binding row and restore it in a finally block.
 */
package com.ralvalor.drs.business.qd;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.TypeFourBinding;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.qd.QdStandIns;

/**
 * The Qingdao handlers (business.qd) as type-4 outside data objects, run through the JSON-RPC data interface
 * as a third-party app. The statistics handlers read and write the outside database drs_ext_qd (MariaDB with
 * sql_mode=ORACLE; Oracle's to_date is a function of that database, and standin.OracleDeleteAlias runs Oracle's DELETE
 * with a table alias), found through the local tables they name
 * (t_yb_asj_jq, jzzdb, …); the open platform, 华南资讯 and news services are the stand-ins of stubs.qd.
 */
public class QdHandlersTest {

    /**
     * App key registered in T_THIRD_PARTY_APP at the end of seed. Every rpc call is made as this
     * app.
     */
    static final String APP = "qdTestApp";
    /**
     * Package prefix joined to the relative class names in the type-4 bindings, for example PKG +
     * "JQCount".
     */
    static final String PKG = "com.ralvalor.drs.business.qd.";
    static final String DB = TypeFourBinding.DB;
    /**
     * Outside database URL. In seed the DS-QD-EXT row extends it with an Oracle sql_mode and the
     * statement interceptor.
     */
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_qd?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final JSONObject USER = JSON.parseObject(
            "{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"370200\",\"sfzh\":\"370202199001011234\"}");
    /**
     * Today's date minus 86400000 ms (24 hours), formatted as yyyy-MM-dd. A run on 2024-03-02
     * gives "2024-03-01". The daily-summary test dates its rows on this day.
     */
    static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
    /**
     * Lower-case count columns, shared by two bindings (QD_JQCOUNT, QD_SSYJ). The first test
     * upper-cases them to get the query fields.
     */
    static final String CRIME_COUNT_FIELDS = "qiangjie,qiangduo,daoqie,paqie,qbjq,sharen,guyishanghai,qiangjian,bangjia,zhapian,qbaj";

    /**
     * Statement on the program database. bind reuses its connection, so it must be set before any
     * bind call.
     */
    static Statement s;
    /**
     * Statement on drs_ext_qd. It is used for seeding and by rows(sql) to read back what the
     * handlers wrote.
     */
    static Statement ext;

    @BeforeClass
    public static void seed() throws Exception {
        QdStandIns.start();
        // The connection stays open for the whole class, behind the static statement s.
        Connection c = DriverManager.getConnection(DB, "drs", "drs");
        s = c.createStatement();
        // drs_ext_qd must exist before the next line connects to it, because EXT names that
        // database.
        s.execute("create database if not exists drs_ext_qd default character set utf8mb4");
        ext = DriverManager.getConnection(EXT, "drs", "drs").createStatement();
        // All nine outside tables are dropped and created again, so every run starts from the
        // schema below.
        for (String t : new String[] {"jzzdb", "yb_asj_jq", "yb_asj_aj", "sqjw_dw_sydwjbxx", "t_elxfhz", "t_sljqhz", "t_wlajhz",
            "t_xfjccshz", "t_xfjcwbphz"}) {
            ext.execute("drop table if exists " + t);
        }
        ext.execute("create table jzzdb (kind varchar(20), code varchar(20), detail varchar(100))");
        ext.execute("create table yb_asj_jq (departmentcode varchar(12), ab varchar(20), sljjsj datetime)");
        ext.execute("create table yb_asj_aj (departmentcode varchar(12), ab varchar(20), sljjsj datetime)");
        ext.execute("create table sqjw_dw_sydwjbxx (dwmc varchar(50), sssj varchar(12), ssfxj varchar(12), sspcs varchar(12),"
                + " sszrq varchar(12), sfjxcs char(1), dwlxdm varchar(3), xcjcrq datetime, zjjchgbz char(1))");
        ext.execute("create table t_elxfhz (id varchar(40), year varchar(4), month varchar(2), day varchar(2), org varchar(12),"
                + " fhnum int, bznum int)");
        ext.execute("create table t_sljqhz (id varchar(40), year varchar(4), month varchar(2), day varchar(2), org varchar(12),"
                + " qjnum int, qdnum int, dqnum int, pqnum int)");
        ext.execute("create table t_wlajhz (id varchar(40), year varchar(4), month varchar(2), day varchar(2), org varchar(12),"
                + " srnum int, gyshnum int, qjnum int, bjnum int, zpnum int)");
        ext.execute("create table t_xfjccshz (id varchar(40), orgsspcs varchar(12), csnum int, cswjcnum int, csczwtnum int)");
        ext.execute("create table t_xfjcwbphz (id varchar(40), orgsspcs varchar(12), wbpnum int, wbpwjcnum int, wbpczwtnum int)");
        // Oracle's to_date(text, format) for the formats the handlers use
        ext.execute("drop function if exists to_date");
        // Translates an Oracle format into str_to_date's. For example, "yyyy-mm-dd hh24:mi:ss" is
        // lowered, then yyyy, hh24, mi, mm, dd and ss are replaced in turn, which gives "%Y-%m-%d
        // %H:%i:%s".
        ext.execute("create function to_date(s varchar(64), f varchar(64)) returns datetime deterministic return str_to_date(s,"
                + " replace(replace(replace(replace(replace(replace(lower(f), 'yyyy', '%Y'), 'hh24', '%H'), 'mi', '%i'), 'mm', '%m'),"
                + " 'dd', '%d'), 'ss', '%s'))");
        // code table: 警情 (ASJ_JQ_01), 刑事案件 (B_ASJ_XSAB), units (06); two codes for 盗窃 and for 诈骗
        ext.execute("insert into jzzdb values ('ASJ_JQ_01','010100','抢劫'),('ASJ_JQ_01','010200','抢夺'),('ASJ_JQ_01','010300','盗窃'),"
                + "('ASJ_JQ_01','010310','入室盗窃'),('ASJ_JQ_01','010400','扒窃'),('ASJ_JQ_01','020100','放火'),('ASJ_JQ_01','020200','爆炸'),"
                + "('B_ASJ_XSAB','050001','故意杀人'),('B_ASJ_XSAB','050003','故意伤害'),('B_ASJ_XSAB','050004','强奸'),"
                + "('B_ASJ_XSAB','050007','绑架'),('B_ASJ_XSAB','050020','诈骗'),('B_ASJ_XSAB','050021','电信诈骗'),('06','370202000000','市南分局')");
        // Old DS-QD-* rows are deleted before the insert, so a rerun does not add them again.
        s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-QD-%'");
        String p = QdStandIns.PLATFORM_URL;
        s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                + " C_RES_DATA_TYPE) values ('DS-QD-EXT', 'qd db', '" + EXT + "&sessionVariables=sql_mode=ORACLE&statementInterceptors=standin.OracleDeleteAlias', 'drs', 'drs', 2, 0, 0),"
                + " ('DS-QD-TOKEN', 'qd token', '" + p + "/oauth/token', 'drs-qd', 'Qd@2019secret', null, 1, 0),"
                + " ('DS-QD-TOKEN-X', 'qd token, old secret', '" + p + "/oauth/token', 'drs-qd', 'old', null, 1, 0),"
                + " ('DS-QD-AM', 'qd am', '" + p + "/api/amMessage', '', '', null, 1, 0),"
                + " ('DS-QD-BQ', 'qd bq', '" + p + "/api/hqrybq', '', '', null, 1, 0),"
                + " ('DS-QD-ZP', 'qd zp', '" + p + "/api/hqryzp', '', '', null, 1, 0),"
                + " ('DS-QD-HYD', 'qd hyd', '" + p + "/api/ryhyd', '', '', null, 1, 0),"
                + " ('DS-QD-QWJS', 'qd qwjs', '" + p + "/api/qwjs', '', '', null, 1, 0),"
                + " ('DS-QD-HNZX', 'qd hnzx', '" + QdStandIns.HNZX_URL + "', '', '', null, 1, 0),"
                + " ('DS-QD-NEWS', 'qd news', '" + QdStandIns.NEWS_URL + "', '', '', null, 1, 0),"
                + " ('DS-QD-HTLX', 'qd htlx', '" + QdStandIns.HTLX_URL + "', '', '', null, 1, 0),"
                + " ('DS-QD-NEWS-X', 'qd news, wrong key', '" + QdStandIns.NEWS_URL + "', '', '', null, 1, 0)");
        // The outside tables, their columns and the table powers from an earlier run are cleared,
        // because bind adds rows and does not replace them.
        s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID like 'OT_QD_%'");
        s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID like 'OT_QD_%'");
        s.execute("delete from T_APP_TABLE_POWER where C_ID like 'QDP-%'");
        // the outside tables the statistics handlers look up by these local names
        for (String t : new String[] {"jzzdb", "t_yb_asj_jq", "t_yb_asj_aj", "t_sqjw_dw_sydwjbxx", "t_elxfhz", "t_sljqhz", "t_wlajhz",
            "t_xfjccshz", "t_xfjcwbphz"}) {
            // Type-0 outside tables name the database table to read. The regex drops only a
            // leading t_ before yb or sqjw: t_yb_asj_jq becomes yb_asj_jq and t_sqjw_dw_sydwjbxx
            // becomes sqjw_dw_sydwjbxx, while t_elxfhz stays t_elxfhz.
            bind(t, 0, "jzzdb".equals(t) ? "jzzdb" : t.replaceFirst("^t_(yb|sqjw)", "$1"), "DS-QD-EXT", "", "id");
        }
        String rangeFields = "startDate,endDate,departmentcode,";
        bind("QD_JQCOUNT", 4, PKG + "JQCount", "DS-QD-EXT", "", rangeFields + CRIME_COUNT_FIELDS);
        bind("QD_XFCOUNT", 4, PKG + "XFCount", "DS-QD-EXT", "", rangeFields
                + "fanghuo,baozha,qbjq,xiaofang_all,xiaofang_wjc,xiaofang_czwt,weibao_all,weibao_wjc,weibao_czwt");
        for (String job : new String[] {"Elxfhz", "Sljqhz", "Wlajhz", "ElxfhzQy", "SljqhzQy", "WlajhzQy", "Xfjccshz", "Xfjcwbphz"}) {
            // The local names are upper-cased job names, for example ElxfhzQy becomes
            // QD_JOB_ELXFHZQY. The columns c_year and c_month carry the month the Qy jobs need.
            bind("QD_JOB_" + job.toUpperCase(), 4, PKG + "jcgk.jrgz." + job, "DS-QD-EXT", "", "c_year,c_month");
        }
        bind("QD_AQJG", 4, PKG + "jcgk.jrgz.Aqjg", "DS-QD-EXT", "",
                "fanghuo,baozha,qbjq,xiaofang_all,xiaofang_wjc,xiaofang_czwt,weibao_all,weibao_wjc,weibao_czwt");
        bind("QD_SSYJ", 4, PKG + "jcgk.jrgz.Ssyj", "DS-QD-EXT", "", CRIME_COUNT_FIELDS);
        bind("QD_TOKEN", 4, PKG + "dataws.gaqd.Oauth", "DS-QD-TOKEN", "", "return");
        bind("QD_TOKEN_X", 4, PKG + "dataws.gaqd.Oauth", "DS-QD-TOKEN-X", "", "return");
        bind("QD_AMMESSAGE", 4, PKG + "dataws.gaqd.AmMessage", "DS-QD-AM", "", "return");
        bind("QD_HQRYBQ", 4, PKG + "dataws.gaqd.Hqrybq", "DS-QD-BQ", "", "return");
        bind("QD_HQRYZP", 4, PKG + "dataws.gaqd.Hqryzp", "DS-QD-ZP", "", "return");
        bind("QD_RYHYD", 4, PKG + "dataws.gaqd.Ryhyd", "DS-QD-HYD", "", "return");
        bind("QD_QWJS", 4, PKG + "dataws.gaqd.Qwjs", "DS-QD-QWJS", "", "return");
        bind("QD_TJXX", 4, PKG + "dataws.hnzx.TjxxQuery", "DS-QD-HNZX", "", "deptcode,rzzs,mjs");
        // gzrq:date uses the "name:type" form, so the outside column gets a type while the local
        // column is GZRQ.
        bind("QD_MJGZRZ", 4, PKG + "dataws.hnzx.MjgzrzOperate", "DS-QD-HNZX", "", "mjjh,mjxm,dwdm,gzrq:date,gznr");
        bind("QD_HTLX", 4, PKG + "dataws.htlx.HtlxAgents", "DS-QD-HTLX", "", "c_return");
        // GetNews tells the list from the detail by these local names
        bind("t_newslist", 4, PKG + "dataws.news.GetNews", "DS-QD-NEWS", "jwnews,7f3a9c21e4b8", "return");
        bind("t_newsdetail", 4, PKG + "dataws.news.GetNews", "DS-QD-NEWS", "jwnews,7f3a9c21e4b8", "return");
        // the list again, with a wrong appkey, on a data source of its own
        bind("t_newslist", "OT_QD_NEWS_X", 4, PKG + "dataws.news.GetNews", "DS-QD-NEWS-X", "jwnews,0000", "return");
        // The app is registered after the bindings. The cache is cleared last, so queries see
        // every row written in seed.
        s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                + "', 'qd test', 1, 'com.test.qd', '1')");
        TypeFourBinding.clearCache();
    }

    /**
     * An outside table OT_QD_&lt;local&gt; of a type naming its object (a table, or the handler class) on a data source,
     * with its columns ("name" or "name:type"); the local table of the same fields in upper case, mapped one to one,
     * usable by the app.
     */
    static void bind(String local, int type, String object, String ds, String owner, String cols) throws Exception {
        // The outside table id is derived from the local name, for example t_newslist becomes
        // OT_QD_T_NEWSLIST.
        bind(local, "OT_QD_" + local.toUpperCase(), type, object, ds, owner, cols);
    }

    /** The same for an outside table of another name; a second one of a local table adds to its mapping. */
    static void bind(String local, String ot, int type, String object, String ds, String owner, String cols) throws Exception {
        // The connection is borrowed from s, so seed must create s before the first bind.
        Connection c = s.getConnection();
        TypeFourBinding.outsideTable(c, ot, local, ds, object, type, owner, null, cols);
        // The local table and its power row are written only for the default outside table id. A
        // second outside table for the same local name adds only its own table and mapping.
        if (ot.equals("OT_QD_" + local.toUpperCase())) {
            TypeFourBinding.localTable(c, local, local, APP, "QDP-" + local, cols);
        }
        TypeFourBinding.map(c, local, ot, cols);
    }

    /** A query of a local table; the rows as "F=v,F=v;…" ("" for none); a failure as "code:msg". */
    static String query(String table, String fields, String condition) throws Exception {
        return query(table, fields, condition, null);
    }

    /** The same from one data source (null: any). */
    static String query(String table, String fields, String condition, String sourceId) throws Exception {
        // JSONObject(true) keeps insertion order, so an optional source selector comes before the
        // query fields.
        JSONObject d = new JSONObject(true);
        if (sourceId != null) {
            d.put("source", Collections.singletonMap("sourceId", sourceId));
        }
        // The query fields always ask for page 1 with 10 rows.
        d.putAll(queryData(table, fields, condition, 1, 10));
        // With false the result has no "#total" suffix: each row ends in ';', and no rows give "".
        return TypeFourBinding.rows(rpc(APP, USER, "query", d), false);
    }

    /** The one returned value of a handler that answers {return: text}, parsed as JSON ("" when there is none). */
    static JSONObject returned(String table, String condition) throws Exception {
        return returned(table, condition, null);
    }

    /**
     * Asks for the single RETURN column. When sourceId is non-null, only that data source is
     * queried.
     */
    static JSONObject returned(String table, String condition, String sourceId) throws Exception {
        String r = query(table, "RETURN", condition, sourceId);
        // The result is either empty or starts with RETURN=.
        assertTrue(r, r.isEmpty() || r.startsWith("RETURN="));
        // For "RETURN={\"a\":1};" the prefix and the trailing ';' are cut off, leaving {"a":1}. An
        // empty result gives null.
        return r.isEmpty() ? null : JSON.parseObject(r.substring("RETURN=".length(), r.length() - 1));
    }

    /**
     * Runs SQL on the outside database to read back what a handler wrote.
     */
    static String rows(String sql) throws Exception {
        ResultSet rs = ext.executeQuery(sql);
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            // Columns are joined by ',' and each row ends in ';'. A NULL column is written as
            // "null", so two rows of (a,b) give "a,b;a,b;".
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                b.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            b.append(';');
        }
        return b.toString();
    }

    @Test
    public void policeAndFireCountsByDateAndDepartment() throws Exception {
        // The three source tables are emptied first, because other tests in the class fill them
        // too.
        ext.execute("delete from yb_asj_jq");
        ext.execute("delete from yb_asj_aj");
        ext.execute("delete from sqjw_dw_sydwjbxx");
        // 市南 (370202…): two 盗窃 codes, one 扒窃, a 放火; one 抢劫 the day before; 市北 (370203…) one 抢劫; 0103, a part of
        // the 盗窃 code 010300 but no code itself, counts nowhere
        ext.execute("insert into yb_asj_jq values ('370202010000','0103','2024-03-01 07:00:00'),('370202010000','010300','2024-03-01 08:00:00'),('370202010000','010310','2024-03-01 09:00:00'),"
                + "('370202020000','010300','2024-03-01 23:00:00'),('370202010000','010400','2024-03-01 10:00:00'),"
                + "('370202010000','020100','2024-03-01 11:00:00'),('370202010000','010100','2024-02-29 22:00:00'),"
                + "('370203010000','010100','2024-03-01 12:00:00')");
        ext.execute("insert into yb_asj_aj values ('370202010000','050020','2024-03-01 08:00:00'),('370202010000','050021','2024-03-01 09:00:00'),"
                + "('370202010000','050003','2024-03-01 10:00:00'),('370203010000','050001','2024-03-01 10:00:00')");
        // venues: two places of 市南 (one never checked, one checked and failed), one maintenance unit (230) of 市南, one of 市北
        ext.execute("insert into sqjw_dw_sydwjbxx values ('A','3702','370202000000','370202010000','','Y','100',null,'0'),"
                + "('B','3702','370202000000','370202020000','','Y','100','2099-01-01','1'),"
                + "('C','3702','370202000000','370202010000','','N','231','2099-01-01','1'),"
                + "('D','3702','370203000000','370203010000','','Y','100',null,'0')");
        // A one-day range. The 抢劫 of 2024-02-29 22:00 falls outside it.
        String when = "startDate='2024-03-01 00:00:00' and endDate='2024-03-01 23:59:59'";
        // For 市南, DAOQIE=3 comes from 010300 twice (at two stations) plus 010310 once. The bare
        // 0103 is not counted. QBJQ 4 equals 盗窃 3 plus 扒窃 1, and QBAJ 3 equals 诈骗 2 plus 故意伤害 1.
        assertEquals("QIANGJIE=0,QIANGDUO=0,DAOQIE=3,PAQIE=1,QBJQ=4,SHAREN=0,GUYISHANGHAI=1,QIANGJIAN=0,BANGJIA=0,ZHAPIAN=2,QBAJ=3;",
                query("QD_JQCOUNT", CRIME_COUNT_FIELDS.toUpperCase(), when + " and departmentcode='370202000000'"));
        // the whole city (3702): 市北's 抢劫 and 杀人 count too
        assertEquals("QIANGJIE=1,DAOQIE=3,QBJQ=5,SHAREN=1,QBAJ=4;",
                query("QD_JQCOUNT", "QIANGJIE,DAOQIE,QBJQ,SHAREN,QBAJ", when + " and departmentcode='370200000000'"));
        // 放火 gives FANGHUO and QBJQ 1. XIAOFANG counts A and B: A is unchecked (WJC) and B has a
        // problem (CZWT). WEIBAO counts C, which was checked and has a problem.
        assertEquals("FANGHUO=1,BAOZHA=0,QBJQ=1,XIAOFANG_ALL=2,XIAOFANG_WJC=1,XIAOFANG_CZWT=1,WEIBAO_ALL=1,WEIBAO_WJC=0,WEIBAO_CZWT=1;",
                query("QD_XFCOUNT", "FANGHUO,BAOZHA,QBJQ,XIAOFANG_ALL,XIAOFANG_WJC,XIAOFANG_CZWT,WEIBAO_ALL,WEIBAO_WJC,WEIBAO_CZWT",
                        when + " and departmentcode='370202000000'"));
        // the code table missing: the query fails with the database's error
        s.execute("update T_OUTSIDE_DATASTRUCT set C_DATAOBJECT = 'jzzdb_x' where C_ID = 'OT_QD_JZZDB'");
        try {
            assertFails(query("QD_JQCOUNT", "QBJQ", when + " and departmentcode='370202000000'"), "jzzdb_x");
        } finally {
            // Restored in finally, so the other tests keep reading jzzdb even when the assertion
            // fails.
            s.execute("update T_OUTSIDE_DATASTRUCT set C_DATAOBJECT = 'jzzdb' where C_ID = 'OT_QD_JZZDB'");
        }
    }

    @Test
    public void dailySummariesThenTodaysViews() throws Exception {
        // Yesterday at 10:00, quoted as a SQL literal for the inserts below.
        String y = "'" + YESTERDAY + " 10:00:00'";
        ext.execute("delete from yb_asj_jq");
        ext.execute("delete from yb_asj_aj");
        ext.execute("delete from sqjw_dw_sydwjbxx");
        for (String t : new String[] {"t_elxfhz", "t_sljqhz", "t_wlajhz", "t_xfjccshz", "t_xfjcwbphz"}) {
            ext.execute("delete from " + t);
        }
        // The last row is dated 2024-03-01, so it is not counted as yesterday's.
        ext.execute("insert into yb_asj_jq values ('370202010000','010300'," + y + "),('370202010000','010310'," + y + "),"
                + "('370202010000','020100'," + y + "),('370202010000','020200'," + y + "),('370203010000','010100'," + y + "),"
                + "('370203010000','010100','2024-03-01 10:00:00')");
        ext.execute("insert into yb_asj_aj values ('370202010000','050020'," + y + "),('370202010000','050021'," + y + "),"
                + "('370203010000','050004'," + y + ")");
        ext.execute("insert into sqjw_dw_sydwjbxx values ('A','3702','370202000000','370202010000','','Y','100',null,'0'),"
                + "('B','3702','370202000000','370202010000','','Y','100','2099-01-01','1'),"
                + "('C','3702','370203000000','370203010000','','N','231',null,'1'),"
                + "('D','3702','370203000000','370203010000','','Y','100','2099-01-01','0')");
        for (String job : new String[] {"ELXFHZ", "SLJQHZ", "WLAJHZ", "XFJCCSHZ", "XFJCWBPHZ"}) {
            // Each job is run by querying its local table. It returns no rows and writes its
            // summary into drs_ext_qd.
            assertEquals(job, "", query("QD_JOB_" + job, "C_YEAR", null));
        }
        String[] ymd = YESTERDAY.split("-");
        String day = ymd[0] + "," + ymd[1] + "," + ymd[2] + ",";
        // a department with 警情 but none of fire gets zeros; a second run replaces the day's rows
        assertEquals("", query("QD_JOB_ELXFHZ", "C_YEAR", null));
        // 370202010000 has one 放火 and one 爆炸. 370203010000 has only a 抢劫, yet it still gets a row
        // of zeros.
        assertEquals(day + "370202010000,1,1;" + day + "370203010000,0,0;",
                rows("select year, month, day, org, fhnum, bznum from t_elxfhz order by org"));
        // two 盗窃 codes of one department add up
        assertEquals(day + "370202010000,0,0,2,0;" + day + "370203010000,1,0,0,0;",
                rows("select year, month, day, org, qjnum, qdnum, dqnum, pqnum from t_sljqhz order by org"));
        // 市南's two 诈骗 codes give zpnum 2. 市北's 强奸 (050004) is stored in the qjnum column.
        assertEquals("370202010000,0,0,0,0,2;370203010000,0,0,1,0,0;",
                rows("select org, srnum, gyshnum, qjnum, bjnum, zpnum from t_wlajhz order by org"));
        // Venues are grouped by police station. 370202010000 has A and B: 2 in all, A unchecked, B
        // with a problem. 370203010000 has D: checked and without a problem.
        assertEquals("370202010000,2,1,1;370203010000,1,0,0;", rows("select orgsspcs, csnum, cswjcnum, csczwtnum from t_xfjccshz order by 1"));
        // Only C, a unit with dwlxdm 231, lands in the maintenance summary. It counts as both
        // unchecked and with a problem.
        assertEquals("370203010000,1,1,1;", rows("select orgsspcs, wbpnum, wbpwjcnum, wbpczwtnum from t_xfjcwbphz order by 1"));
        // The JSON is left open, so the next lines can close it or first add an org field.
        String when = "{\"year\":\"" + ymd[0] + "\",\"month\":\"" + ymd[1] + "\",\"day\":\"" + ymd[2] + "\"";
        // These views read the summary tables just written. With no org, the whole city gives
        // QIANGJIE 1 (市北) and QBJQ 3 (盗窃 2 plus 抢劫 1).
        assertEquals("QIANGJIE=1,DAOQIE=2,QBJQ=3,QIANGJIAN=1,ZHAPIAN=2,QBAJ=3;",
                query("QD_SSYJ", "QIANGJIE,DAOQIE,QBJQ,QIANGJIAN,ZHAPIAN,QBAJ", when + "}"));
        assertEquals("QIANGJIE=0,DAOQIE=2,QBJQ=2,QBAJ=2;", query("QD_SSYJ", "QIANGJIE,DAOQIE,QBJQ,QBAJ", when + ",\"org\":\"370202000000\"}"));
        // 市南 has no maintenance row, so all WEIBAO values are 0.
        assertEquals("FANGHUO=1,BAOZHA=1,QBJQ=2,XIAOFANG_ALL=2,XIAOFANG_WJC=1,XIAOFANG_CZWT=1,WEIBAO_ALL=0,WEIBAO_WJC=0,WEIBAO_CZWT=0;",
                query("QD_AQJG", "FANGHUO,BAOZHA,QBJQ,XIAOFANG_ALL,XIAOFANG_WJC,XIAOFANG_CZWT,WEIBAO_ALL,WEIBAO_WJC,WEIBAO_CZWT",
                        when + ",\"org\":\"370202000000\"}"));
        // a summary table with no outside table: the view fails
        s.execute("update T_DATASOURCE_MAP set C_LOCAL_OBJECT_ID = 't_xfjccshz_x' where C_LOCAL_OBJECT_ID = 't_xfjccshz'");
        try {
            assertFails(query("QD_AQJG", "QBJQ", when + "}"), "未找到对应数据源（t_xfjccshz）");
        } finally {
            // Put back in finally, so later runs and tests find the mapping.
            s.execute("update T_DATASOURCE_MAP set C_LOCAL_OBJECT_ID = 't_xfjccshz' where C_LOCAL_OBJECT_ID = 't_xfjccshz_x'");
        }
    }

    @Test
    public void monthSummariesEveryDay() throws Exception {
        ext.execute("delete from yb_asj_jq");
        ext.execute("delete from yb_asj_aj");
        for (String t : new String[] {"t_elxfhz", "t_sljqhz", "t_wlajhz"}) {
            ext.execute("delete from " + t);
        }
        // February 2024 has 29 days, so the 爆炸 at 23:59:59 on the 29th counts for that month,
        // while the 抢劫 of March 1 does not.
        ext.execute("insert into yb_asj_jq values ('370202010000','010300','2024-02-01 08:00:00'),('370202010000','010310','2024-02-01 09:00:00'),"
                + "('370202010000','020200','2024-02-29 23:59:59'),('370202010000','010100','2024-03-01 00:00:00')");
        ext.execute("insert into yb_asj_aj values ('370203010000','050007','2024-02-15 12:00:00')");
        String feb = "c_year='2024' and c_month='02'";
        for (String job : new String[] {"ELXFHZQY", "SLJQHZQY", "WLAJHZQY"}) {
            assertEquals(job, "", query("QD_JOB_" + job, "C_YEAR", feb));
        }
        // Rows exist only for days 01 and 29, the days with incident rows. Day 01 has 盗窃 only, so
        // its fire columns are 0.
        assertEquals("01,0,0;29,0,1;", rows("select day, fhnum, bznum from t_elxfhz where year='2024' and month='02' order by day"));
        assertEquals("01,0,2;29,0,0;", rows("select day, qjnum, dqnum from t_sljqhz where year='2024' and month='02' order by day"));
        // The only case row, a 绑架 (050007) of 370203010000 on the 15th, gives one row with bjnum
        // 1.
        assertEquals("15,370203010000,1;", rows("select day, org, bjnum from t_wlajhz order by day"));
        // without year and month the job refuses, and so with a month that does not exist
        assertFails(query("QD_JOB_ELXFHZQY", "C_YEAR", "c_year='2024'"), "参数异常");
        // So does a month of 13.
        assertFails(query("QD_JOB_SLJQHZQY", "C_YEAR", "c_year='2024' and c_month='13'"), "参数异常");
    }

    @Test
    public void openPlatformTokenThenServices() throws Exception {
        int issued = QdStandIns.platform().issued();
        String token = returned("QD_TOKEN", null).getString("access_token");
        assertEquals(issued + 1, QdStandIns.platform().issued());
        // a refused client: no token comes back
        assertEquals(null, returned("QD_TOKEN_X", null));
        // The token goes into each service call's JSON condition as access_token.
        String t = "\"access_token\":\"" + token + "\"";
        JSONObject am = returned("QD_AMMESSAGE", "{" + t + ",\"querydate\":\"2024-03-01\",\"dwmc\":\"分局\"}");
        // A partial unit name 分局 matches two people, returned in this order.
        assertEquals("张伟,李娜", am.getJSONArray("data").getJSONObject(0).getString("xm") + ","
                + am.getJSONArray("data").getJSONObject(1).getString("xm"));
        // A given sfzh narrows the answer to one person.
        assertEquals(1, returned("QD_AMMESSAGE", "{" + t + ",\"querydate\":\"2024-03-01\",\"sfzh\":\"370203198505052345\"}")
                .getJSONArray("data").size());
        String who = ",\"target_card_id\":\"370202199001011234\"}";
        assertEquals("[\"重点关注\",\"前科人员\"]", returned("QD_HQRYBQ", "{" + t + who).getJSONObject("data").getString("tags"));
        assertTrue(returned("QD_HQRYZP", "{" + t + who).getJSONObject("data").getString("photo").startsWith("iVBORw0KGgo"));
        assertEquals(87, returned("QD_RYHYD", "{" + t + who).getJSONObject("data").getJSONObject("activity").getIntValue("hyd"));
        // An unknown card id is not a failure: the service's msg comes back inside the returned
        // JSON.
        assertEquals("未找到人员[370299000000000000]",
                returned("QD_HQRYBQ", "{" + t + ",\"target_card_id\":\"370299000000000000\"}").getString("msg"));
        // full-text search: page 2 of 1 row among the two 盗窃 警情
        JSONObject found = returned("QD_QWJS", "{" + t + ",\"q\":\"盗窃\",\"src\":\"jq\",\"pageNumber\":\"2\",\"pageSize\":\"1\"}");
        // With pageSize 1, page 2 holds the second of the two hits (numFound 2), D004.
        assertEquals("2:D004", found.getIntValue("numFound") + ":" + found.getJSONArray("docs").getJSONObject(0).getString("id"));
        // a token the platform did not hand out is refused: nothing comes back
        assertEquals(null, returned("QD_HQRYBQ", "{\"access_token\":\"forged\"" + who));
    }

    @Test
    public void hnzxStatisticsAndWorkLogWrite() throws Exception {
        // Before the write, 市南 has 2 logs from 1 officer.
        assertEquals("DEPTCODE=370202000000,RZZS=2,MJS=1;", query("QD_TJXX", "DEPTCODE,RZZS,MJS", "deptcode='370202000000'"));
        int before = QdStandIns.hnzx().logs().size();
        // The one-row form of write inserts. It returns "1" when the service accepts the row.
        assertEquals("1", write("MJJH=370202,MJXM=王强,DWDM=370202020000,GZRQ=2024-03-02 08:00:00,GZNR=夜间巡逻"));
        List<Map<String, String>> logs = QdStandIns.hnzx().logs();
        assertEquals(before + 1, logs.size());
        Map<String, String> log = logs.get(before);
        // The stored log has a SYSTEMID starting with YDJW. The update and delete below name the
        // log by this id.
        assertTrue(log.get("SYSTEMID"), log.get("SYSTEMID").startsWith("YDJW"));
        assertEquals("2024-03-02 08:00:00|夜间巡逻", log.get("GZRQ") + "|" + log.get("GZNR"));
        // the statistics count the new log and officer
        assertEquals("RZZS=3,MJS=2;", query("QD_TJXX", "RZZS,MJS", "deptcode='370202000000'"));
        // a department without logs: zeros; a malformed code: the service's FAIL
        assertEquals("RZZS=0,MJS=0;", query("QD_TJXX", "RZZS,MJS", "deptcode='370212000000'"));
        assertFails(query("QD_TJXX", "RZZS", "deptcode='37A2'"), "FAIL");
        // An empty GZNR is still sent, and the failure names the service's reply format.
        assertFails(write("MJJH=370202,MJXM=王强,DWDM=370202020000,GZRQ=2024-03-02 08:00:00,GZNR="), "接口返回XML格式不正确");
        // a '#' in the text stays in the value
        assertEquals("1", write("MJJH=370202,MJXM=王强,DWDM=370202020000,GZRQ=2024-03-03 08:00:00,GZNR=巡逻#2号线"));
        // The '#' log is the second new one, so it sits at index before + 1.
        assertEquals("巡逻#2号线", QdStandIns.hnzx().logs().get(before + 1).get("GZNR"));
        // update and delete name the log by its SYSTEMID
        String id = log.get("SYSTEMID");
        // The update sends only GZNR and picks the log by its SYSTEMID condition.
        assertEquals("1", write(2, "SYSTEMID='" + id + "'", "GZNR=白天巡逻"));
        assertEquals("白天巡逻", QdStandIns.hnzx().logs().stream().filter(l -> id.equals(l.get("SYSTEMID"))).findFirst().get().get("GZNR"));
        assertEquals("1", write(3, "SYSTEMID='" + id + "'", null));
        // After the delete, only the '#' log written above remains among the new ones.
        assertEquals(before + 1, QdStandIns.hnzx().logs().size());
        // the service takes one log a call: two rows are refused, not one of them stored
        assertFails(write(1, null, "MJJH=370202,MJXM=王强,DWDM=370202020000,GZRQ=2024-03-04 08:00:00,GZNR=甲;"
                + "MJJH=370202,MJXM=王强,DWDM=370202020000,GZRQ=2024-03-05 08:00:00,GZNR=乙"), "每次只能操作一条记录");
        // Neither of the two rows was stored.
        assertEquals(before + 1, QdStandIns.hnzx().logs().size());
    }

    /**
     * Inserts one row with no condition.
     */
    static String write(String row) throws Exception {
        return write(1, null, row);
    }

    /** One operation on QD_MJGZRZ: type 1 insert, 2 update, 3 delete; rows "F=v,…;…" (null: none). */
    static String write(int type, String condition, String row) throws Exception {
        JSONObject op = new JSONObject(true);
        op.put("operationId", "w1");
        op.put("operationType", type);
        op.put("dataObjId", "QD_MJGZRZ");
        op.put("condition", condition);
        // With a null row the data key is left out, as the delete call needs.
        if (row != null) {
            JSONArray data = new JSONArray();
            // Rows are split on ';' and fields on ',', so a value here cannot contain either
            // character.
            for (String r : row.split(";")) {
                JSONArray fvs = new JSONArray();
                for (String fv : r.split(",")) {
                    // The -1 limit keeps a trailing empty value: "GZNR=" gives ["GZNR", ""]
                    // instead of a single element.
                    String[] kv = fv.split("=", -1);
                    // Both the field name and the value are put into the JSON as strings.
                    fvs.add(JSON.parseObject("{\"field\":\"" + kv[0] + "\",\"value\":\"" + kv[1] + "\"}"));
                }
                data.add(Collections.singletonMap("fieldValues", fvs));
            }
            op.put("data", data);
        }
        JSONObject d = new JSONObject(true);
        d.put("transaction", 1);
        d.put("operations", Collections.singletonList(op));
        return operated(rpc(APP, USER, "operate", d));
    }

    @Test
    public void htlxSearchWithBase64QueryAndReply() throws Exception {
        // The condition is the Base64 of a UTF-8 XML query.
        String r = query("QD_HTLX", "C_RETURN", base64("<query><keyword>王强</keyword></query>"));
        assertTrue(r, r.startsWith("C_RETURN="));
        // The reply is Base64 too. The MIME decoder also accepts line breaks in it; the prefix and
        // the trailing ';' are cut before decoding.
        String xml = new String(Base64.getMimeDecoder().decode(r.substring("C_RETURN=".length(), r.length() - 1)), "UTF-8");
        // the person and the vehicle of 王强
        assertTrue(xml, xml.startsWith("<result><count>2</count>") && xml.contains("鲁B12345") && !xml.contains("李娜"));
        // no keyword: the service's fault (status 500) comes back as the error
        assertFails(query("QD_HTLX", "C_RETURN", base64("<query/>")), "Internal Server Error");
    }

    /**
     * Encodes the UTF-8 bytes with the basic Base64 alphabet and no line breaks.
     */
    static String base64(String xml) throws Exception {
        return Base64.getEncoder().encodeToString(xml.getBytes("UTF-8"));
    }

    @Test
    public void newsListAndDetail() throws Exception {
        // The DS-QD-NEWS source picks the list bound with the right key, because t_newslist also
        // reaches DS-QD-NEWS-X.
        JSONObject list = returned("t_newslist", "3", "DS-QD-NEWS");
        assertEquals(2, list.getIntValue("total"));
        // Newest first: N1002 comes before N1001.
        assertEquals("N1002,N1001", list.getJSONArray("list").getJSONObject(0).getString("newsid") + ","
                + list.getJSONArray("list").getJSONObject(1).getString("newsid"));
        // For the detail table, the condition is the news id itself.
        assertEquals("民警连续蹲守，抓获嫌疑人两名。", returned("t_newsdetail", "N1002").getJSONObject("news").getString("content"));
        // a wrong appkey: the service refuses (403)
        assertFails(query("t_newslist", "RETURN", "3", "DS-QD-NEWS-X"), "403");
    }
}
