package com.ralvalor.drs.workflow;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import org.dom4j.Node;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.wf.WfStandIns;

/**
 * The program's own type-4 processing classes (the outside table's data object names the class) through the JSON-RPC data
 * interface as a third-party app: a stored procedure on MariaDB (drs_ext_wf4), the generic HTTP JSON interface, the
 * traffic request service (SM2/SM3), the PN broadcast (stand-ins of stubs.wf), GPS over UDP (a socket of this test),
 * DataWebservice queryE of another node (this program), the PGIS standard addresses nearest a point, and the class
 * name errors.
 */
public class DynamicClassWorkFlowTest {

    static final String APP = "wf4TestApp";
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_wf4?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u4\",\"userName\":\"测试四\",\"userDeptNo\":\"430100\","
            + "\"userDeptName\":\"长沙市公安局\",\"sfzh\":\"430102198001010044\"}");
    static final String PKG = "com.ralvalor.drs.";

    static DatagramSocket gps;

    @BeforeClass
    public static void seed() throws Exception {
        String base = DrsTestServer.start();
        WfStandIns.start();
        gps = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        gps.setSoTimeout(5000);
        String b = WfStandIns.BASE;
        jdbc("create database if not exists drs_ext_wf4 default character set utf8mb4",
                "drop table if exists drs_ext_wf4.t_wf4_log",
                "create table drs_ext_wf4.t_wf4_log (id varchar(20), num int)",
                "drop procedure if exists drs_ext_wf4.p_wf4_log",
                "create procedure drs_ext_wf4.p_wf4_log(in p_id varchar(20), in p_num int) insert into t_wf4_log values (p_id, p_num)",
                "drop table if exists drs_ext_wf4.t_pgis_bzdzxx",
                "create table drs_ext_wf4.t_pgis_bzdzxx (jzdzbm varchar(20), dzmc varchar(100), zbwzx varchar(20), zbwzy varchar(20))",
                "insert into drs_ext_wf4.t_pgis_bzdzxx values ('D1', '芙蓉路1号', '112.9800', '28.2000'), ('D2', '五一大道2号', '112.9700', '28.1950'),"
                        + " ('D3', '岳麓山3号', '112.9300', '28.1800'), ('D4', '无坐标4号', null, null), ('D5', '星沙5号', '113.0800', '28.2500')",
                "drop table if exists drs_ext_wf4.t_wf4_node",
                "create table drs_ext_wf4.t_wf4_node (id varchar(20) primary key, name varchar(50))",
                "insert into drs_ext_wf4.t_wf4_node values ('N1', '节点一'), ('N2', '节点二'), ('N3', '节点三')",
                "delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-WF4-%'",
                "insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                        + " C_RES_DATA_TYPE) values ('DS-WF4-DB', 'wf4 db', '" + EXT + "', 'drs', 'drs', 2, 0, 0),"
                        + " ('DS-WF4-PROC', 'wf4 procedures', '" + EXT + "', 'drs', 'drs', 2, 1, 0),"
                        + " ('DS-WF4-HTTP', 'common http', '" + b + "/common', '', '', null, 1, 0),"
                        + " ('DS-WF4-TMRI', 'traffic request service', '" + b + "/tmri', '', '', null, 1, 0),"
                        + " ('DS-WF4-PN', 'pn', '" + b + "/pn', '', '', null, 1, 0),"
                        + " ('DS-WF4-GPS', 'gps', '127.0.0.1:" + gps.getLocalPort() + "', '', '', null, 1, 0),"
                        + " ('DS-WF4-DWS', 'another node', '" + base + "/ws/wsrpcService?wsdl&userid=wf4Node&to=', '', '', null, 1, 0)",
                "replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                        + "', 'wf4 test', 1, 'com.test.wf4', '1')",
                "insert ignore into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS) values ('gprsserver', 'gprs server', 1)",
                "replace into T_DRS_WS_ACCOUNT values ('wf4Node', '127.0.0.1')");
        try (Connection c = DriverManager.getConnection(TypeFourBinding.DB, "drs", "drs")) {
            bind(c, "PROC", "business.callable.ExecuteCallable", "DS-WF4-PROC", "p_wf4_log", "p_id,p_num:number");
            bind(c, "HTTP", "workflow.business.CommonHttpInterFaceAdapter", "DS-WF4-HTTP", "", "id,name,age:number");
            bind(c, "TMRI", "workflow.business.traffice6in1.TrafficControl6in1ReqServiceAdapter", "DS-WF4-TMRI", "9C01,B0201",
                    "sfzmhm,xm,dabh,zjcx");
            bind(c, "PN", "business.pn.PushNewsOrNotice", "DS-WF4-PN", "", "title,content");
            bind(c, "GPS", "business.gps.GpsAgent", "DS-WF4-GPS", "", "gps_data");
            bind(c, "BZDZ", "business.jwtmap.BzdzxxLocation", "DS-WF4-DB", "", "jzdzbm,dzmc,zbwzx,zbwzy");
            bind(c, "FTP", "workflow.business.FtpAdapter", "DS-WF4-DB", "", "id");
            bind(c, "NONE", "business.NoSuchAdapter", "DS-WF4-DB", "", "id");
            bind(c, "NOTWF", "util.HelpFunction", "DS-WF4-DB", "", "id");
            // another node's table: the outside table read over queryE (tried first when named as the source), and the
            // database table the node itself answers from (first by priority)
            bind(c, "DWS:OT_WF4_DWS", "business.dws.InvokeDwsSer", "DS-WF4-DWS", "", "id,name");
            TypeFourBinding.outsideTable(c, "OT_WF4_DWS_DB", "node db", "DS-WF4-DB", "t_wf4_node", 0, "", null, "id,name");
            TypeFourBinding.map(c, "WF4_DWS", "OT_WF4_DWS_DB", "id,name");
            jdbc("update T_OUTSIDE_DATASTRUCT set N_PRIORITY = 2 where C_ID = 'OT_WF4_DWS'",
                    "update T_OUTSIDE_DATASTRUCT set N_PRIORITY = 1 where C_ID = 'OT_WF4_DWS_DB'",
                    "delete from T_APP_TABLE_POWER where C_ID = 'WF4P-DWS-G'",
                    "insert into T_APP_TABLE_POWER values ('WF4P-DWS-G', 'WF4_DWS', 'gprsserver')");
        }
        TypeFourBinding.clearCache();
    }

    /** Binds class (under com.ralvalor.drs.) to WF4_&lt;local&gt; through OT_WF4_&lt;local&gt; (or "local:id"), type 4. */
    static void bind(Connection c, String local, String cls, String ds, String owner, String cols) throws Exception {
        String t = "WF4_" + local.replaceAll(":.*", "");
        String ot = local.contains(":") ? local.substring(local.indexOf(':') + 1) : "OT_" + t;
        TypeFourBinding.bind(c, t, ot, cls, ds, PKG + cls, 4, owner, null, APP, "WF4P-" + t, cols);
    }

    static JSONObject queryResult(String table, String fields, String condition, int pageSize, String source) throws Exception {
        JSONObject d = queryData("WF4_" + table, fields, condition, 1, pageSize);
        if (source != null) {
            d.put("source", Collections.singletonMap("sourceId", source));
        }
        return rpc(APP, USER, "query", d);
    }

    static String query(String table, String fields, String condition) throws Exception {
        return rows(queryResult(table, fields, condition, 10, null), true);
    }

    /** One operate call on WF4_&lt;table&gt;: type 1 insert, 2 update, 3 delete, one row "F=v;F=v" (null: none). */
    static String write(String table, int type, String condition, String row) throws Exception {
        JSONObject op = new JSONObject(true).fluentPut("operationId", "w1").fluentPut("operationType", type)
                .fluentPut("dataObjId", "WF4_" + table).fluentPut("condition", condition);
        if (row != null) {
            JSONArray fvs = new JSONArray();
            for (String fv : row.split(";")) {
                String[] kv = fv.split("=", 2);
                fvs.add(new JSONObject(true).fluentPut("field", kv[0]).fluentPut("value", kv[1]));
            }
            op.put("data", Collections.singletonList(Collections.singletonMap("fieldValues", fvs)));
        }
        return operated(rpc(APP, USER, "operate", new JSONObject(true).fluentPut("transaction", 1)
                .fluentPut("operations", Collections.singletonList(op))));
    }

    static String logged() throws Exception {
        return TypeFourBinding.dbRows(EXT, "select id, num from t_wf4_log order by id");
    }

    @Test
    public void storedProcedureGetsConditionsAsNamedParameters() throws Exception {
        jdbc("delete from drs_ext_wf4.t_wf4_log");
        // the procedure runs with one parameter per condition, bound by name and the column's type; it gives no rows
        assertEquals("#0", query("PROC", "P_ID,P_NUM", "P_NUM=7 and P_ID='A1'"));
        assertEquals("A1:7", logged());
        // a value that is not of the column's type fails the call before it runs
        assertFails(query("PROC", "P_ID", "P_ID='A2' and P_NUM='seven'"), "调用存储过程错误");
        assertEquals("A1:7", logged());
    }

    @Test
    public void commonHttpInterfaceQueriesAndWrites() throws Exception {
        WfStandIns s = WfStandIns.start();
        // conditions go as "field=value&…", rows come back by the reply's column names, the total from the reply
        assertEquals("ID=H1,AGE=30;ID=H3,AGE=50;#2", query("HTTP", "ID,AGE", "NAME='张三'"));
        assertEquals("ID=H2,NAME=李四;#1", query("HTTP", "ID,NAME", "NAME='李四' and AGE=40"));
        assertFails(query("HTTP", "ID", "ZZ='1'"), "");
        // writes: insert, update and delete by condition; a refusal (state 0) gives its message
        assertEquals("1", write("HTTP", 1, null, "ID=H9;NAME=王五;AGE=60"));
        assertEquals("1", write("HTTP", 2, "ID='H9'", "AGE=61"));
        assertEquals("H1:张三:30 H2:李四:40 H3:张三:50 H9:王五:61", s.commonRows());
        assertEquals("1", write("HTTP", 3, "ID='H9'", null));
        assertFails(write("HTTP", 3, "ID='H9'", null), "接口返回状态为0，调用接口失败:没有符合条件[id=H9]的记录");
        assertEquals("H1:张三:30 H2:李四:40 H3:张三:50", s.commonRows());
    }

    @Test
    public void trafficRequestServiceSignsAndEncryptsTheConditions() throws Exception {
        WfStandIns s = WfStandIns.start();
        Node key = SysConfigInfo.getInstance().getDoc().selectSingleNode("/root/traffic_public_key");
        String before = key.getText();
        try {
            int calls = s.trafficCalls().size();
            assertEquals("SFZMHM=430102199001011234,XM=张三,DABH=430100012345,ZJCX=C1;#1",
                    query("TMRI", "SFZMHM,XM,DABH,ZJCX", "SFZMHM='430102199001011234'"));
            Map<String, String> call = s.trafficCalls().get(calls);
            assertEquals("{\"sfzmhm\":\"430102199001011234\"}", call.get("plain"));
            // the JSON-RPC user carries no unit name: dwmc goes as "null"
            assertEquals("9C01|B0201|430102198001010044|测试四|null|430100", call.get("jkxlh") + "|" + call.get("jkid") + "|"
                    + call.get("yhbz") + "|" + call.get("yhxm") + "|" + call.get("dwmc") + "|" + call.get("dwjgdm"));
            // B0201: a licence without dabh counts as none; no match is none too
            assertEquals("#0", query("TMRI", "XM", "SFZMHM='430102198502022345'"));
            assertEquals("#0", query("TMRI", "XM", "SFZMHM='000000000000000000'"));
            // without the service's public key the parameters cannot be read and the service refuses
            key.setText("");
            assertFails(query("TMRI", "XM", "SFZMHM='430102199001011234'"), "调用交管六合一请求服务接口失败！参数解密失败");
        } finally {
            key.setText(before);
        }
    }

    @Test
    public void pnBroadcastSendsTheFirstRow() throws Exception {
        WfStandIns s = WfStandIns.start();
        int before = s.broadcasts().size();
        assertEquals("1", write("PN", 1, null, "TITLE=停电通知;CONTENT=明日8时停电"));
        List<Map<String, String>> got = s.broadcasts();
        assertEquals("{title=停电通知, content=明日8时停电}", got.get(before).toString());
        // any reply other than "0" is an error with the reply's text
        assertFails(write("PN", 1, null, "TITLE=;CONTENT=无标题"), "调用 pn 接口出错，错误信息：1:广播内容缺少标题");
        assertEquals(before + 1, s.broadcasts().size());
    }

    @Test
    public void gpsAgentSendsTheDecodedFirstColumnAsDatagram() throws Exception {
        String text = "GPS,HN001,112.98,28.20";
        assertEquals("1", write("GPS", 1, null, "GPS_DATA=" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        gps.receive(p);
        assertEquals(text, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
        // a value that is not base64 sends nothing and is reported as an error
        assertFails(write("GPS", 1, null, "GPS_DATA=not base64!"), "发送UDP错误");
        gps.setSoTimeout(500);
        try {
            gps.receive(p);
            assertTrue("no datagram expected", false);
        } catch (SocketTimeoutException expected) {
            // nothing sent
        } finally {
            gps.setSoTimeout(5000);
        }
    }

    @Test
    public void dataWebserviceOfAnotherNodeAnswersThroughQueryE() throws Exception {
        // named as the source, the queryE outside table asks the node (this program), which answers from its first
        // outside table by priority: the database table
        JSONObject r = queryResult("DWS", "ID,NAME", "ID in ('N1','N3')", 10, "DS-WF4-DWS");
        assertEquals("ID=N1,NAME=节点一;ID=N3,NAME=节点三;#2", rows(r, true));
        assertEquals("DS-WF4-DWS", r.getJSONArray("data").getJSONObject(0).getString("sourceId"));
    }

    @Test
    public void standardAddressesNearestThePointFirst() throws Exception {
        // longitude and latitude as the first two parameters: the addresses with coordinates, nearest first, one page
        // (the coordinates must be among the fields)
        assertEquals("JZDZBM=D1,DZMC=芙蓉路1号;JZDZBM=D2,DZMC=五一大道2号;#4", rows(queryResult("BZDZ", "JZDZBM,DZMC,ZBWZX,ZBWZY",
                "ZBWZX='112.9790' and ZBWZY='28.1990'", 2, null), true).replaceAll(",ZBWZ[XY]=[0-9.]+", ""));
        // the second page goes on from the first
        assertEquals("JZDZBM=D3,DZMC=岳麓山3号;JZDZBM=D5,DZMC=星沙5号;#4", rows(rpc(APP, USER, "query", queryData("WF4_BZDZ",
                "JZDZBM,DZMC,ZBWZX,ZBWZY", "ZBWZX='112.9790' and ZBWZY='28.1990'", 2, 2)), true).replaceAll(",ZBWZ[XY]=[0-9.]+", ""));
    }

    @Test
    public void classNameErrorsAndTheNoOpFtpAdapter() throws Exception {
        assertFails(query("NONE", "ID", "ID='1'"), "未找到动态处理类【com.ralvalor.drs.business.NoSuchAdapter】");
        assertFails(query("NOTWF", "ID", "ID='1'"), "HelpFunction");
        // the FTP adapter does nothing: no rows, no error
        assertEquals("#0", query("FTP", "ID", "ID='1'"));
    }
}
