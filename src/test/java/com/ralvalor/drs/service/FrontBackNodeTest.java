/*
 * Starts the program in process as the back node and a second instance as the front node. It seeds
 * one outside database shared by both and a configuration database for each node, then drives the
 * front over SOAP (/ws/DataRequest) and JSON-RPC (/jsonrpc) to see which requests it answers
 * itself and which it relays to the back. seed runs once before the tests and must start the back
 * first, because front builds its relay address from the back's base. Each test starts its own
 * front, checks the replies and the outside rows read straight over JDBC, then stops the front and
 * deletes the rows it wrote.
 */
package com.ralvalor.drs.service;

import static com.ralvalor.drs.DrsTestServer.callAt;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two instances on two ports of this machine: the in-process program is the back node (enabled_agent 0, configuration
 * database drs, local table FB_PERSON bound to drs_ext_fb.t_fb_back); a second JVM is the front node (enabled_agent 1
 * or 2, drs_hzj_url = the back's DataRequest address) with a configuration database of its own, drs_fb_front, where
 * only FB_LOCAL (bound to drs_ext_fb.t_fb_front) and a sensitive rule on it are configured. Both white-list the caller fbCaller at 127.0.0.1.
 */
public class FrontBackNodeTest {

    static final String BACK_TABLE = "FB_PERSON";
    static final String FRONT_TABLE = "FB_LOCAL";
    static final String USER = "fbCaller";
    static final String APP = "fbTestApp";
    static final String FRONT_DB = "drs_fb_front";
    /**
     * Namespace declaration pasted into the service element of every SOAP payload built below.
     */
    static final String SER = "xmlns:ser=\"http://service.drs.ralvalor.com/\"";
    /**
     * JDBC URL of drs_ext_fb; bind stores it as C_URL, so both nodes' data sources read and write
     * the same outside tables.
     */
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_fb?useSSL=false&useUnicode=true&characterEncoding=utf8";

    /**
     * Base address of the back node; front reads it to build drs_hzj_url, so it must be set before
     * any front starts.
     */
    static String back;

    @BeforeClass
    public static void seed() throws Exception {
        back = DrsTestServer.start();
        Connection c = connect();
        try {
            Statement s = c.createStatement();
            s.execute("create database if not exists drs_ext_fb default character set utf8mb4");
            // Dropping and recreating both outside tables gives each run exactly B1 and B2 in
            // t_fb_back and F1 in t_fb_front, the counts the query assertions rely on.
            for (String t : new String[] {"t_fb_back", "t_fb_front"}) {
                s.execute("drop table if exists drs_ext_fb." + t);
                s.execute("create table drs_ext_fb." + t + " (id varchar(20) primary key, name varchar(50))");
            }
            s.execute("insert into drs_ext_fb.t_fb_back values ('B1', '后一'), ('B2', '后二')");
            s.execute("insert into drs_ext_fb.t_fb_front values ('F1', '前一')");
        } finally {
            c.close();
        }
        bind("drs", BACK_TABLE, "BACK", "t_fb_back");
        // the front's own configuration database: tables like drs's, its own rows
        DrsTestServer.configDatabase(FRONT_DB);
        // Runs after configDatabase(FRONT_DB) because bind switches to that database and writes
        // into its configuration tables.
        bind(FRONT_DB, FRONT_TABLE, "FRONT", "t_fb_front");
        // a sensitive rule of the front's own: the relayed results are filtered by their local table too
        jdbc("replace into " + FRONT_DB + ".T_SENSITIVE values ('FB-S1', '" + FRONT_TABLE + "', '机密', '3', null, '0')");
    }

    /** Binds the local table (columns bh, xm) to the outside table in the configuration database db; app and caller. */
    static void bind(String db, String table, String tag, String outside) throws Exception {
        String ds = "DS-FB-" + tag;
        String ot = "OT_FB_" + tag;
        Connection c = connect();
        try {
            Statement s = c.createStatement();
            // The statements below use unqualified table names, so this use picks which
            // configuration database they change.
            s.execute("use " + db);
            // Each insert follows a delete or is a replace on the same key, so seeding can be
            // repeated across runs without duplicate-key errors.
            s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID = '" + ds + "'");
            s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE,"
                    + " C_DATASOURCE_TYPE, C_RES_DATA_TYPE) values ('" + ds + "', 'fb db', '" + EXT + "', 'drs', 'drs', 2, 0, 0)");
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID = '" + ot + "'");
            s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_ENABLE)"
                    + " values ('" + ot + "', 'fb " + tag + "', '" + ds + "', '" + outside + "', 0, '1')");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = '" + ot + "'");
            s.execute("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE) values"
                    + " ('" + ot + "', 'id', '编号', 'varchar2'), ('" + ot + "', 'name', '姓名', 'varchar2')");
            s.execute("delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = '" + table + "'");
            s.execute("insert into T_SYSDATA_STRUCT values ('" + table + "', 'fb " + tag + "')");
            s.execute("delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + table + "'");
            s.execute("insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + table + "', 'bh', '编号', 'varchar2'),"
                    + " ('" + table + "', 'xm', '姓名', 'varchar2')");
            s.execute("delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = '" + table + "'");
            // Maps local bh to outside id and xm to name, which is why the tests send bh/xm while
            // rows land in the id/name columns.
            s.execute("insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values"
                    + " ('" + table + "', '" + ot + "', 'bh', 'id'), ('" + table + "', '" + ot + "', 'xm', 'name')");
            s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_IF_ENABLE) values ('" + APP + "', 'fb test', 1, '1')");
            // Whichever table is bound, both FBP rows are written, so each configuration database
            // grants APP rights on both FB_PERSON and FB_LOCAL.
            s.execute("delete from T_APP_TABLE_POWER where C_ID like 'FBP-%'");
            s.execute("insert into T_APP_TABLE_POWER values ('FBP-1', '" + BACK_TABLE + "', '" + APP + "'), ('FBP-2', '" + FRONT_TABLE + "', '" + APP + "')");
            s.execute("replace into T_DRS_WS_ACCOUNT values ('" + USER + "', '127.0.0.1')");
        } finally {
            c.close();
        }
    }

    /**
     * Starts a second instance under the given name on FRONT_DB, with enabled_agent set to agent
     * (the tests use 1 and 2) and relaying to the back's DataRequest WSDL as USER; the caller must
     * stop it.
     */
    static DrsTestServer.Instance front(String name, int agent) throws Exception {
        Map<String, String> cfg = new HashMap<String, String>();
        cfg.put("enabled_agent", String.valueOf(agent));
        cfg.put("drs_hzj_url", back + "/ws/DataRequest?wsdl");
        cfg.put("drs_hzj_ws_userid", USER);
        return DrsTestServer.startInstance(name, cfg, FRONT_DB);
    }

    @Test
    public void frontNodeForwardsEverythingToBackNode() throws Exception {
        DrsTestServer.Instance front = front("fb-front1", 1);
        try {
            // the front has no FB_PERSON: the answers are the back's
            assertEquals("OT_FB_BACK#fb BACK#0", ret(soap(front, "<ser:getDS " + SER + "><localTableName>" + BACK_TABLE
                    + "</localTableName></ser:getDS>")));
            // B1 and B2 exist only in the back's outside table, so a row total of 2 shows the
            // query was relayed.
            String r = query(front, BACK_TABLE, "bh in ('B1','B2')");
            assertTrue(r, r.contains("<localTable>FB_PERSON</localTable><rowTotal>2</rowTotal>"));
            assertTrue(r, r.contains("<item><code>false</code><value>后二</value></item></rows><state>0</state>"));
            r = insert(front, BACK_TABLE, "B3", "后三");
            assertTrue(r, r.contains("<return><state>0</state></return>"));
            // Reads t_fb_back directly to confirm the relayed insert reached the back's outside
            // table.
            assertEquals("B3 后三|", rows("t_fb_back", "'B3'"));
            // a table only the front configures goes to the back as well, which does not know it
            r = query(front, FRONT_TABLE, "bh = 'F1'");
            assertTrue(r, r.contains("<errMsg>[90001]"));

            // the JSON-RPC data interface goes through DrsToDrs to the back's /recevice.do
            JSONObject res = rpcQuery(front, BACK_TABLE, "bh in ('B1','B3')");
            // The total counts B1 and the B3 inserted above, so this check depends on the SOAP
            // insert having run first.
            assertEquals(res.toJSONString(), 2, res.getJSONObject("page").getIntValue("total"));
            // Row index 1 is the second row, B3, and field index 1 is xm, as fields are requested
            // as "bh,xm".
            assertEquals("后三", res.getJSONArray("data").getJSONObject(1).getJSONArray("fieldValues").getJSONObject(1).getString("value"));
            JSONObject op = JSON.parseObject("{\"operationId\":\"w1\",\"operationType\":1,\"dataObjId\":\"" + BACK_TABLE + "\",\"data\":"
                    + "[{\"fieldValues\":[{\"field\":\"bh\",\"value\":\"B5\"},{\"field\":\"xm\",\"value\":\"后五\"}]}]}");
            // One transaction with a single insert (operationType 1) of B5; the test accepts
            // result code 1 as success.
            res = rpc(front, "operate", data("transaction", 1, "operations", Collections.singletonList(op)));
            assertEquals(res.toJSONString(), 1, res.getIntValue("code"));
            assertEquals("B5 后五|", rows("t_fb_back", "'B5'"));
        } finally {
            front.stop();
            // Removes only the rows this test added, leaving B1 and B2 for the other test.
            jdbc("delete from drs_ext_fb.t_fb_back where id in ('B3','B5')");
        }
    }

    @Test
    public void partialFrontForwardsOnlyWhatItDoesNotConfigure() throws Exception {
        DrsTestServer.Instance front = front("fb-front2", 2);
        try {
            // F1 exists only in t_fb_front, so a total of 1 shows the front answered FB_LOCAL
            // itself.
            String r = query(front, FRONT_TABLE, "bh = 'F1'");
            assertTrue(r, r.contains("<localTable>FB_LOCAL</localTable><rowTotal>1</rowTotal>"));
            r = query(front, BACK_TABLE, "bh = 'B2'");
            assertTrue(r, r.contains("<localTable>FB_PERSON</localTable><rowTotal>1</rowTotal>"));
            assertTrue(insert(front, FRONT_TABLE, "F2", "前二").contains("<return><state>0</state></return>"));
            assertTrue(insert(front, BACK_TABLE, "B4", "后四").contains("<return><state>0</state></return>"));
            // Both ids are looked up in each outside table, proving F2 landed only in t_fb_front
            // and B4 only in t_fb_back.
            assertEquals("F2 前二|", rows("t_fb_front", "'F2','B4'"));
            assertEquals("B4 后四|", rows("t_fb_back", "'F2','B4'"));
            // JSON-RPC: the front checks whether it has the data object itself
            assertEquals("前二", rpcQuery(front, FRONT_TABLE, "bh = 'F2'").getJSONArray("data").getJSONObject(0).getJSONArray("fieldValues")
                    .getJSONObject(1).getString("value"));
            assertEquals("后四", rpcQuery(front, BACK_TABLE, "bh = 'B4'").getJSONArray("data").getJSONObject(0).getJSONArray("fieldValues")
                    .getJSONObject(1).getString("value"));
        } finally {
            front.stop();
            jdbc("delete from drs_ext_fb.t_fb_back where id = 'B4'");
            jdbc("delete from drs_ext_fb.t_fb_front where id = 'F2'");
        }
    }

    /** params.data of a JSON-RPC call of the app, as the caller USER. */
    static JSONObject data(Object... kv) {
        // An ordered JSONObject keeps insertion order: the fixed keys first, then the pairs in the
        // order given.
        JSONObject d = new JSONObject(true);
        d.put("version", "20180523");
        d.put("sessionId", APP);
        d.put("userInfo", JSON.parseObject("{\"userId\":\"" + USER + "\",\"userName\":\"u\",\"userDeptNo\":\"d\",\"sfzh\":\"1\"}"));
        // kv alternates key and value; a later duplicate key overwrites an earlier one, and an odd
        // length throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            d.put((String) kv[i], kv[i + 1]);
        }
        return d;
    }

    /** One JSON-RPC call to the node's /jsonrpc; returns its result. */
    static JSONObject rpc(DrsTestServer.Instance node, String method, JSONObject data) throws Exception {
        String body = "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"id\":\"fb\",\"params\":{\"data\":" + data.toJSONString()
                + ",\"sign\":\"\"}}";
        String r = callAt(node.base, "POST", "/jsonrpc", body, Collections.singletonMap("Content-Type", "application/json"))[1];
        // Asserting that a result key exists first makes an error reply fail with the whole reply
        // as the message.
        assertTrue(r, JSON.parseObject(r).containsKey("result"));
        return JSON.parseObject(r).getJSONObject("result");
    }

    /**
     * Always asks for page 1 with up to 10 rows of the fields bh and xm.
     */
    static JSONObject rpcQuery(DrsTestServer.Instance node, String table, String condition) throws Exception {
        JSONObject page = new JSONObject();
        page.put("pageNo", 1);
        page.put("pageSize", 10);
        return rpc(node, "query", data("dataObjId", table, "fields", "bh,xm", "condition", condition, "page", page));
    }

    static String query(DrsTestServer.Instance node, String table, String condition) throws Exception {
        return soap(node, "<ser:query " + SER + "><parameters><userId>" + USER + "</userId><localTable>" + table + "</localTable>"
                + "<localFields>bh,xm</localFields><condition>" + condition + "</condition><pageNumber>1</pageNumber>"
                + "<pageSize>10</pageSize><appKey>" + APP + "</appKey></parameters></ser:query>");
    }

    /**
     * Builds a one-row executeIDU insert with transactionType 1; bh and xm are pasted into the XML
     * as they are.
     */
    static String insert(DrsTestServer.Instance node, String table, String bh, String xm) throws Exception {
        return soap(node, "<ser:executeIDU " + SER + "><iduRequest><table><mainTable>true</mainTable><name>" + table + "</name>"
                + "<row><type>insert</type><column><name>bh</name><value>" + bh + "</value></column><column><name>xm</name><value>" + xm
                + "</value></column></row></table><transactionType>1</transactionType><userId>" + USER + "</userId>"
                + "<version>20140501</version></iduRequest></ser:executeIDU>");
    }

    static String soap(DrsTestServer.Instance node, String payload) throws Exception {
        String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + payload + "</soapenv:Body></soapenv:Envelope>";
        return callAt(node.base, "POST", "/ws/DataRequest?userid=" + USER, env, Collections.singletonMap("Content-Type", "text/xml;charset=UTF-8"))[1];
    }

    /**
     * Returns the text between the first <return> and the next </return>; 8 is the length of
     * "<return>", so "<return>A#B</return>" gives "A#B".
     */
    static String ret(String reply) {
        int from = reply.indexOf("<return>");
        return reply.substring(from + 8, reply.indexOf("</return>", from));
    }

    /** The outside rows of drs_ext_fb.table with the given ids, as "id name|". */
    static String rows(String table, String ids) throws Exception {
        Connection c = connect();
        try {
            // ids is pasted into the SQL as a list, so callers pass quoted literals such as
            // "'F2','B4'"; ordering by id keeps the output stable.
            ResultSet rs = c.createStatement().executeQuery("select id, name from drs_ext_fb." + table + " where id in (" + ids + ") order by id");
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                // Each row adds "id name|"; with no matching rows the result is the empty string.
                b.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('|');
            }
            return b.toString();
        } finally {
            c.close();
        }
    }

    static Connection connect() throws Exception {
        // Connects without a default schema, so statements must name drs_ext_fb or issue use
        // first.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&useUnicode=true&characterEncoding=utf8", "drs", "drs");
    }
}
