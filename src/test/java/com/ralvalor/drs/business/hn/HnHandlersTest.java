package com.ralvalor.drs.business.hn;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hn.HnStandIns;

/**
 * The Hunan handlers (business.hn.jg, business.hn.jgj) as type-4 outside data objects, queried and written
 * through the JSON-RPC data interface as a third-party app. The jk service and the DataShare service are the
 * stand-ins of stubs/ (stubs.hn.HnStandIns) with their data sets (stubs/data/hn); ExecuteGpsInfo writes through a
 * procedure of the outside database drs_ext_hn. The program runs with the shipped config/hn/config.xml (no serial
 * number, so the first jk call applies for one) and DicConfig.xml; the serial number test rewrites config.xml.
 */
public class HnHandlersTest {

    static final String APP = "hnTestApp";
    static final String PKG = "com.ralvalor.drs.business.hn.";
    static final String DB = TypeFourBinding.DB;
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_hn?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final JSONObject USER = JSON.parseObject(
            "{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"430100\",\"sfzh\":\"430101199001011234\"}");
    /** DataShare serial numbers: a query service of the data set, and the violation report HnTrafficBusiness knows */
    static final String JGJ_QUERY = "0c5d7a3e-3f6b-4d8e-9a51-hn-vie-query";
    static final String JGJ_VIOLATION = "6b30a524-70fb-456e-aa90-4d56d6f1c350";

    static File configDir;
    static Statement s;

