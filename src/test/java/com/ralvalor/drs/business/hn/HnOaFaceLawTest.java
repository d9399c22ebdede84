/*
 * Seeds a live test server so that the Hunan OA, face comparison, online law enforcement, Changde
 * and Tiancheng handlers can be called as type-4 outside objects, then checks their query and
 * write results against the stub services' state. The @BeforeClass method starts the stub services
 * and the server. It builds the drs_ext_hnoa unit tables and registers every data source. It then
 * deletes and rebinds each local object name and clears the server cache. The tests must run only
 * after all of that, because they query through HnHandlersTest's helpers and inspect the same stub
 * objects. Tests that write read the stub's document lists by positions taken before their own
 * writes.
 */
package com.ralvalor.drs.business.hn;

import static com.ralvalor.drs.DrsTestServer.call;
import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.business.hn.HnHandlersTest.query;
import static com.ralvalor.drs.business.hn.HnHandlersTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hn2.Hn2StandIns;

/**
 * The rest of the Hunan handlers as type-4 outside data objects: the police OA (business.hn.oa, the unit's
 * host chosen by DataInit from the tables of data source DS-00000001 in drs_ext_hnoa), face comparison, online law
 * enforcement, Changde and Tiancheng, through the JSON-RPC data interface (OA writes through iduByJson.do, which
 * carries the caller's IDU XML). The outside services are the stand-ins of stubs.hn2 with stubs/data/hn2. The binding
 * helpers are those of HnHandlersTest.
 */
public class HnOaFaceLawTest {

    /**
     * URL of data source DS-00000001, whose database gets the v_unit_info and t_unit tables built
     * in seed; it is registered with DBMS type 2 and data source type 0, unlike the web sources.
     */
    static final String OA_DB = "jdbc:mysql://127.0.0.1:3306/drs_ext_hnoa?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /**
     * Base of the OA web service URLs; each OA data source appends its own service name.
     */
    static final String OA = "http://127.0.0.1:18499/services/";
    /**
     * Short form of the stub base URL, shared by the AJSP, WLZF and WLZFNEW data sources.
     */
    static final String W = Hn2StandIns.WLZF_URL;
    /**
     * Every local object name passed to bind below, 26 in all, matching the bind calls one for
     * one; seed deletes the OT_H2_ structure, column and H2P- power rows of each, so a rerun
     * leaves no earlier rows under these ids.
     */
    static final String[] LOCALS = {"HN2_OA_MTG", "T_OA_DBGZ", "HN2_OA_FLOW", "HN2_OA_INFORM", "HN2_OA_STATE", "T_OA_NEXTSTATE",
        "HN2_OA_PROCESS", "HN2_OA_QSHB", "HN2_OA_AW", "HN2_OA_CW", "HN2_OA_ZLCD", "HN2_OA_FILE", "HN2_OA_FILEDL", "HN2_OA_DATUM",
        "HN2_RXBD_CX", "HN2_RXBD_TB", "HN2_RXBD_YB", "HN2_RXBD_DICT", "HN2_AJSP", "HN2_WLZF", "HN2_WLZF_SP", "HN2_WLZFNEW",
        "HN2_CDSSGL", "changde_login", "HN2_TC_RK", "HN2_TC_RK_X"};
    /**
     * Opened in seed and closed only in close, so the statement handed to HnHandlersTest stays
     * usable for the whole class.
     */
    static Connection c;

