/*
 * Seeds its own outside database drs_ext_ws and the drs catalog rows that bind local table
 * WS_PERSON to it, then calls each service front end and compares the replies with the seeded
 * data. The local columns bh, xm and nl map to the outside id, name and age, so queries in local
 * names return outside values. NONE has a grant but no binding and is used for the not-bound
 * errors. soap() wraps a payload in an envelope and posts it under /ws as USER, ret() cuts out and
 * unescapes the return element, and rows() reads the outside table over JDBC. Each write is
 * therefore checked in the database and not only in the reply. Write tests remove their rows,
 * either by a delete through the service or by a direct JDBC delete.
 */
package com.ralvalor.drs.service;

import static com.ralvalor.drs.DrsTestServer.call;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data service over SOAP (CXF endpoints under /ws: DataRequest, DataRequestNew, wsrpcService, wbs/execute), over
 * plain HTTP JSON (businessReq/v1.0/*.do) and through DrsServiceClient, against the local table WS_PERSON bound to
 * drs_ext_ws.t_ws_person (rows P1, P2; the IDU cases add and remove their own rows).
 */
public class DataServiceEndpointsTest {

    static final String TABLE = "WS_PERSON";
    /**
     * Has a local-table entry and a grant for APP but no T_DATASOURCE_MAP rows, so the services
     * report it as not bound.
     */
    static final String NONE = "WS_NOT_BOUND";
    static final String APP = "wsTestApp";
    static final String USER = "wsCaller";
    static final String SER = "xmlns:ser=\"http://service.drs.ralvalor.com/\"";
    /**
     * Namespace prefix w for the wsrpcService payloads; SER is the prefix for the other SOAP
     * endpoints.
     */
    static final String RPC = "xmlns:w=\"http://wsrpc.hxd.xdja/\"";
    static final Map<String, String> JSON_TYPE = Collections.singletonMap("Content-Type", "application/json;charset=UTF-8");

    @BeforeClass
    public static void seed() throws Exception {
        // The connection names no database, so statements use qualified names until the "use drs"
        // below.
        Connection c = connect();
        try {
            Statement s = c.createStatement();
            s.execute("create database if not exists drs_ext_ws default character set utf8mb4");
            // Dropping and recreating the table means each run starts with only P1 and P2,
            // whatever earlier runs left behind.
            s.execute("drop table if exists drs_ext_ws.t_ws_person");
            s.execute("create table drs_ext_ws.t_ws_person (id varchar(20) primary key, name varchar(50), age int)");
            s.execute("insert into drs_ext_ws.t_ws_person values ('P1', '张三', 30), ('P2', '李四', 40)");
            // From here on, unqualified table names refer to the drs catalog.
            s.execute("use drs");
            s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID = 'DS-WS-EXT'");
            s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE,"
                    + " C_DATASOURCE_TYPE, C_RES_DATA_TYPE) values ('DS-WS-EXT', 'ws test db',"
                    + " 'jdbc:mysql://127.0.0.1:3306/drs_ext_ws?useSSL=false&useUnicode=true&characterEncoding=utf8', 'drs', 'drs', 2, 0, 0)");
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID = 'OT_WS_PERSON'");
            // C_DATAOBJECT names the outside table, and C_ENABLE '1' is the value
            // PrsDataSourceTest sees turn to '0' when a table is switched off.
            s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_ENABLE)"
                    + " values ('OT_WS_PERSON', 'ws person', 'DS-WS-EXT', 't_ws_person', 0, '1')");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = 'OT_WS_PERSON'");
            s.execute("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE) values"
                    + " ('OT_WS_PERSON', 'id', '编号', 'varchar2'), ('OT_WS_PERSON', 'name', '姓名', 'varchar2'),"
                    + " ('OT_WS_PERSON', 'age', '年龄', 'number')");
            s.execute("delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME in ('" + TABLE + "', '" + NONE + "')");
            // A positional insert of two values, the table name and its description.
            s.execute("insert into T_SYSDATA_STRUCT values ('" + TABLE + "', 'ws person'), ('" + NONE + "', 'not bound')");
            s.execute("delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + TABLE + "'");
            // The local column names differ from the outside ones, so replies carrying outside
            // values prove the mapping is applied.
            s.execute("insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + TABLE + "', 'xm', '姓名', 'varchar2'),"
                    + " ('" + TABLE + "', 'bh', '编号', 'varchar2'), ('" + TABLE + "', 'nl', '年龄', 'number')");
            s.execute("delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = '" + TABLE + "'");
            // One map row per column pair: bh to id, xm to name, nl to age.
            s.execute("insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values"
                    + " ('" + TABLE + "', 'OT_WS_PERSON', 'bh', 'id'), ('" + TABLE + "', 'OT_WS_PERSON', 'xm', 'name'),"
                    + " ('" + TABLE + "', 'OT_WS_PERSON', 'nl', 'age')");
            // insert ignore keeps app rows from earlier runs instead of failing on the key;
            // gprsserver is the app that legacy queryE runs as.
            s.execute("insert ignore into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS) values ('" + APP + "', 'ws test', 1),"
                    + " ('gprsserver', 'gprs server', 1)");
            s.execute("delete from T_APP_TABLE_POWER where C_ID like 'WSP-%'");
            // APP is granted both WS_PERSON and NONE, so NONE fails for lacking a binding rather
            // than a grant; gprsserver is granted WS_PERSON only.
            s.execute("insert into T_APP_TABLE_POWER values ('WSP-1', '" + TABLE + "', '" + APP + "'), ('WSP-2', '" + NONE + "', '" + APP
                    + "'), ('WSP-3', '" + TABLE + "', 'gprsserver')");
            // replace into lets the two accounts be written again on every run.
            s.execute("replace into T_DRS_WS_ACCOUNT values ('" + USER + "', '127.0.0.1'), ('wsElsewhere', '10.9.8.7')");
        } finally {
            c.close();
        }
    }

    @Test
    public void dataRequestReadsBoundTableAndNamesUnboundOne() throws Exception {
        // The answer is the bound object's C_ID, C_DATASTRUCT_NAME and C_DATAOBJECT_TYPE joined by
        // '#', as seeded.
        assertEquals("OT_WS_PERSON#ws person#0", ret(soap("DataRequest", "<ser:getDS " + SER + "><localTableName>" + TABLE
                + "</localTableName></ser:getDS>")));
        // An unbound table gets a -1 string in the return element rather than a SOAP fault.
        assertEquals("-1 本地表【" + NONE + "】未绑定外部数据对象", ret(soap("DataRequest", "<ser:getDS " + SER + "><localTableName>" + NONE
                + "</localTableName></ser:getDS>")));

        String r = soap("DataRequest", "<ser:query " + SER + "><parameters>" + queryXml(TABLE) + "</parameters></ser:query>");
        // Fields come back in the order requested, and rowTotal counts both matching rows.
        assertTrue(r, r.contains("<localFields>bh</localFields><localFields>xm</localFields><localFields>nl</localFields>"
                + "<localTable>WS_PERSON</localTable><rowTotal>2</rowTotal>"));
        // Each row is a list of items with code false and the value, in field order; the age 30 on
        // P1 shows the nl to age mapping at work.
        assertTrue(r, r.contains("<rows><item><code>false</code><value>P1</value></item><item><code>false</code><value>张三</value></item>"
                + "<item><code>false</code><value>30</value></item></rows><rows><item><code>false</code><value>P2</value></item>"));
        assertTrue(r, r.endsWith("<state>0</state></return></ns2:queryResponse></soap:Body></soap:Envelope>"));
        r = soap("DataRequest", "<ser:query " + SER + "><parameters>" + queryXml(NONE) + "</parameters></ser:query>");
        // The query form reports the unbound table in errMsg with code 90002 and sets state 1.
        assertTrue(r, r.contains("<errMsg>[90002]: 本地表【" + NONE + "】尚未配置外部数据对象,请联系系统管理员</errMsg>"));
        assertTrue(r, r.contains("<state>1</state>"));

        // queryByJson: DataRequest reads the JSON with net.sf.json, DataRequestNew with fastjson
        for (String ep : new String[] {"DataRequest", "DataRequestNew"}) {
            // The JSON travels escaped inside inputJson, and the return text is JSON again, parsed
            // once ret() has unescaped it.
            JSONObject j = JSON.parseObject(ret(soap(ep, "<ser:queryByJson " + SER + "><inputJson>" + esc(queryJson("bh in ('P1','P2')"))
                    + "</inputJson></ser:queryByJson>")));
            assertEquals(0, j.getIntValue("state"));
            assertEquals("[\"bh\",\"xm\"]", j.getString("localFields"));
            // rows[1][1] is the second row's xm, since only bh and xm are requested.
            assertEquals("李四", j.getJSONArray("rows").getJSONArray(1).getJSONObject(1).getString("value"));
            assertEquals(2, j.getIntValue("rowTotal"));
        }
    }

    @Test
    public void dataRequestWritesTwoRecords() throws Exception {
        // One request with transactionType 1 carries two insert rows, and both are then looked up
        // in the outside table.
        String r = soap("DataRequest", "<ser:executeIDU " + SER + "><iduRequest><table><mainTable>true</mainTable><name>" + TABLE + "</name>"
                + insertRow("P3", "王五", "50") + insertRow("P4", "赵六", "60") + "</table><transactionType>1</transactionType><userId>"
                + USER + "</userId><version>20140501</version></iduRequest></ser:executeIDU>");
        assertTrue(r, r.contains("<return><state>0</state></return>"));
        // rows() orders by id, so P3 comes first.
        assertEquals("P3 王五 50|P4 赵六 60|", rows("'P3','P4'"));

        // srcCondition selects both new rows for one update; nl is the local name for age, so both
        // ages become 77.
        String update = "{\"version\":\"20140501\",\"userId\":\"" + USER + "\",\"transactionType\":1,\"iduXml\":\"\",\"table\":[{\"name\":\""
                + TABLE + "\",\"mainTable\":true,\"row\":[{\"srcCondition\":\"bh in ('P3','P4')\",\"type\":\"update\","
                + "\"column\":[{\"name\":\"nl\",\"value\":\"77\"}]}]}]}";
        assertEquals("{\"errMsg\":\"\",\"state\":0}", ret(soap("DataRequest", "<ser:exeIDUByJson " + SER + "><inputJson>"
                + esc(update) + "</inputJson></ser:exeIDUByJson>")));
        assertEquals("P3 王五 77|P4 赵六 77|", rows("'P3','P4'"));

        // The delete is the update text with its type changed and its one column removed, which
        // leaves an empty column list.
        String delete = update.replace("update", "delete").replace("{\"name\":\"nl\",\"value\":\"77\"}", "");
        // Sent to DataRequestNew, so the IDU JSON path of both endpoints is exercised.
        assertEquals("{\"errMsg\":\"\",\"state\":0}", ret(soap("DataRequestNew", "<ser:exeIDUByJson " + SER + "><inputJson>"
                + esc(delete) + "</inputJson></ser:exeIDUByJson>")));
        assertEquals("", rows("'P3','P4'"));
        // all keys are required by the JSON reader
        JSONObject j = JSON.parseObject(ret(soap("DataRequest", "<ser:exeIDUByJson " + SER + "><inputJson>{\"version\":\"1\"}"
                + "</inputJson></ser:exeIDUByJson>")));
        assertEquals(1, j.getIntValue("state"));
        // Only version is given; userId is the first key the reader misses, and its message
        // becomes errMsg.
        assertEquals("JSONObject[\"userId\"] not found.", j.getString("errMsg"));
    }

    @Test
    public void legacyWsrpcService() throws Exception {
        // query carries no appKey, so with if_check_appkey=1 the caller is refused
        assertEquals("-1 权限被拒绝!", ret(soap("wsrpcService", "<w:query " + RPC + "><UserId>" + USER + "</UserId><ReqType>" + TABLE
                + "</ReqType><FieldList>bh,xm</FieldList><Condition></Condition><Rno>1</Rno><Rlen>10</Rlen></w:query>")));
        // queryE: the app is "gprsserver"
        String qe = "<QRequest><UserId>" + USER + "</UserId><ReqTable>" + TABLE + "</ReqTable><Source>*</Source><FieldList>bh,xm</FieldList>"
                + "<Condition>bh in ('P1','P2')</Condition><Rno>1</Rno><Rlen>10</Rlen></QRequest>";
        // queryE takes the whole request as escaped XML text; the expected tail holds the
        // field-name row and then one row per record, in bh, xm order.
        assertTrue(ret(soap("wsrpcService", "<w:queryE " + RPC + "><QRequest>" + esc(qe) + "</QRequest></w:queryE>")).endsWith(
                "<RequestAgent><Type>WS_PERSON</Type><Items><Values><Row><Data>2</Data></Row><Row><Data>2</Data></Row>"
                + "<Row><Data>bh</Data><Data>xm</Data></Row><Row><Data IsCode=\"0\" CodeValue=\"\">P1</Data><Data IsCode=\"0\" CodeValue=\"\">张三</Data>"
                + "</Row><Row><Data IsCode=\"0\" CodeValue=\"\">P2</Data><Data IsCode=\"0\" CodeValue=\"\">李四</Data></Row></Values></Items></RequestAgent>"));
        // Rno is the first row wanted: row 2 with one row a page is the second page
        String second = ret(soap("wsrpcService", "<w:queryE " + RPC + "><QRequest>" + esc(qe.replace("<Rno>1</Rno><Rlen>10</Rlen>",
                "<Rno>2</Rno><Rlen>1</Rlen>")) + "</QRequest></w:queryE>"));
        // Checked by content rather than by the whole tail, so only which record appears matters.
        assertTrue(second, second.contains(">P2<") && !second.contains(">P1<"));
        // Request text that is not XML gets a -1 string, not a fault.
        assertEquals("-1 错误的XML格式", ret(soap("wsrpcService", "<w:queryE " + RPC + "><QRequest>not xml</QRequest></w:queryE>")));
        // Gives the same id#name#type answer as getDS on DataRequest.
        assertEquals("OT_WS_PERSON#ws person#0", ret(soap("wsrpcService", "<w:getdsbylocalobject " + RPC + "><LocalObject>" + TABLE
                + "</LocalObject></w:getdsbylocalobject>")));

        // operation: the IDU document of parser.ParseIDUDocument (multi-table layout, names lower-cased)
        String op = "<root><Version>20160101</Version><UserId>" + USER + "</UserId><TransactionType>1</TransactionType><Tables><Table>"
                + "<Name>" + TABLE + "</Name><IsMain>1</IsMain>"
                + "<Row><Operate>insert</Operate><Data><BH>P5</BH><XM>钱七</XM><NL>70</NL></Data></Row>"
                + "<Row><Operate>insert</Operate><Data><BH>P6</BH><XM>孙八</XM><NL>80</NL></Data></Row></Table></Tables></root>";
        assertEquals("0||null", ret(soap("wsrpcService", "<w:operation " + RPC + "><SqlText>" + esc(op) + "</SqlText></w:operation>")));
        // The element names BH, XM and NL are upper case, yet the rows land in the outside
        // columns.
        assertEquals("P5 钱七 70|P6 孙八 80|", rows("'P5','P6'"));
        // old layout (no Version): one table, one operation
        op = "<root><UserId>" + USER + "</UserId><Table>" + TABLE + "</Table><Operate>delete</Operate><Condition>bh in ('P5','P6')</Condition><Row/></root>";
        assertEquals("0||null", ret(soap("wsrpcService", "<w:operation " + RPC + "><SqlText>" + esc(op) + "</SqlText></w:operation>")));
        assertEquals("", rows("'P5','P6'"));
        // After unescaping, the text is an unterminated element, so it does not parse and the
        // answer starts with -1.
        assertEquals("-1||请求XML格式错误", ret(soap("wsrpcService", "<w:operation " + RPC + "><SqlText>&lt;root</SqlText></w:operation>")));
    }

    @Test
    public void wbsExecuteAnswersEveryRow() throws Exception {
        // sessionId carries the app key; whitespace between tags is stripped from the reply so the
        // contains checks do not depend on formatting.
        String r = soap("wbs/execute", "<ns2:Request xmlns:ns2=\"http://service.drs.ralvalor.com/\"><id>7</id><method>query</method><params><data>"
                + "<version>20180523</version><sessionId>" + APP + "</sessionId><userInfo><userId>" + USER + "</userId><userName>u</userName>"
                + "<userDeptNo>d</userDeptNo><sn>1</sn><sfzh>1</sfzh></userInfo><dataObjId>" + TABLE + "</dataObjId>"
                + "<condition>bh in ('P1','P2')</condition><fields>bh,xm</fields><page><pageSize>10</pageSize><pageNo>1</pageNo></page>"
                + "</data><sign></sign></params></ns2:Request>").replaceAll(">\\s+<", "><");
        // The request id 7 is echoed; each record is one data element holding the source id and
        // one fieldValues per requested field.
        assertTrue(r, r.contains("<id>7</id><result><code>1</code><msg>ok</msg>"
                + "<data><sourceId>DS-WS-EXT</sourceId><fieldValues><field>bh</field><value>P1</value><isCode>0</isCode><codeValue></codeValue>"
                + "</fieldValues><fieldValues><field>xm</field><value>张三</value><isCode>0</isCode><codeValue></codeValue></fieldValues></data>"
                + "<data><sourceId>DS-WS-EXT</sourceId><fieldValues><field>bh</field><value>P2</value>"));
        // Paging echoes pageSize and pageNo and adds total, the number of matching rows.
        assertTrue(r, r.contains("<page><pageSize>10</pageSize><pageNo>1</pageNo><total>2</total></page>"));
        // a body that does not parse: WbsFaultOutInterceptor's error envelope
        r = soap("wbs/execute", "<ns2:Request xmlns:ns2=\"http://service.drs.ralvalor.com/\"><id>7</id><method>query</method><params>");
        assertTrue(r, r.contains("<ns2:Response xmlns:ns2=\"http://service.drs.ralvalor.com/\"><error><code>-32700</code>"));
    }

    @Test
    public void webServiceWhiteList() throws Exception {
        // No userid and an unknown userid get the same refusal; an account at another address gets
        // a refusal that names the caller's address.
        assertEquals("非法用户访问", call("GET", "/ws/DataRequest?wsdl", null, null)[1]);
        assertEquals("非法用户访问", call("GET", "/ws/DataRequest?wsdl&userid=nobody", null, null)[1]);
        assertEquals("非法IP【127.0.0.1】访问", call("GET", "/ws/DataRequest?wsdl&userid=wsElsewhere", null, null)[1]);
        // USER is admitted, and the WSDL lists the JSON IDU operation the tests above call.
        String[] wsdl = call("GET", "/ws/DataRequest?wsdl&userid=" + USER, null, null);
        assertEquals("200", wsdl[0]);
        assertTrue(wsdl[1].contains("<wsdl:operation name=\"exeIDUByJson\">"));
    }

    @Test
    public void drsServiceClientAsLibrary() throws Exception {
        // the address is static and shared: inside this JVM the program's own DrsBsProcess resets it to its
        // (empty) back-end address on every call, so each call here takes the instance again
        String url = DrsTestServer.start() + "/ws/DataRequest?wsdl";
        assertEquals("OT_WS_PERSON#ws person#0", DrsServiceClient.getInstance(url, USER, DrsServiceClient.Http_Connection).getDS(TABLE));

        QueryRequest q = new QueryRequest();
        q.setUserId(USER);
        q.setAppKey(APP);
        q.setLocalTable(TABLE);
        q.setLocalFields("bh,xm,nl");
        // Both seeded ages are below 100, so the extra term keeps the total at 2.
        q.setCondition("bh in ('P1','P2') and nl < 100");
        q.setPageNumber(1);
        q.setPageSize(10);
        QueryResult r = DrsServiceClient.getInstance(url, USER, DrsServiceClient.Http_Connection).query(q);
        assertEquals(r.getErrMsg(), 0, r.getState());
        assertEquals(2, r.getRowTotal());
        // getLocalFields is an array, so it is printed with Arrays.toString.
        assertEquals("[bh, xm, nl]", java.util.Arrays.toString(r.getLocalFields()));
        // Row 1 is P2; index 1 is xm and index 2 is nl, the name and age seeded for P2.
        assertEquals("李四", r.getRows().get(1)[1].getValue());
        assertEquals("40", r.getRows().get(1)[2].getValue());
        // the same request again gives the same rows
        assertEquals(2, DrsServiceClient.getInstance(url, USER, DrsServiceClient.Http_Connection).query(q).getRowTotal());

        // executeIDU sends the request's iduXml fragment as it stands
        IDURequest idu = new IDURequest();
        // The fragment holds everything inside the request element: table, transactionType, userId
        // and version, as in dataRequestWritesTwoRecords.
        idu.setIduXml("<table><mainTable>true</mainTable><name>" + TABLE + "</name>" + insertRow("P9", "郑一", "21") + insertRow("P10", "冯二", "22")
                + "</table><transactionType>1</transactionType><userId>" + USER + "</userId><version>20140501</version>");
        assertEquals(0, DrsServiceClient.getInstance(url, USER, DrsServiceClient.Http_Connection).executeIDU(idu).getState());
        // rows() orders ids as text, so P10 sorts before P9.
        assertEquals("P10 冯二 22|P9 郑一 21|", rows("'P9','P10'"));
        // Cleanup goes straight to the outside table rather than through the service.
        jdbc("delete from drs_ext_ws.t_ws_person where id in ('P9','P10')");

        // an unregistered caller gets the white-list refusal as the error text
        r = DrsServiceClient.getInstance(url, "nobody", DrsServiceClient.Http_Connection).query(q);
        // The refusal comes back as state 1 with the white-list text as errMsg, not as an
        // exception.
        assertEquals(1, r.getState());
        assertEquals("非法用户访问", r.getErrMsg());
    }

    @Test
    public void businessJsonOverHttp() throws Exception {
        // Over plain HTTP the query result sits under data, unlike the SOAP JSON reply, which has
        // it at the top level.
        JSONObject r = JSON.parseObject(call("POST", "/businessReq/v1.0/queryByJson.do", queryJson("bh in ('P1','P2')"), JSON_TYPE)[1]);
        assertEquals(0, r.getIntValue("state"));
        JSONObject data = r.getJSONObject("data");
        assertEquals(2, data.getIntValue("rowTotal"));
        // Row 1, field 0 is the second record's bh.
        assertEquals("P2", data.getJSONArray("rows").getJSONArray(1).getJSONObject(0).getString("value"));

        String idu = "{\"version\":\"20140501\",\"userId\":\"" + USER + "\",\"transactionType\":1,\"table\":[{\"name\":\"" + TABLE
                + "\",\"mainTable\":true,\"row\":[" + insertJson("P7", "周九", "90") + "," + insertJson("P8", "吴十", "91") + "]}]}";
        // A successful write answers with state 0 alone, without errMsg.
        assertEquals("{\"state\":0}", call("POST", "/businessReq/v1.0/iduByJson.do", idu, JSON_TYPE)[1]);
        assertEquals("P7 周九 90|P8 吴十 91|", rows("'P7','P8'"));
        r = JSON.parseObject(call("POST", "/businessReq/v1.0/iduByJson.do", idu,
                Collections.singletonMap("Content-Type", "text/plain"))[1]);
        // The same body sent as text/plain is refused for its content type.
        assertEquals("请求类型Content-Type不正确!", r.getString("errMsg"));
        jdbc("delete from drs_ext_ws.t_ws_person where id in ('P7','P8')");

        // the back-end relay: a front DRS forwards an ExtQueryRequest (DrsToDrs.send)
        String relay = "{\"queryReqBean\":{\"id\":\"9\",\"jsonrpc\":\"2.0\",\"method\":\"query\",\"params\":{\"data\":{\"version\":\"20180523\","
                + "\"sessionId\":\"" + APP + "\",\"userInfo\":{\"userId\":\"" + USER + "\",\"userName\":\"u\",\"userDeptNo\":\"d\",\"sfzh\":\"1\"},"
                + "\"dataObjId\":\"" + TABLE + "\",\"condition\":\"bh in ('P1','P2')\",\"fields\":\"bh,xm\",\"page\":{\"pageNo\":1,\"pageSize\":10}}}},"
                + "\"checkSession\":true,\"appKey\":\"" + APP + "\"}";
        r = JSON.parseObject(call("POST", "/recevice.do", relay, JSON_TYPE)[1]);
        assertEquals(0, r.getIntValue("state"));
        // The relay answer wraps the back-end reply in queryResBean.result, with page.total and
        // one data entry per record.
        JSONObject result = r.getJSONObject("queryResBean").getJSONObject("result");
        assertEquals(2, result.getJSONObject("page").getIntValue("total"));
        JSONArray rows = result.getJSONArray("data");
        assertEquals(2, rows.size());
        // fieldValues[1] is xm, the second requested field.
        assertEquals("李四", rows.getJSONObject(1).getJSONArray("fieldValues").getJSONObject(1).getString("value"));
    }

    /** One SOAP call: the body's payload under the given endpoint, as the caller USER. */
    static String soap(String endpoint, String payload) throws Exception {
        // Only the body goes into the envelope; no SOAP header and no SOAPAction are set.
        String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + payload + "</soapenv:Body></soapenv:Envelope>";
        // The userid in the query string is what the white list checks, as webServiceWhiteList
        // shows.
        return call("POST", "/ws/" + endpoint + "?userid=" + USER, env,
                Collections.singletonMap("Content-Type", "text/xml;charset=UTF-8"))[1];
    }

    /** The text of the return element of a SOAP reply, unescaped. */
    static String ret(String reply) {
        // Takes the first return element; from + 8 skips the eight characters of "<return>".
        int from = reply.indexOf("<return>");
        String v = reply.substring(from + 8, reply.indexOf("</return>", from));
        // &amp; is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
        return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String esc(String s) {
        // & is escaped first so the & of the entities added afterwards is not escaped again;
        // quotes are left alone, which is enough for element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String queryXml(String table) {
        // Asks for all three local columns of P1 and P2 as child elements of parameters.
        return "<userId>" + USER + "</userId><localTable>" + table + "</localTable><localFields>bh,xm,nl</localFields>"
                + "<condition>bh in ('P1','P2')</condition><pageNumber>1</pageNumber><pageSize>10</pageSize><appKey>" + APP + "</appKey>";
    }

    static String queryJson(String condition) {
        // The condition is inserted raw, so it must not contain a double quote.
        return "{\"userId\":\"" + USER + "\",\"localTable\":\"" + TABLE + "\",\"localFields\":\"bh,xm\",\"condition\":\"" + condition
                + "\",\"pageNumber\":1,\"pageSize\":10,\"appKey\":\"" + APP + "\"}";
    }

    static String insertRow(String bh, String xm, String nl) {
        return "<row><type>insert</type><column><name>bh</name><value>" + bh + "</value></column><column><name>xm</name><value>" + xm
                + "</value></column><column><name>nl</name><value>" + nl + "</value></column></row>";
    }

    static String insertJson(String bh, String xm, String nl) {
        return "{\"type\":\"insert\",\"column\":[{\"name\":\"bh\",\"value\":\"" + bh + "\"},{\"name\":\"xm\",\"value\":\"" + xm
                + "\"},{\"name\":\"nl\",\"value\":\"" + nl + "\"}]}";
    }

    /** The outside rows with the given ids, as "id name age|". */
    static String rows(String ids) throws Exception {
        Connection c = connect();
        try {
            // Ordered by id as text; an empty result means none of the ids exist.
            ResultSet rs = c.createStatement().executeQuery("select id, name, age from drs_ext_ws.t_ws_person where id in (" + ids + ") order by id");
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                // getInt gives 0 for a null age.
                b.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getInt(3)).append('|');
            }
            return b.toString();
        } finally {
            c.close();
        }
    }

    static Connection connect() throws Exception {
        // The URL names no database, so callers qualify table names or switch with "use".
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&useUnicode=true&characterEncoding=utf8", "drs", "drs");
    }
}