    @BeforeClass
    public static void seed() throws Exception {
        HnStandIns.start();
        DrsTestServer.start();
        configDir = new File(System.getProperty("appWorkPath"), "WEB-INF/classes/config/hn");
        Connection c = DriverManager.getConnection(DB, "drs", "drs");
        try {
            s = c.createStatement();
            s.execute("create database if not exists drs_ext_hn default character set utf8mb4");
            s.execute("drop table if exists drs_ext_hn.t_gps_info");
            s.execute("create table drs_ext_hn.t_gps_info (deviceid varchar(50), policeno varchar(20), lng varchar(20), lat varchar(20),"
                    + " velocity varchar(20), bearing varchar(20), status varchar(10), type varchar(2))");
            s.execute("drop procedure if exists drs_ext_hn.proc_gps_info");
            s.execute("create procedure drs_ext_hn.proc_gps_info(in p_deviceid varchar(50), in p_policeno varchar(20), in p_lng varchar(20),"
                    + " in p_lat varchar(20), in p_velocity varchar(20), in p_bearing varchar(20), in p_status varchar(10), in p_type varchar(2))"
                    + " begin if p_deviceid = 'null' then signal sqlstate '45000' set message_text = 'no device id'; end if;"
                    + " insert into t_gps_info values (p_deviceid, p_policeno, p_lng, p_lat, p_velocity, p_bearing, p_status, p_type); end");
            s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-HN-%'");
            s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                    + " C_RES_DATA_TYPE) values ('DS-HN-JK', 'hn jk', '" + HnStandIns.JK_URL + "', '', '', null, 1, 0),"
                    + " ('DS-HN-JGJ', 'hn datashare', '" + HnStandIns.DATASHARE_URL + "', 'drs_hn', 'Hn@2018', null, 1, 0),"
                    + " ('DS-HN-JGJ-X', 'hn datashare, old password', '" + HnStandIns.DATASHARE_URL + "', 'drs_hn', 'old', null, 1, 0),"
                    + " ('DS-HN-GPS', 'hn gps db', '" + EXT + "', 'drs', 'drs', 2, 0, 0)");
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID like 'OT_HN_%'");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID like 'OT_HN_%'");
            s.execute("delete from T_APP_TABLE_POWER where C_ID like 'HNP-%'");
            String tbk = "DS-HN-JK";
            bind("HN_TBK_VEH", "jg.TbkQuery", "01Q01,01Q03", tbk, "hphm,hpzl,syr,zt,ccdjrq:date");
            bind("HN_TBK_WS", "jg.TbkQueryWS", "04Q05", tbk, "wsbh,dsr,wfxw,cljg");
            bind("HN_TBK_JY", "jg.TbkQueryJY", "00Q05,00Q06,00Q08", tbk, "jh,xm,glbm,bmqc,csz");
            bind("HN_TBK_ACC", "jg.TbkQueryAccReason", "03Q02", tbk, "dmz,dmsm1");
            bind("HN_TBK_VIOL", "jg.TbkQueryillegalList", "00Q01", tbk, "hphm,hpzl,wfsj,wfxw,jllx");
            bind("HN_TBK_WFDM", "jg.TbkQueryillegalCodeSingle", "00Q07,00Q02", tbk, "wfxw,wfnr,fkje_dut,jllx");
            bind("HN_TBK_ADDR", "jg.TbkQueryAddress", "00Q10,00Q11,00Q12", tbk, "xzqh,dddm,ddms");
            bind("HN_DIC_ADDR", "jg.DicAddressQuery", "00Q10,00Q11,00Q12", tbk, "xzqh,dddm,ddms");
            bind("HN_DIC_COMMON", "jg.DicCommonQuery", "00Q10,00Q11", tbk, "xtlb,dmlb,dmz,dmsm1");
            bind("HN_DIC_ILLEGAL", "jg.DicillegalQuery", "00Q10,00Q11,00Q07,00Q02", tbk, "wfxw,wfnr,wfjfs");
            bind("HN_DIC_GET", "jg.DicGet", "00Q02", tbk, "wfxw,wfnr,wfjfs");
            bind("HN_ZHPT_VEH", "jg.ZhptQuery", "01C21", tbk, "hphm,hpzl,syr,zt");
            bind("HN_ZHPT_VIO", "jg.ZhptWrite", "04C56", tbk, "jdsbh,hphm,hpzl,wfsj,wfdd,wfxw");
            // ZhptWriteAcd finds its two tables by these names
            bind("T_SGXX", "jg.ZhptWriteAcd", "03C51", tbk, "sgbh,sgfssj,sgdd,ryx,rylen");
            bind("T_DSRXX", "jg.ZhptWriteAcd", "03C51", tbk, "xm,sfzmhm");
            bind("HN_JGJ_VIE", "jgj.HnTrafficBusiness", JGJ_QUERY, "DS-HN-JGJ", "hphm,hpzl,wfsj,wfdd,wfxw");
            bind("HN_JGJ_VIE_X", "jgj.HnTrafficBusiness", JGJ_QUERY, "DS-HN-JGJ-X", "hphm,wfsj");
            bind("HN_JGJ_VIO", "jgj.HnTrafficBusiness", JGJ_VIOLATION, "DS-HN-JGJ", "jdsbh,hphm,hpzl,wfsj,wfdd,wfxw");
            bind("HN_GPS", "jg.ExecuteGpsInfo", "gps", "DS-HN-GPS", "c_deviceid,c_policeno,c_longtitude,c_latitude,c_velocity,c_bearing,c_status");
            s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                    + "', 'hn test', 1, 'com.test.hn', '1')");
        } finally {
            c.close();
        }
        TypeFourBinding.clearCache();
    }

    /** The shipped config/hn/config.xml (no serial number) in the running program, with this department code. */
    static void writeConfig(String ywbmdm) throws Exception {
        String shipped = new String(Files.readAllBytes(new File("src/main/resources/config/hn/config.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "config.xml").toPath(),
                shipped.replace(">430100000000</ywbmdm>", ">" + ywbmdm + "</ywbmdm>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The type-4 binding of a handler: outside table OT_HN_&lt;local&gt; naming the class (under business.hn), its owner
     * and columns ("name" or "name:type") on a data source; the local table of the same fields in upper case, mapped
     * one to one, usable by the app.
     */
    static void bind(String local, String handler, String owner, String ds, String cols) throws Exception {
        bind("OT_HN_", "HNP-", local, handler, owner, ds, cols);
    }

    /** The same with the prefixes of the outside table id and of the app power id (another test class's own rows). */
    static void bind(String otPrefix, String powerPrefix, String local, String handler, String owner, String ds, String cols)
            throws Exception {
        TypeFourBinding.bind(s.getConnection(), local, otPrefix + local, handler, ds, PKG + handler, 4, owner, null, APP,
                powerPrefix + local, cols);
    }

    /** A query of a local table; the rows as "F=v,F=v;…" ("" for none), "#total" appended; a failure as "code:msg". */
    static String query(String table, String fields, String condition, int pageNo, int pageSize) throws Exception {
        return rows(rpc(APP, USER, "query", queryData(table, fields, condition, pageNo, pageSize)), true);
    }

    static String query(String table, String fields, String condition) throws Exception {
        return query(table, fields, condition, 1, 10);
    }

    /**
     * One insert per row, all in one operate call (one transaction); a row is "FIELD=value,…" into the table, or
     * "@TABLE FIELD=value,…" into another; returns "1" or "code:msg".
     */
    static String write(String table, String... rows) throws Exception {
        JSONArray ops = new JSONArray();
        for (String row : rows) {
            String t = table;
            if (row.startsWith("@")) {
                t = row.substring(1, row.indexOf(' '));
                row = row.substring(row.indexOf(' ') + 1);
            }
            JSONArray fvs = new JSONArray();
            for (String fv : row.split(",")) {
                String[] kv = fv.split("=", -1);
                fvs.add(JSON.parseObject("{\"field\":\"" + kv[0] + "\",\"value\":\"" + kv[1] + "\"}"));
            }
            JSONObject op = new JSONObject(true);
            op.put("operationId", "w" + ops.size());
            op.put("operationType", 1);
            op.put("dataObjId", t);
            op.put("data", Collections.singletonList(Collections.singletonMap("fieldValues", fvs)));
            ops.add(op);
        }
        JSONObject d = new JSONObject(true);
        d.put("transaction", 1);
        d.put("operations", ops);
        return operated(rpc(APP, USER, "operate", d));
    }

    @Test
    public void tbkVehicleListOrDetailWithPlateProvince() throws Exception {
        // hphm and hpzl alone ask the detail interface (01Q03) with the plate cut; else the list (01Q01); plates come back with 湘
        assertEquals("HPHM=湘A12345,ZT=A,CCDJRQ=2018-05-01 00:00:00;#1",
                query("HN_TBK_VEH", "HPHM,ZT,CCDJRQ", "HPHM='湘A12345' and HPZL='02'"));
        assertEquals("HPHM=湘A12345,SYR=张三,ZT=null;HPHM=湘B67890,SYR=李四,ZT=null;#2", query("HN_TBK_VEH", "HPHM,SYR,ZT", "HPZL='02'"));
        // a plate with no record: success with no rows
        assertEquals("#0", query("HN_TBK_VEH", "HPHM,ZT", "HPHM='湘B99999' and HPZL='02'"));
        // a reply whose code says failure
        assertFails(query("HN_TBK_VEH", "HPHM", "ZT='A'"), "远程调用返回失败:接口[01Q01]不支持查询条件[zt]");
    }

    @Test
    public void tbkLookupsFilteredLocally() throws Exception {
        // 文书: row1 of the reply
        assertEquals("WSBH=430100201800002,DSR=李四,CLJG=警告;#1", query("HN_TBK_WS", "WSBH,DSR,CLJG", "WSBH='430100201800002'"));
        // 警员: officer, then his department (by BMDM) and business (by JYBH)
        assertEquals("XM=王警官,BMQC=长沙市公安局交通警察支队一大队,CSZ=A;#1", query("HN_TBK_JY", "XM,BMQC,CSZ", "JH='430101'"));
        // accident reasons of 03/0913: a numeric dmz keeps codes starting with it, other text those whose name holds it
        assertEquals("DMZ=11,DMSM1=超速行驶;DMZ=12,DMSM1=酒后驾驶;#2", query("HN_TBK_ACC", "DMZ,DMSM1", "DMZ='1'"));
        assertEquals("DMZ=12;DMZ=21;#2", query("HN_TBK_ACC", "DMZ", "DMZ='驾驶'"));
        // violations of a plate given without the province; wfxw a#b as a,b; jllx keeps its records only
        assertEquals("WFSJ=2018-06-01 08:00:00,WFXW=1001,1002;WFSJ=2018-07-02 09:30:00,WFXW=13440;#2",
                query("HN_TBK_VIOL", "WFSJ,WFXW", "HPHM='A12345'"));
        assertEquals("WFSJ=2018-07-02 09:30:00;#1", query("HN_TBK_VIOL", "WFSJ", "HPHM='A12345' and JLLX='2'"));
        assertEquals("WFSJ=2018-06-01 08:00:00,WFXW=1001,1002;#1", query("HN_TBK_VIOL", "WFSJ,WFXW", "HPHM='A12345' and JLLX='1'"));
        // violation codes by text, then each code exactly; jllx 1 keeps fines up to 200
        assertEquals("WFXW=13440,FKJE_DUT=200;WFXW=10390,FKJE_DUT=100;#2",
                query("HN_TBK_WFDM", "WFXW,FKJE_DUT", "WFNR='机动车' and JLLX='1'"));
    }

    @Test
    public void addressAndDictionaryChains() throws Exception {
        // TbkQueryAddress: xzqh 430100 -> the codes under 4301 -> their places; DicAddressQuery: under 430
        assertEquals("DDDM=4301020001;DDDM=4301030001;#2", query("HN_TBK_ADDR", "DDDM", "XZQH='430100'"));
        assertEquals("DDDM=4301020001;DDDM=4301030001;DDDM=4302020001;#3", query("HN_DIC_ADDR", "DDDM", "XZQH='430100'"));
        // DicCommonQuery: 号牌种类 found by the service (00/1007), 使用性质 not: DicConfig's default 00/1003
        assertEquals("DMLB=1007,DMZ=01;DMLB=1007,DMZ=02;DMLB=1003,DMZ=A;DMLB=1003,DMZ=B;#4",
                query("HN_DIC_COMMON", "DMLB,DMZ", null));
        // DicillegalQuery: 违法大类 -> 04/0010 -> wfdl 1 -> its codes -> each code's detail
        assertEquals("WFXW=13440,WFJFS=6;WFXW=10390,WFJFS=3;#2", query("HN_DIC_ILLEGAL", "WFXW,WFJFS", null));
        // DicGet: one call per condition
        assertEquals("WFXW=16250,WFJFS=12;#1", query("HN_DIC_GET", "WFXW,WFJFS", "WFXW='16250'"));
    }

    @Test
    public void zhptQueryPagedLocally() throws Exception {
        assertEquals("HPHM=湘A12345,SYR=张三;HPHM=湘B67890,SYR=李四;#2", query("HN_ZHPT_VEH", "HPHM,SYR", "HPZL='02'"));
        // pages of one record: the second is the second record
        assertEquals("HPHM=湘B67890;#2", query("HN_ZHPT_VEH", "HPHM", "HPZL='02'", 2, 1));
        assertFails(query("HN_ZHPT_VEH", "HPHM", "SYR='张三'"), "接口返回错误信息：接口[01C21]不支持查询条件[syr]");
    }

    @Test
    public void zhptWriteViolation() throws Exception {
        int before = HnStandIns.jk().written("04C56").size();
        assertEquals("1", write("HN_ZHPT_VIO", "JDSBH=4301001234567,HPHM=湘A12345,HPZL=02,WFSJ=2024-01-02 08:00,WFDD=五一大道 100号,WFXW=13440"));
        List<Map<String, String>> w = HnStandIns.jk().written("04C56");
        assertEquals(before + 1, w.size());
        Map<String, String> rec = w.get(before);
        assertEquals("五一大道 100号|湘A12345|0", rec.get("wfdd") + "|" + rec.get("hphm") + "|" + rec.get("wsjyw"));
        assertFails(write("HN_ZHPT_VIO", "JDSBH=4301001234568,HPHM=湘A12345,HPZL=02,WFSJ=2024-01-02 09:00,WFDD=,WFXW=13440"),
                "必填项[wfdd]为空");
    }

    @Test
    public void accidentWriteAppliesForSerialFirst() throws Exception {
        try {
            // a department the service does not know: the serial number is refused, nothing is written
            writeConfig("430100000099");
            assertFails(write("T_SGXX", "SGBH=4301002024000001,SGFSSJ=2024-01-02 08:00,SGDD=五一大道,RYX=,RYLEN="),
                    "业务部门[430100000099 长沙市公安局交通警察支队]未登记");
            writeConfig("430100000000");
            int applied = HnStandIns.jk().applied();
            int before = HnStandIns.jk().written("03C51").size();
            assertEquals("1", write("T_SGXX", "SGBH=4301002024000002,SGFSSJ=2024-01-02 08:00,SGDD=五一大道,RYX=,RYLEN=",
                    "@T_DSRXX XM=张三,SFZMHM=430101199001011234", "@T_DSRXX XM=李四,SFZMHM=430101199202022345"));
            assertEquals(applied + 1, HnStandIns.jk().applied());
            List<String> serials = HnStandIns.jk().serials();
            String serial = serials.get(serials.size() - 1);
            String config = new String(Files.readAllBytes(new File(configDir, "config.xml").toPath()), StandardCharsets.UTF_8);
            assertTrue(config, config.contains("<xlh desc=\"接口序列号\">" + serial + "</xlh>"));
            Map<String, String> rec = HnStandIns.jk().written("03C51").get(before);
            assertEquals(serial, rec.get("jkxlh"));
            assertEquals("2|张三~~430101199001011234$$李四~~430101199202022345", rec.get("rylen") + "|" + rec.get("ryx"));
            // the serial number is kept: no second application
            assertFails(write("T_SGXX", "SGBH=4301002024000003,SGFSSJ=2024-01-02 09:00,SGDD=,RYX=,RYLEN="), "必填项[sgdd]为空");
            assertEquals(applied + 1, HnStandIns.jk().applied());
        } finally {
            writeConfig("430100000000");
        }
    }

    @Test
    public void trafficBureauQueryAndReport() throws Exception {
        assertEquals("WFSJ=2018-06-01 08:00:00,WFDD=五一大道;WFSJ=2018-07-02 09:30:00,WFDD=芙蓉中路;#2",
                query("HN_JGJ_VIE", "WFSJ,WFDD", "HPHM='湘A12345'"));
        assertFails(query("HN_JGJ_VIE_X", "WFSJ", "HPHM='湘A12345'"), "调用接口异常：用户名或密码错误");
        int before = HnStandIns.dataShare().written(JGJ_VIOLATION).size();
        assertEquals("1", write("HN_JGJ_VIO", "JDSBH=4301001234569,HPHM=湘A12345,HPZL=02,WFSJ=2024-01-02 08:00,WFDD=五一大道,WFXW=13440"));
        assertEquals("4301001234569|湘A12345", HnStandIns.dataShare().written(JGJ_VIOLATION).get(before).get("jdsbh") + "|"
                + HnStandIns.dataShare().written(JGJ_VIOLATION).get(before).get("hphm"));
        assertFails(write("HN_JGJ_VIO", "JDSBH=,HPHM=湘A12345,HPZL=02,WFSJ=2024-01-02 08:00,WFDD=五一大道,WFXW=13440"),
                "调用接口异常：录入出错：必填项[jdsbh]为空");
    }

    @Test
    public void gpsInfoThroughProcedure() throws Exception {
        // no status: an upload (type 2); status 1: going on line (type 1)
        assertEquals("1", write("HN_GPS",
                "C_DEVICEID=GPS001,C_POLICENO=430101,C_LONGTITUDE=112.98,C_LATITUDE=28.19,C_VELOCITY=30,C_BEARING=90,C_STATUS=",
                "C_DEVICEID=GPS002,C_POLICENO=430102,C_LONGTITUDE=112.99,C_LATITUDE=28.20,C_VELOCITY=0,C_BEARING=0,C_STATUS=1"));
        assertEquals("GPS001:430101:112.98:2 GPS002:430102:112.99:1", gps());
        assertFails(write("HN_GPS", "C_DEVICEID=,C_POLICENO=430103,C_LONGTITUDE=1,C_LATITUDE=1,C_VELOCITY=0,C_BEARING=0,C_STATUS=0"),
                "执行存储过程proc_gps_info出错，no device id");
    }

    static String gps() throws Exception {
        return TypeFourBinding.dbRows(EXT, "select deviceid, policeno, lng, type from t_gps_info order by deviceid");
    }
}
