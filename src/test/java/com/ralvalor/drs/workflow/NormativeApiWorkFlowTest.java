package com.ralvalor.drs.workflow;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static com.ralvalor.drs.TypeFourBinding.operated;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

import standin.AdapterStandIns;

/**
 * Type 5 (NormativeApiWorkFlow): the local table NA_REMOTE is bound to the data object NA_PERSON of a resource
 * server speaking the normative JSON-RPC API, which is this program itself (/jsonrpc), where NA_PERSON is bound to
 * the database table drs_ext_wf4.t_na_person. The program connects as the app naPeerApp (the data source's DRS app id),
 * keeps the session in the token store under the data source id, then queries and operates; NA_REFUSED's data source
 * names an app the resource server does not know, whose query it refuses. NA_SOAP reaches the same server over SOAP
 * (resType 2) through the stand-in standin.NormativeSoapServer, which hands the Request on to this program's wbs service.
 */
public class NormativeApiWorkFlowTest {

    static final String APP = "naTestApp";
    static final String PEER_APP = "naPeerApp";
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_wf4?useSSL=false&useUnicode=true&characterEncoding=utf8";
    static final String SOAP = "http://127.0.0.1:" + AdapterStandIns.NORMATIVE_SOAP_PORT + "/normative/execute?userid=";
    /** the request pattern and reply element of a data source on the normative SOAP stand-in (as the README gives them) */
    static final String PATTERN = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://normative.drs/\">"
            + "<soapenv:Body><ns:execute><ns:request>@@</ns:request></ns:execute></soapenv:Body></soapenv:Envelope>";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u5\",\"userName\":\"测试五\",\"userDeptNo\":\"430100\",\"sfzh\":\"430102198001010055\"}");

    @BeforeClass
    public static void seed() throws Exception {
        String base = DrsTestServer.start();
        AdapterStandIns.start();
        System.setProperty("standin.normative.wbs", base + "/ws/wbs/execute");
        jdbc("create database if not exists drs_ext_wf4 default character set utf8mb4",
                "drop table if exists drs_ext_wf4.t_na_person",
                "create table drs_ext_wf4.t_na_person (id varchar(20) primary key, name varchar(50), age int)",
                "insert into drs_ext_wf4.t_na_person values ('R1', '赵一', 21), ('R2', '钱二', 32), ('R3', '孙三', 43)",
                "delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-NA-%'",
                "insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                        + " C_RES_DATA_TYPE, C_DRS_APPID) values ('DS-NA-DB', 'na db', '" + EXT + "', 'drs', 'drs', 2, 0, 0, null),"
                        + " ('DS-NA-PEER', 'resource server', '" + base + "/jsonrpc', '', '', null, 1, 1, '" + PEER_APP + "'),"
                        + " ('DS-NA-BAD', 'resource server, unknown app', '" + base + "/jsonrpc', '', '', null, 1, 1, 'naNoSuchApp'),"
                        + " ('DS-NA-SOAP', 'soap resource server', '" + SOAP + "naSoapCaller', '', '', null, 1, 2, '" + PEER_APP + "'),"
                        + " ('DS-NA-SOAP-BAD', 'soap resource server, unknown app', '" + SOAP + "naSoapCaller', '', '', null, 1, 2, 'naNoSuchApp'),"
                        + " ('DS-NA-SOAP-OUT', 'soap resource server, unlisted caller', '" + SOAP + "naNoSuchCaller', '', '', null, 1, 2, '" + PEER_APP + "')",
                "delete from T_OUTSIDE_DATASOURCE_CONFIG where C_DSID like 'DS-NA-%'",
                "insert into T_OUTSIDE_DATASOURCE_CONFIG select C_ID, '" + PATTERN + "', 'ns:executeResponse', 'ns', 'http://normative.drs/'"
                        + " from T_OUTSIDE_DATASOURCE where C_ID like 'DS-NA-SOAP%'",
                "replace into T_DRS_WS_ACCOUNT values ('naSoapCaller', '127.0.0.1')",
                "replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                        + "', 'na test', 1, 'com.test.na', '1'), ('" + PEER_APP + "', 'na peer drs', 1, 'com.test.napeer', '1')");
        try (Connection c = DriverManager.getConnection(TypeFourBinding.DB, "drs", "drs")) {
            // the resource server's table, usable by the peer app
            TypeFourBinding.bind(c, "NA_PERSON", "OT_NA_PERSON", "na person", "DS-NA-DB", "t_na_person", 0, "", null, PEER_APP, "NAP-1",
                    "id/bh,name/xm,age/nl:number");
            // the local tables bound to that data object: outside names are the server's local names
            TypeFourBinding.bind(c, "NA_REMOTE", "OT_NA_REMOTE", "remote person", "DS-NA-PEER", "NA_PERSON", 5, "", null, APP, "NAP-2",
                    "bh/code,xm/name,nl/age:number");
            TypeFourBinding.bind(c, "NA_REFUSED", "OT_NA_REFUSED", "refused", "DS-NA-BAD", "NA_PERSON", 5, "", null, APP, "NAP-3",
                    "bh/code,xm/name");
            TypeFourBinding.bind(c, "NA_SOAP", "OT_NA_SOAP", "soap person", "DS-NA-SOAP", "NA_PERSON", 5, "", null, APP, "NAP-4",
                    "bh/code,xm/name,nl/age:number");
            TypeFourBinding.bind(c, "NA_SOAP_BAD", "OT_NA_SOAP_BAD", "soap, unknown app", "DS-NA-SOAP-BAD", "NA_PERSON", 5, "", null, APP,
                    "NAP-5", "bh/code,xm/name");
            TypeFourBinding.bind(c, "NA_SOAP_OUT", "OT_NA_SOAP_OUT", "soap, unlisted caller", "DS-NA-SOAP-OUT", "NA_PERSON", 5, "", null,
                    APP, "NAP-6", "bh/code,xm/name");
        }
        // sessions kept from an earlier run would skip the connect
        try (Jedis j = new Jedis("127.0.0.1", 6379)) {
            for (String k : j.keys("*DS-NA-*")) {
                j.del(k);
            }
        }
        TypeFourBinding.clearCache();
    }

    static JSONObject query(String table, String fields, String condition) throws Exception {
        return rpc(APP, USER, "query", queryData(table, fields, condition, 1, 10));
    }

    static String operate(String table, int type, String condition, String... fieldValues) throws Exception {
        JSONObject op = new JSONObject(true).fluentPut("operationId", "op1").fluentPut("operationType", type)
                .fluentPut("dataObjId", table).fluentPut("condition", condition);
        if (fieldValues.length > 0) {
            JSONArray fvs = new JSONArray();
            for (int i = 0; i < fieldValues.length; i += 2) {
                fvs.add(new JSONObject(true).fluentPut("field", fieldValues[i]).fluentPut("value", fieldValues[i + 1]));
            }
            op.put("data", Collections.singletonList(Collections.singletonMap("fieldValues", fvs)));
        }
        return operated(rpc(APP, USER, "operate", new JSONObject(true).fluentPut("transaction", 1)
                .fluentPut("operations", Collections.singletonList(op))));
    }

    static String table() throws Exception {
        return TypeFourBinding.dbRows(EXT, "select id, name, age from t_na_person order by id");
    }

    @Test
    public void connectOnceThenQueryTheResourceServer() throws Exception {
        // (condition names are matched in lower case, those of operations as written) local names go out as the server's names and come back as local names, with the server's total
        JSONObject r = query("NA_REMOTE", "code,name", "age>30");
        assertEquals("code=R2,name=钱二;code=R3,name=孙三;#2", rows(r, true));
        assertEquals("DS-NA-PEER", r.getJSONArray("data").getJSONObject(0).getString("sourceId"));
        // the session was kept under the data source id and is used again
        try (Jedis j = new Jedis("127.0.0.1", 6379)) {
            assertEquals(1, j.keys("*DS-NA-PEER*").size());
        }
        assertEquals("code=R1,name=赵一;#1", rows(query("NA_REMOTE", "code,name", "name='赵一'"), true));
        // the server's own refusal comes back with its text
        assertFails(rows(query("NA_REMOTE", "code", "nosuch='1'"), true), "");
    }

    @Test
    public void operateOnTheResourceServer() throws Exception {
        jdbc("delete from drs_ext_wf4.t_na_person where id like 'W%'");
        assertEquals("1", operate("NA_REMOTE", 1, null, "code", "W1", "name", "周四", "age", "54"));
        assertEquals("1", operate("NA_REMOTE", 2, "code='W1'", "age", "55"));
        assertEquals("R1:赵一:21 R2:钱二:32 R3:孙三:43 W1:周四:55", table());
        assertEquals("1", operate("NA_REMOTE", 3, "code='W1'"));
        assertEquals("R1:赵一:21 R2:钱二:32 R3:孙三:43", table());
    }

    @Test
    public void refusedSessionFailsTheCall() throws Exception {
        // the server gives any app a session and refuses the query of an app it does not know
        assertFails(rows(query("NA_REFUSED", "code,name", "name='赵一'"), true), "[20001]");
    }

    @Test
    public void soapResourceServer() throws Exception {
        // connect, then query: the Request goes out in the pattern's CDATA, the Response comes back as the reply element's text
        assertEquals("code=R2,name=钱二;code=R3,name=孙三;#2", rows(query("NA_SOAP", "code,name", "age>30"), true));
        // a query that matches nothing answers no rows
        assertEquals("#0", rows(query("NA_SOAP", "code,name", "age>100"), true));
        try (Jedis j = new Jedis("127.0.0.1", 6379)) {
            assertEquals(1, j.keys("*DS-NA-SOAP").size());
        }
        jdbc("delete from drs_ext_wf4.t_na_person where id like 'S%'");
        assertEquals("1", operate("NA_SOAP", 1, null, "code", "S1", "name", "吴五", "age", "65"));
        assertEquals("R1:赵一:21 R2:钱二:32 R3:孙三:43 S1:吴五:65", table());
        assertEquals("1", operate("NA_SOAP", 3, "code='S1'"));
        // the server refuses the query of an unknown app; a caller it does not list gets no session at all
        assertFails(rows(query("NA_SOAP_BAD", "code,name", "name='赵一'"), true), "[60010]");
        assertFails(rows(query("NA_SOAP_OUT", "code,name", "name='赵一'"), true), "无法获取资源服务会话");
        try (Jedis j = new Jedis("127.0.0.1", 6379)) {
            assertEquals(0, j.keys("*DS-NA-SOAP-OUT*").size());
        }
    }
}