    @BeforeClass
    public static void seed() throws Exception {
        // The stub services start first, then the server, and the connection is opened after both.
        Hn2StandIns.start();
        DrsTestServer.start();
        // Uses HnHandlersTest's database URL with the drs account, so the registration tables
        // written here are the ones the server reads.
        c = DriverManager.getConnection(HnHandlersTest.DB, "drs", "drs");
        Statement s = c.createStatement();
        // Sets HnHandlersTest's shared statement to this connection's statement before any
        // HnHandlersTest.bind call below.
        HnHandlersTest.s = s;
        // utf8mb4 keeps the Chinese text of the seeded rows intact.
        s.execute("create database if not exists drs_ext_hnoa default character set utf8mb4");
        s.execute("drop table if exists drs_ext_hnoa.v_unit_info");
        // Unit hierarchy: 43 at the top (parent '0'), 4301 under 43, and 430102 under 4301; a unit
        // with no row here, such as 9999, fails with "无法获取上级单位ID".
        s.execute("create table drs_ext_hnoa.v_unit_info (OAUNIT_ID varchar(20), OASUP_UNIT_ID varchar(20), c_flag char(1))");
        s.execute("insert into drs_ext_hnoa.v_unit_info values ('43', '0', '1'), ('4301', '43', '1'), ('430102', '4301', '1')");
        s.execute("drop table if exists drs_ext_hnoa.t_unit");
        // Hosts exist only for units 43 and 4301, each on its own stub port; 430102 has no row, so
        // the tests expect its calls to reach its parent 4301's host.
        s.execute("create table drs_ext_hnoa.t_unit (unit_id varchar(20), ip varchar(40), c_flag char(1), c_flag1 char(1))");
        s.execute("insert into drs_ext_hnoa.t_unit values ('43', '127.0.0.1:" + Hn2StandIns.OA_PORT_43 + "', '1', '1'),"
                + " ('4301', '127.0.0.1:" + Hn2StandIns.OA_PORT_4301 + "', '1', '1')");
        // Removes this class's earlier data source rows (DS-HN2-* and DS-00000001) so that the
        // single insert below cannot collide with them.
        s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-HN2-%' or C_ID = 'DS-00000001'");
        // First VALUES tuple, in the column order of the insert: id, name, URL, user, password,
        // DBMS type, data source type and result data type.
        StringBuilder ds = new StringBuilder("('DS-00000001', 'oa unit db', '" + OA_DB + "', 'drs', 'drs', 2, 0, 0)");
        // Pairs of id suffix and URL; a source with several endpoints lists them comma-separated,
        // and each Changde URL carries after '#' the city name that the HN2_CDSSGL condition
        // selects with.
        String[][] web = {{"MTG", OA + "MtgService"}, {"FLOW", OA + "FlowService"}, {"INFORM", OA + "InformService"},
            {"STATE", OA + "StateService"}, {"PROCESS", OA + "ProcessService"}, {"QSHB", OA + "QshbService"}, {"AW", OA + "AwService"},
            {"CW", OA + "CwService"}, {"ZLCD", OA + "ZlcdService"}, {"FILE", OA + "FileService"}, {"RECO", Hn2StandIns.RECO_URL},
            {"AJSP", W + "/ajsp/"}, {"WLZF", W + "/wlzf/list," + W + "/wlzf/brief"}, {"WLZF-SP", W + "/wlzf/submit"},
            {"WLZFNEW", W + "/wlzfnew/user," + W + "/wlzfnew/daiban," + W + "/wlzfnew/submit," + W + "/wlzfnew/brief"},
            {"CD", Hn2StandIns.CHANGDE_URL + "/changde/businessCall.action#changde," + Hn2StandIns.CHANGDE_URL
                + "/shengting/businessCall.action#shengting"}, {"TC", Hn2StandIns.TC_URL}};
        // Each pair becomes one tuple: {"MTG", OA + "MtgService"} turns into ('DS-HN2-MTG', 'hn2
        // MTG', '<OA>MtgService', 'drs_hn', '', null, 1, 0).
        for (String[] d : web) {
            ds.append(", ('DS-HN2-").append(d[0]).append("', 'hn2 ").append(d[0]).append("', '").append(d[1]).append("', 'drs_hn', '', null, 1, 0)");
        }
        // Same Tiancheng URL but user 'nobody'; changdeAndTiancheng expects the service to refuse
        // this requester with "请求单位[nobody]未授权".
        ds.append(", ('DS-HN2-TC-X', 'hn2 tc other', '" + Hn2StandIns.TC_URL + "', 'nobody', '', null, 1, 0)");
        // All data sources go in one multi-row insert built from ds.
        s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                + " C_RES_DATA_TYPE) values " + ds);
        for (String l : LOCALS) {
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID = 'OT_H2_" + l + "'");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = 'OT_H2_" + l + "'");
            s.execute("delete from T_APP_TABLE_POWER where C_ID = 'H2P-" + l + "'");
        }
        // Process columns shared by the document objects QSHB, AW, CW and ZLCD, appended to their
        // own columns.
        String doc = ",c_processid,c_userid,stateid,statename,formrights,islaster,idea,yijian,fujian";
        // Each bind names the local object, the handler under business, an empty owner, the data
        // source and the comma-separated columns.
        bind("HN2_OA_MTG", "oa.Metting", "", "DS-HN2-MTG", "c_unitid,c_punitid,c_userid,c_hyid,pid,hyid,title,place,yiti");
        bind("T_OA_DBGZ", "oa.Flow", "", "DS-HN2-FLOW", "c_unitid,c_punitid,c_userid,processid,title");
        bind("HN2_OA_FLOW", "oa.Flow", "", "DS-HN2-FLOW", "c_unitid,c_punitid,c_userid,flowid,flowname");
        bind("HN2_OA_INFORM", "oa.Inform", "", "DS-HN2-INFORM", "c_unitid,c_punitid,c_userid,c_tzid,tzid,title,c_fj");
        bind("HN2_OA_STATE", "oa.State", "", "DS-HN2-STATE", "c_unitid,c_punitid,c_flowid,stateid,statename,formrights");
        // Shares oa.State with HN2_OA_STATE and adds c_stateid and c_processid, the two conditions
        // by which the tests ask for a next state.
        bind("T_OA_NEXTSTATE", "oa.State", "", "DS-HN2-STATE", "c_unitid,c_punitid,c_flowid,c_stateid,c_processid,stateid,statename");
        bind("HN2_OA_PROCESS", "oa.Process", "", "DS-HN2-PROCESS", "c_unitid,c_userid,c_processid,result");
        bind("HN2_OA_QSHB", "oa.Qshb", "", "DS-HN2-QSHB", "c_unitid,c_punitid,c_qshbid,c_title" + doc);
        bind("HN2_OA_AW", "oa.Aw", "", "DS-HN2-AW", "c_unitid,c_punitid,c_awid" + doc);
        bind("HN2_OA_CW", "oa.Cw", "", "DS-HN2-CW", "c_unitid,c_punitid,c_cwid" + doc);
        bind("HN2_OA_ZLCD", "oa.Zlcd", "", "DS-HN2-ZLCD", "c_unitid,c_punitid,c_pdid,opinion" + doc);
        // Upload, download and datum transmission all use DS-HN2-FILE, each with its own handler.
        bind("HN2_OA_FILE", "oa.FileLoad", "", "DS-HN2-FILE", "c_unitid,c_type,c_memoryname,c_filename,c_fileByteBuf");
        bind("HN2_OA_FILEDL", "oa.FileDownLoad", "", "DS-HN2-FILE", "c_unitid,c_punitid,c_flowid,formrights");
        bind("HN2_OA_DATUM", "oa.DatumTransmit", "", "DS-HN2-FILE", "c_unitid,c_title");
        bind("HN2_RXBD_CX", "jg.RxbdCx", "", "DS-HN2-RECO", "fsimi,sfzh,zwxm,csrq,hkszd,kmc,zp,taskid");
        bind("HN2_RXBD_TB", "jg.RxbdTb", "", "DS-HN2-RECO", "fsimi,sfzh,zwxm,csrq,hkszd,zp,ry,kb");
        bind("HN2_RXBD_YB", "jg.RxbdYbCx", "", "DS-HN2-RECO", "zt,taskid");
        bind("HN2_RXBD_DICT", "jg.Dict", "", "DS-HN2-RECO", "lx,dm,mc");
        bind("HN2_AJSP", "jg.AJSP_New", "", "DS-HN2-AJSP", "jh,ajlx,ajbh,anjianbianhao,xingming,wenshuid,wenshuleibie,renyuanbianhao,"
                + "anjianleixing,userid,pishineirong");
        bind("HN2_WLZF", "jg.Wlzf", "", "DS-HN2-WLZF", "sprjh,id,ajlx,ajbh,wfrxm,jzscsj,jyaq");
        // Same handler as HN2_WLZF but on the submit data source, so that approvals go to
        // /wlzf/submit while listings use list and brief.
        bind("HN2_WLZF_SP", "jg.Wlzf", "", "DS-HN2-WLZF-SP", "ajbh,wsid,wslb,rybh,spbz,sprjh,psyj,psrq,ajlx");
        bind("HN2_WLZFNEW", "jg.WlzfNew", "", "DS-HN2-WLZFNEW", "jinghao,userid,jiaose,anjianleixing,anjianbianhao,xingming,wenshuid,"
                + "jianyaoanqing,pishineirong");
        // Both Changde objects use one handler and one data source with two '#'-named URLs; they
        // differ only in their second column.
        bind("HN2_CDSSGL", "jg.ChangdeSsgl", "", "DS-HN2-CD", "result,sfzh");
        bind("changde_login", "jg.ChangdeSsgl", "", "DS-HN2-CD", "result,dlcs");
        bind("HN2_TC_RK", "cctc.CctcWs", "", "DS-HN2-TC", "sfzh,xm,csrq,zz");
        // The only object on DS-HN2-TC-X, used to see the refusal for requester 'nobody'.
        bind("HN2_TC_RK_X", "cctc.CctcWs", "", "DS-HN2-TC-X", "sfzh,xm");
        // replace into keeps the test app's row single and enabled across reruns.
        s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + HnHandlersTest.APP
                + "', 'hn test', 1, 'com.test.hn', '1')");
        // The server must drop its cached registrations to see the rows written above; call
        // returns the response body at index 1, expected to read "true".
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    /** HnHandlersTest's binding, with ids of this class (OT_H2_*, H2P-*). */
    static void bind(String local, String handler, String owner, String ds, String cols) throws Exception {
        // The prefixes OT_H2_ and H2P- are the ones the cleanup loop in seed deletes.
        HnHandlersTest.bind("OT_H2_", "H2P-", local, handler, owner, ds, cols);
    }

    @AfterClass
    public static void close() throws Exception {
        // Closes the connection whose statement HnHandlersTest was given; no stub or server is
        // stopped here.
        c.close();
    }

    /** An OA write as a caller of iduByJson.do: one insert row into the table, the given IDU XML carried along. */
    static String oaWrite(String table, String iduXml, String col, String value) throws Exception {
        // Builds an IDU request for user u1: transaction type 1, one main table, one insert row of
        // one column. Table, column and value are spliced into the JSON text as they are, so they
        // must hold no double quotes.
        JSONObject idu = JSON.parseObject("{\"version\":\"20140501\",\"userId\":\"u1\",\"transactionType\":1,\"table\":[{\"name\":\"" + table
                + "\",\"mainTable\":true,\"row\":[{\"type\":\"insert\",\"column\":[{\"name\":\"" + col + "\",\"value\":\"" + value + "\"}]}]}]}");
        // The caller's XML travels as a separate field beside the IDU rows; the OA handlers act on
        // it.
        idu.put("iduXml", iduXml);
        JSONObject r = JSON.parseObject(call("POST", "/businessReq/v1.0/iduByJson.do", idu.toJSONString(),
                Collections.singletonMap("Content-Type", "application/json;charset=UTF-8"))[1]);
        // State 0 reads as "ok"; anything else yields the server's errMsg, which tests match by
        // equality or substring.
        return r.getIntValue("state") == 0 ? "ok" : r.getString("errMsg");
    }

    @Test
    public void oaMeetingsInformsAndFlowsOfTheUnitsHost() throws Exception {
        // unit 430102's parent 4301 is served at its own host; unit 4301's parent 43 at the province's
        String u = "c_unitid='430102' and c_punitid='-1' and c_userid='u1'";
        // A query answer lists rows as COL=value pairs, ends each row with ';' and closes with '#'
        // and the row count, so two meetings end in "#2".
        assertEquals("HYID=CSM1,TITLE=长沙市局党委会,PID=u1;HYID=CSM2,TITLE=长沙市局交班会,PID=u1;#2", query("HN2_OA_MTG", "HYID,TITLE,PID", u));
        assertEquals("TITLE=省厅党委会,YITI=<root><yiti><ytid>1</ytid><ytmc>传达文件</ytmc></yiti><yiti><ytid>2</ytid><ytmc>研究工作</ytmc></yiti></root>;#1",
                query("HN2_OA_MTG", "TITLE,YITI", "c_unitid='4301' and c_punitid='-1' and c_userid='u1' and c_hyid='M1'"));
        // A meeting id the stub does not hold for u1 yields the service's refusal naming the
        // meeting and the user.
        assertFails(query("HN2_OA_MTG", "TITLE", u + " and c_hyid='CSM3'"), "会议[CSM3]不存在或用户[u1]无权查看");
        assertFails(query("HN2_OA_MTG", "TITLE", "c_unitid='9999' and c_punitid='-1' and c_userid='u1'"), "无法获取上级单位ID");

        assertEquals("TZID=T1,TITLE=省厅通知一;TZID=T2,TITLE=省厅通知二;#2", query("HN2_OA_INFORM", "TZID,TITLE", "c_unitid='43' and c_punitid='43' and c_userid='u1'"));
        assertEquals("C_FJ=<root><fujian><fjmc>a.doc</fjmc><fjid>F1</fjid></fujian></root>;#1",
                query("HN2_OA_INFORM", "C_FJ", "c_unitid='43' and c_punitid='43' and c_userid='u1' and c_tzid='T1'"));

        // flows open to the unit (first flow type only); the user's to-do list, one page
        assertEquals("FLOWID=FL1,FLOWNAME=请示汇报流程;#1", query("HN2_OA_FLOW", "FLOWID,FLOWNAME", "c_unitid='4301' and c_punitid='-1' and c_userid='u1'"));
        // The to-do list holds three processes: P1, P2 and P4.
        assertEquals("PROCESSID=P1,TITLE=关于购置设备的请示;PROCESSID=P2,TITLE=关于人员调整的请示;PROCESSID=P4,TITLE=春运安保指令;#3", query("T_OA_DBGZ", "PROCESSID,TITLE", u));
        // Without c_userid the handler refuses before any call, naming the two required
        // parameters.
        assertFails(query("T_OA_DBGZ", "TITLE", "c_unitid='430102' and c_punitid='-1'"), "请求参数c_unitid或c_userid为空");

        // first state of a flow; next by process; next by flow and state; none after the last
        String st = "c_unitid='43' and c_punitid='43' and c_flowid='FL1'";
        assertEquals("STATEID=S1,STATENAME=拟稿,FORMRIGHTS=title,hbnr;#1", query("HN2_OA_STATE", "STATEID,STATENAME,FORMRIGHTS", st));
        // Given a process, the next state is S3, which differs from the S2 that follows S1 when
        // asked by state.
        assertEquals("STATEID=S3,STATENAME=领导审批;#1", query("T_OA_NEXTSTATE", "STATEID,STATENAME", st + " and c_processid='P1'"));
        assertEquals("STATEID=S2;#1", query("T_OA_NEXTSTATE", "STATEID", st + " and c_stateid='S1'"));
        assertFails(query("T_OA_NEXTSTATE", "STATEID", st + " and c_stateid='S3'"), "没有可流转的节点");

        // lock: free process, then locked by another user
        assertEquals("RESULT=true;#1", query("HN2_OA_PROCESS", "RESULT", "c_unitid='43' and c_userid='u1' and c_processid='P1'"));
        // Reads the stub's process record to confirm that the lock was taken by u1.
        assertEquals("u1", Hn2StandIns.oa("43").process("P1").getString("lockedby"));
        // The "unit#parent" form sends the call to 4301's host, where the test expects the lock of
        // P2 to fail.
        assertFails(query("HN2_OA_PROCESS", "RESULT", "c_unitid='430102#-1' and c_userid='u1' and c_processid='P2'"), "流程枷锁接口返回错误");

        // the two stub handlers: FileDownLoad reads the translated condition, which nothing set before it (fails);
        // DatumTransmit returns nothing
        assertTrue(query("HN2_OA_FILEDL", "FORMRIGHTS", "c_unitid='43' and c_punitid='43' and c_flowid='FL1'").startsWith("2:"));
        // "#0" is the answer form for no rows.
        assertEquals("#0", query("HN2_OA_DATUM", "C_TITLE", "c_unitid='43'"));
    }

    @Test
    public void oaDocumentsHandledAndWritten() throws Exception {
        String q = "c_unitid='43' and c_punitid='43' and c_userid='u1'";
        assertEquals("STATEID=S2,STATENAME=科室审核,FORMRIGHTS=idea,ISLASTER=0,IDEA=同意,"
                + "YIJIAN=<root><yijian><unitid>4301</unitid><deptid>D1</deptid><idea>同意</idea></yijian></root>;#1",
                query("HN2_OA_QSHB", "STATEID,STATENAME,FORMRIGHTS,ISLASTER,IDEA,YIJIAN", q + " and c_processid='P1' and c_qshbid='Q1'"));
        // An unknown document id gives an error naming it rather than an empty answer.
        assertFails(query("HN2_OA_QSHB", "IDEA", q + " and c_processid='P1' and c_qshbid='Q9'"), "文稿[Q9]不存在");
        assertEquals("STATEID=C1,FUJIAN=<root></root>;#1", query("HN2_OA_CW", "STATEID,FUJIAN", q + " and c_processid='P3' and c_cwid='CW1'"));
        assertEquals("STATEID=S1;#1", query("HN2_OA_AW", "STATEID", q + " and c_processid='P5' and c_awid='AW1'"));
        // c_pdid names the document
        assertEquals("STATEID=Z1,OPINION=已部署,已落实,ISLASTER=0;#1", query("HN2_OA_ZLCD", "STATEID,OPINION,ISLASTER",
                "c_unitid='4301' and c_punitid='-1' and c_userid='u1' and c_processid='P4' and c_pdid='PD1'"));

        // writes carry the caller's XML; the document goes as an escaped XML string
        int before = Hn2StandIns.oa("43").docs("qshb").size();
        // The &amp; in the XML must arrive as a plain '&' in the stored title, and c_userids u2
        // must become the process's to-do.
        assertEquals("ok", oaWrite("HN2_OA_QSHB", "<root><Method>newNext</Method><unitid>43</unitid><c_flowid>FL1</c_flowid><c_userid>u1</c_userid>"
                + "<c_unitid>43</c_unitid><c_title>关于&amp;购置车辆的请示</c_title><c_hbnr>购置2台</c_hbnr><c_deptid>D1</c_deptid>"
                + "<c_stateid>S2</c_stateid><c_userids>u2</c_userids></root>", "C_TITLE", "x"));
        JSONObject doc = Hn2StandIns.oa("43").docs("qshb").getJSONObject(before);
        // One string joins title, content, the new process's state and its to-do, so a single
        // assertion checks all four.
        assertEquals("关于&购置车辆的请示|购置2台|S2|u2", doc.getString("title") + "|" + doc.getString("hbnr") + "|"
                + Hn2StandIns.oa("43").process(doc.getString("processid")).getString("stateid") + "|"
                + Hn2StandIns.oa("43").process(doc.getString("processid")).getString("todo"));
        assertEquals("ok", oaWrite("HN2_OA_AW", "<root><Method>next</Method><unitid>43</unitid><c_awid>AW1</c_awid><c_userid>u2</c_userid>"
                + "<c_unitid>43</c_unitid><c_deptid>D2</c_deptid><c_idea>请各单位落实</c_idea><c_stateid>S2</c_stateid></root>", "C_AWID", "AW1"));
        // The AW idea is read from the first yijian entry, and the state from process P5.
        assertEquals("请各单位落实|S2", Hn2StandIns.oa("43").docs("aw").getJSONObject(0).getJSONArray("yijian").getJSONObject(0).getString("idea")
                + "|" + Hn2StandIns.oa("43").process("P5").getString("stateid"));
        // An update touches only the fields given: here mbyyq of CW1.
        assertEquals("ok", oaWrite("HN2_OA_CW", "<root><Method>update</Method><unitid>43</unitid><c_cwid>CW1</c_cwid><c_mbyyq>1500元</c_mbyyq>"
                + "</root>", "C_CWID", "CW1"));
        assertEquals("1500元", Hn2StandIns.oa("43").docs("cw").getJSONObject(0).getString("mbyyq"));
        // zlcd update goes to the unit's parent from unitid "unit#parent", as a zlcd document
        assertEquals("ok", oaWrite("HN2_OA_ZLCD", "<root><Method>update</Method><unitid>430102#-1</unitid><c_pdid>PD1</c_pdid>"
                + "<c_remark>已部署到派出所</c_remark><c_opinion>按期完成</c_opinion><c_unitid>430102</c_unitid><c_deptid>D3</c_deptid><c_idea>同意</c_idea></root>", "C_PDID", "PD1"));
        // Stored on 4301's host, the parent named by "430102#-1", and not on 430102's.
        assertEquals("已部署到派出所", Hn2StandIns.oa("4301").docs("zlcd").getJSONObject(0).getString("remark"));
        // zlcd next carries its idea and opinion as a yijian
        assertEquals("ok", oaWrite("HN2_OA_ZLCD", "<root><Method>next</Method><unitid>430102#-1</unitid><c_pdid>PD1</c_pdid>"
                + "<c_opinion>请补充材料</c_opinion><c_unitid>430102</c_unitid><c_deptid>D3</c_deptid><c_idea>退回</c_idea></root>", "C_PDID", "PD1"));
        // The next's entry is read at index 1 of the yijian list, after the entry already there.
        JSONObject yj = Hn2StandIns.oa("4301").docs("zlcd").getJSONObject(0).getJSONArray("yijian").getJSONObject(1);
        assertEquals("退回|请补充材料", yj.getString("idea") + "|" + yj.getString("opinion"));
        // an unknown document: the service answers false
        assertTrue(oaWrite("HN2_OA_QSHB", "<root><Method>updateQshb</Method><unitid>43</unitid><c_qshbid>Q9</c_qshbid><c_title>t</c_title></root>",
                "C_TITLE", "t").contains("接口返回错误"));
    }

    @Test
    public void oaFilesUploadedAndDownloaded() throws Exception {
        // The file content goes as Base64 of the UTF-8 bytes, and the same string is expected
        // back.
        String content = Base64.getEncoder().encodeToString("会议纪要".getBytes(StandardCharsets.UTF_8));
        // A successful write answers "1".
        assertEquals("1", write("HN2_OA_FILE", "C_UNITID=43,C_TYPE=doc,C_FILENAME=jy.txt,C_FILEBYTEBUF=" + content));
        // The download looks the file up by the memory name under which the upload stored it on
        // unit 43's host.
        assertEquals("C_FILEBYTEBUF=" + content + ";#1", query("HN2_OA_FILE", "C_FILEBYTEBUF", "c_unitid='43' and c_type='doc' and c_memoryname='doc/43_2_jy.txt'"));
        // the other unit's host has no such file
        assertEquals("#0", query("HN2_OA_FILE", "C_FILEBYTEBUF", "c_unitid='430102#-1' and c_type='doc' and c_memoryname='doc/43_2_jy.txt'"));
        // A blank buffer is refused, and the service's own message is carried into the error.
        assertFails(write("HN2_OA_FILE", "C_UNITID=43,C_TYPE=doc,C_FILENAME=empty.txt,C_FILEBYTEBUF= "), "上传接口返回错误:err:文件内容为空");
    }

    @Test
    public void faceComparison() throws Exception {
        // the dictionaries: libraries (kept for the library names of results), regions, genders
        assertEquals("LX=01,DM=1,MC=在逃人员库;LX=01,DM=2,MC=常住人口库;#2", query("HN2_RXBD_DICT", "LX,DM,MC", "LX='01'"));
        assertEquals("LX=02,DM=430100,MC=长沙市;LX=02,DM=430200,MC=株洲市;#2", query("HN2_RXBD_DICT", "LX,DM,MC", "LX='02'"));
        assertEquals("LX=03,DM=1,MC=男;LX=03,DM=2,MC=女;#2", query("HN2_RXBD_DICT", "LX,DM,MC", "LX='03'"));
        // results of a finished task by position of the fields
        assertEquals("FSIMI=100.0,SFZH=430101198001011234,ZWXM=张三,CSRQ=19800101,HKSZD=430100,KMC=在逃人员库;"
                + "FSIMI=76.5,SFZH=430101198502021234,ZWXM=张山,CSRQ=19850202,HKSZD=430100,KMC=常住人口库;"
                + "FSIMI=64.7,SFZH=430202199003034321,ZWXM=李四,CSRQ=19900303,HKSZD=430200,KMC=常住人口库;#3",
                query("HN2_RXBD_CX", "FSIMI,SFZH,ZWXM,CSRQ,HKSZD,KMC", "TASKID='1001'"));
        // A task that is not finished gives an error instead of partial results.
        assertFails(query("HN2_RXBD_CX", "FSIMI", "TASKID='1002'"), "任务[1002]尚未完成");
        // The status of finished task 1001 reads 4, and that of unfinished task 1002 reads 2.
        assertEquals("ZT=4;#1", query("HN2_RXBD_YB", "ZT", "TASKID='1001'"));
        assertEquals("ZT=2;#1", query("HN2_RXBD_YB", "ZT", "TASKID='1002'"));
        assertFails(query("HN2_RXBD_YB", "ZT", "TASKID='9'"), "任务[9]不存在");
        // 1:N in libraries 1,2, born 1979-1989, no id number given
        String zp = Base64.getEncoder().encodeToString("FACE:ZS:0001:AAAA".getBytes(StandardCharsets.UTF_8));
        // RY is operator#region. KB holds the libraries "1,2" followed by '#'-separated fields,
        // the birth range among them, with the id number left empty.
        assertEquals("FSIMI=100.0,SFZH=430101198001011234,ZWXM=张三,CSRQ=19800101,HKSZD=430100;FSIMI=76.5,SFZH=430101198502021234,ZWXM=张山,"
                + "CSRQ=19850202,HKSZD=430100;#2", query("HN2_RXBD_TB", "FSIMI,SFZH,ZWXM,CSRQ,HKSZD",
                "ZP='" + zp + "' and RY='op1#430100' and KB='1,2###19790101-19891231#60#5#'"));
        // An empty operator before '#' is refused.
        assertFails(query("HN2_RXBD_TB", "FSIMI,SFZH,ZWXM,CSRQ,HKSZD", "ZP='" + zp + "' and RY='#430100' and KB='1###19790101-19891231#60#5#'"), "操作人为空");
    }

    @Test
    public void onlineLawEnforcement() throws Exception {
        // AJSP_New: the officer's cases of all types; approval; one case; an unknown officer
        assertEquals("ANJIANBIANHAO=AJ001,XINGMING=张三;ANJIANBIANHAO=AJ002,XINGMING=李四;#2", query("HN2_AJSP", "ANJIANBIANHAO,XINGMING", "JH='430101'"));
        String sp = "ANJIANBIANHAO=AJ001,WENSHUID=WS001,WENSHULEIBIE=1,RENYUANBIANHAO=RYC1,ANJIANLEIXING=1,USERID=430101,PISHINEIRONG=同意";
        // Approving AJ001 answers "1" and takes it out of the officer's list, as the next query
        // shows.
        assertEquals("1", write("HN2_AJSP", sp));
        // The stub records the approval under userid U01 with its comment.
        assertEquals("U01|同意", Hn2StandIns.wlzf().approvals().get(0).get("userid") + "|" + Hn2StandIns.wlzf().approvals().get(0).get("pishineirong"));
        assertEquals("ANJIANBIANHAO=AJ002;#1", query("HN2_AJSP", "ANJIANBIANHAO", "JH='430101'"));
        // a single case by its number and type
        assertEquals("ANJIANBIANHAO=AJ002,XINGMING=李四;#1", query("HN2_AJSP", "ANJIANBIANHAO,XINGMING", "JH='430101' and AJBH='AJ002' and AJLX='2'"));
        assertEquals("#0", query("HN2_AJSP", "ANJIANBIANHAO", "JH='430101' and AJBH='AJ009' and AJLX='2'"));
        // Sending the same approval again fails with the handler's entry error.
        assertFails(write("HN2_AJSP", sp), "错误,网络执法录入失败");
        // An unknown officer number is reported with the condition it was asked by.
        assertFails(query("HN2_AJSP", "ANJIANBIANHAO", "JH='999'"), "按照条件jinghao=999调用远程接口，找不到此警员信息");

        // Wlzf: all types, newest brief first, with the brief case (GBK); one by id; approval
        assertEquals("ID=C4,JZSCSJ=20180901100000,JYAQ=赵六涉嫌盗窃一案;ID=C3,JZSCSJ=20180801100000,JYAQ=王五涉嫌盗窃一案;"
                + "ID=C5,JZSCSJ=20180101100000,JYAQ=孙七涉嫌盗窃一案;#3", query("HN2_WLZF", "ID,JZSCSJ,JYAQ", "SPRJH='430102'"));
        assertEquals("ID=C3,WFRXM=王五;#1", query("HN2_WLZF", "ID,WFRXM", "SPRJH='430102' and ID='C3'"));
        String wsp = "AJBH=AJ005,WSID=WS005,WSLB=1,RYBH=RYC5,SPBZ=1,SPRJH=430102,PSYJ=同意,PSRQ=20240102,AJLX=2";
        assertEquals("1", write("HN2_WLZF_SP", wsp));
        // A repeated approval of the same case fails.
        assertFails(write("HN2_WLZF_SP", wsp), "错误,网络执法录入失败");

        // WlzfNew: each role's to-do list; one type's list with the brief case (GB2312); approval
        assertEquals("ANJIANBIANHAO=AJ003,JIAOSE=1;ANJIANBIANHAO=AJ004,JIAOSE=2;#2", query("HN2_WLZFNEW", "ANJIANBIANHAO,JIAOSE", "JINGHAO='430102'"));
        assertEquals("ANJIANBIANHAO=AJ003,JIANYAOANQING=王五涉嫌盗窃一案;#1", query("HN2_WLZFNEW", "ANJIANBIANHAO,JIANYAOANQING",
                "USERID='U02' and JIAOSE='1' and ANJIANLEIXING='1' and JINGHAO='430102'"));
        assertFails(query("HN2_WLZFNEW", "ANJIANBIANHAO", "JINGHAO='999'"), "当前警员无法执行网络执法");
        assertEquals("1", write("HN2_WLZFNEW", "ANJIANBIANHAO=AJ003,WENSHUID=WS003,USERID=U02,PISHINEIRONG=同意"));
        // Repeating the WLZFNEW approval fails with "网络执法失败".
        assertFails(write("HN2_WLZFNEW", "ANJIANBIANHAO=AJ003,WENSHUID=WS003,USERID=U02,PISHINEIRONG=同意"), "网络执法失败");
    }

    @Test
    public void changdeAndTiancheng() throws Exception {
        // Changde: the request goes to the city's service named after '#', the province's by default; the raw reply
        assertEquals("RESULT={\"success\":true,\"city\":\"常德市\",\"total\":1,\"rows\":[{\"sfzh\":\"430702199001011234\",\"xm\":\"刘一\","
                + "\"dz\":\"武陵区人民路1号\",\"fwbh\":\"CD0001\"}]};#1", query("HN2_CDSSGL", "RESULT", "sfzh=430702199001011234#changde"));
        // a city without a service is refused, not sent to the city asked before
        assertFails(query("HN2_CDSSGL", "RESULT", "sfzh=430702199001011234#yiyang"), "未找到城市对应的请求地址:yiyang");
        // With no '#', the province's service answers.
        assertTrue(query("HN2_CDSSGL", "RESULT", "sfzh=430101198001011234").contains("\"city\":\"湖南省公安厅\",\"total\":1"));
        // A field the service does not support comes back inside the reply, not as a failure.
        assertTrue(query("HN2_CDSSGL", "RESULT", "xb=1#changde").contains("不支持的查询项[xb]"));
        // The login condition is a JSON object followed by '#' and the city.
        assertTrue(query("changde_login", "RESULT", "{\"username\":\"cdadmin\",\"password\":\"Cd@2018\"}#changde").contains("\"success\":true"));
        assertTrue(query("changde_login", "RESULT", "{\"username\":\"cdadmin\",\"password\":\"x\"}#changde").contains("用户名或密码错误"));

        // Tiancheng: rows by position of the required items; a requester without the object
        assertEquals("SFZH=430101198001011234,XM=张三,ZZ=长沙市芙蓉区;SFZH=430101198502021234,XM=张山,ZZ=长沙市天心区;#2",
                query("HN2_TC_RK", "SFZH,XM,ZZ", "XM like '%张%'"));
        assertEquals("XM=李四;#1", query("HN2_TC_RK", "XM", "SFZH='430202199003034321'"));
        // The service's error code and message are carried into the handler's error.
        assertFails(query("HN2_TC_RK_X", "XM", "SFZH='430202199003034321'"), "天成接口调用错误: TC-001-->请求单位[nobody]未授权");
    }
}
