/*
 * Sets up configuration rows and an outside MariaDB table once, then drives the server's /jsonrpc
 * endpoint as a client and checks the JSON it answers. seed runs before any test: it writes the
 * rows through a direct JDBC connection and then clears the server's cache, so the server reads
 * the new configuration. Each test builds a request with data, query, op or operate and sends it
 * through rpc and post. It reads the reply with rows or results, or reads the outside table back
 * directly with table(). The operate test changes the O* rows of the shared outside table, and
 * seed resets them on each run.
 */
package com.ralvalor.drs.api;

import static com.ralvalor.drs.DrsTestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.TypeFourBinding;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSON-RPC data interface (/jsonrpc) as a third-party app uses it: connect, query, operate, queryAppId and
 * queryAppPower, run through the workflow against an outside MariaDB table (drs_ext_rpc.t_rpc_person) that the
 * configuration database binds to the local table RPC_PERSON (data object type 0) and, through a subquery, to
 * RPC_PERSON_OLD (type 1). The caller 127.0.0.1 may use both by the rule jsonrpcTest in prsAuth.properties.
 */
public class JsonRpcApiTest {

    static final String TABLE = "RPC_PERSON";
    static final String SQLTAB = "RPC_PERSON_OLD";
    static final String NOAUTH = "RPC_NO_CALLER_RULE";
    static final String APP = "rpcTestApp";
    static final String PKG = "com.test.rpc.person";
    /**
     * Stored as the outside data source's URL and also used by table() to read rows back around
     * the server.
     */
    static final String EXT = "jdbc:mysql://127.0.0.1:3306/drs_ext_rpc?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /**
     * Sent as "version" in every data object; the malformed-request test shows that a non-numeric
     * value is refused.
     */
    static final String VERSION = "20180523";
    /**
     * The userInfo block that every query and operate call carries.
     */
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"410000\",\"sfzh\":\"410101199001011234\"}");

    @BeforeClass
    public static void seed() throws Exception {
        // Connects to the configuration database with fixed credentials; the outside database is
        // created through this same connection.
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8", "drs", "drs");
        try {
            Statement s = c.createStatement();
            s.execute("create database if not exists drs_ext_rpc default character set utf8mb4");
            s.execute("drop table if exists drs_ext_rpc.t_rpc_person");
            s.execute("create table drs_ext_rpc.t_rpc_person (id varchar(20) primary key, name varchar(50), xb varchar(2), age int)");
            // P1-P4 feed the query test and O1-O3 the operate test; table() reads only ids
            // starting with O, so the two sets do not mix.
            s.execute("insert into drs_ext_rpc.t_rpc_person values ('P1','张三','1',30),('P2','李四','2',40),('P3','王五','1',50),('P4','赵六','2',60),"
                    + " ('O1','甲','1',11),('O2','乙','2',12),('O3','丙','1',13)");
            s.execute("drop table if exists drs_ext_rpc.t_rpc_xb");
            s.execute("create table drs_ext_rpc.t_rpc_xb (dm varchar(2) primary key, mc varchar(20))");
            s.execute("insert into drs_ext_rpc.t_rpc_xb values ('1','男'),('2','女')");
            // Each delete before an insert removes this test's own rows, so seed can run again
            // against a database that already holds them.
            s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID = 'DS-RPC-EXT'");
            s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DBMS_TYPE, C_DATASOURCE_TYPE,"
                    + " C_RES_DATA_TYPE) values ('DS-RPC-EXT', 'rpc test db', '" + EXT + "', 'drs', 'drs', 2, 0, 0)");
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID in ('OT_RPC_PERSON', 'OT_RPC_XB', 'OT_RPC_OLD')");
            // The type 1 object is a subquery keeping ages 40 and up (P2, P3, P4); the O rows,
            // aged 11-13, never appear through RPC_PERSON_OLD.
            s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE, C_ENABLE) values"
                    + " ('OT_RPC_PERSON', 'rpc person', 'DS-RPC-EXT', 't_rpc_person', 0, '1'),"
                    + " ('OT_RPC_XB', 'rpc sex dict', 'DS-RPC-EXT', 't_rpc_xb', 0, '1'),"
                    + " ('OT_RPC_OLD', 'rpc old', 'DS-RPC-EXT', '(select id, name, xb, age from t_rpc_person where age >= 40) old', 1, '1')");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID in ('OT_RPC_PERSON', 'OT_RPC_XB', 'OT_RPC_OLD')");
            // age: only > >= < <= (codes 3-6) and sorting both ways; xb: translated from the dictionary t_rpc_xb
            s.execute("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE, N_CODE_CONVERT_TYPE,"
                    + " C_FROM_OBJECT_ID, C_COLUMN_VALUE, C_CONDITION, C_SELECT_CONDITION, C_SORT_COLUMN) values"
                    + " ('OT_RPC_PERSON', 'id', '编号', 'varchar2', 0, null, null, null, null, null),"
                    + " ('OT_RPC_PERSON', 'name', '姓名', 'varchar2', 0, null, null, null, null, null),"
                    + " ('OT_RPC_PERSON', 'xb', '性别', 'varchar2', 1, 'OT_RPC_XB', 'mc', 'dm=:xb', null, null),"
                    + " ('OT_RPC_PERSON', 'age', '年龄', 'number', 0, null, null, null, '3,4,5,6', '1,2'),"
                    + " ('OT_RPC_OLD', 'id', '编号', 'varchar2', 0, null, null, null, null, null),"
                    + " ('OT_RPC_OLD', 'name', '姓名', 'varchar2', 0, null, null, null, null, null),"
                    + " ('OT_RPC_OLD', 'xb', '性别', 'varchar2', 1, 'OT_RPC_XB', 'mc', 'dm=:xb', null, null),"
                    + " ('OT_RPC_OLD', 'age', '年龄', 'number', 0, null, null, null, null, null),"
                    + " ('OT_RPC_XB', 'dm', '代码', 'varchar2', 0, null, null, null, null, null),"
                    + " ('OT_RPC_XB', 'mc', '名称', 'varchar2', 0, null, null, null, null, null)");
            // NOAUTH gets a local table entry and an app power, but no columns and no mapping.
            s.execute("delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME in ('" + TABLE + "', '" + NOAUTH + "', '" + SQLTAB + "')");
            s.execute("insert into T_SYSDATA_STRUCT values ('" + TABLE + "', 'rpc person'), ('" + NOAUTH + "', 'no caller rule'), ('" + SQLTAB + "', 'rpc old')");
            s.execute("delete from T_SYSDATA_STRUCT_COLUMN where C_BM = '" + TABLE + "'");
            s.execute("insert into T_SYSDATA_STRUCT_COLUMN (C_BM, C_ZD, C_ZDM, C_LX) values ('" + TABLE + "', 'BH', '编号', 'varchar2'),"
                    + " ('" + TABLE + "', 'XM', '姓名', 'varchar2'), ('" + TABLE + "', 'XB', '性别', 'varchar2'), ('" + TABLE + "', 'NL', '年龄', 'number')");
            s.execute("delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID in ('" + TABLE + "', '" + SQLTAB + "')");
            // Maps local BH, XM, XB, NL one to one onto id, name, xb, age, for both the table and
            // the subquery object.
            s.execute("insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN, C_OUTSIDE_COLUMN) values"
                    + " ('" + TABLE + "', 'OT_RPC_PERSON', 'BH', 'id'), ('" + TABLE + "', 'OT_RPC_PERSON', 'XM', 'name'),"
                    + " ('" + TABLE + "', 'OT_RPC_PERSON', 'XB', 'xb'), ('" + TABLE + "', 'OT_RPC_PERSON', 'NL', 'age'),"
                    + " ('" + SQLTAB + "', 'OT_RPC_OLD', 'BH', 'id'), ('" + SQLTAB + "', 'OT_RPC_OLD', 'XM', 'name'),"
                    + " ('" + SQLTAB + "', 'OT_RPC_OLD', 'XB', 'xb'), ('" + SQLTAB + "', 'OT_RPC_OLD', 'NL', 'age')");
            // The replace keeps a single app row on reruns; PKG is what queryAppId looks up.
            s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                    + "', 'rpc test', 1, '" + PKG + "', '1')");
            s.execute("delete from T_APP_TABLE_POWER where C_ID like 'RPCP-%'");
            // All three local tables are granted to the app, so a refusal of NOAUTH can only come
            // from the missing caller rule.
            s.execute("insert into T_APP_TABLE_POWER values ('RPCP-1', '" + TABLE + "', '" + APP + "'), ('RPCP-2', '" + NOAUTH + "', '" + APP + "'),"
                    + " ('RPCP-3', '" + SQLTAB + "', '" + APP + "')");
        } finally {
            // Closed in finally so a failing statement does not leave the connection open.
            c.close();
        }
        // call returns the status at index 0 and the body at index 1; the body must read "true"
        // once the cache is cleared.
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    /** One JSON-RPC call: method and params.data; returns the whole response. */
    static JSONObject rpc(String method, Object data) throws Exception {
        // An ordered JSONObject keeps the keys in the order they are put when the request is
        // serialized.
        JSONObject req = new JSONObject(true);
        req.put("jsonrpc", "2.0");
        req.put("method", method);
        req.put("id", "t1");
        JSONObject params = new JSONObject();
        params.put("data", data);
        // Every request carries an empty sign.
        params.put("sign", "");
        req.put("params", params);
        return JSON.parseObject(post(req.toJSONString()));
    }

    static String post(String body) throws Exception {
        String[] r = call("POST", "/jsonrpc", body, Collections.singletonMap("Content-Type", "application/json"));
        // Even JSON-RPC errors must arrive with HTTP 200; a failure shows the body as the message.
        assertEquals(r[1], "200", r[0]);
        return r[1];
    }

    /**
     * version and sessionId go in first and the kv pairs follow in name/value order. A later put
     * with the same name replaces the earlier value, which is how tests swap sessionId or version.
     * With no arguments only the two defaults are sent.
     */
    static JSONObject data(Object... kv) {
        JSONObject d = new JSONObject(true);
        d.put("version", VERSION);
        d.put("sessionId", APP);
        for (int i = 0; i < kv.length; i += 2) {
            d.put((String) kv[i], kv[i + 1]);
        }
        return d;
    }

    /**
     * Wraps pageNo and pageSize in a "page" object and returns only the "result" part of the
     * response.
     */
    static JSONObject query(String fields, String condition, String orderBy, int pageNo, int pageSize) throws Exception {
        JSONObject page = new JSONObject();
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        return rpc("query", data("userInfo", USER, "dataObjId", TABLE, "fields", fields, "condition", condition, "orderBy", orderBy,
                "page", page)).getJSONObject("result");
    }

    /** The field values of each result row, as "field=value" joined by ",", rows by ";". */
    static String rows(JSONObject result) {
        StringBuilder b = new StringBuilder();
        for (Object row : result.getJSONArray("data")) {
            for (Object fv : ((JSONObject) row).getJSONArray("fieldValues")) {
                JSONObject f = (JSONObject) fv;
                b.append(f.getString("field")).append('=').append(f.getString("value")).append(',');
            }
            // Turns the row's trailing comma into the row separator.
            b.setCharAt(b.length() - 1, ';');
        }
        // Drops the last ';'. This needs at least one row with at least one field, otherwise the
        // index becomes -1.
        return b.substring(0, b.length() - 1);
    }

    /** One operation of an operate call; data null leaves it out. */
    static JSONObject op(String id, int type, String condition, String... fieldValues) {
        // Every operation targets TABLE. Type 1 inserts, 2 updates and 3 deletes, as the operate
        // test uses them.
        JSONObject o = new JSONObject(true);
        o.put("operationId", id);
        o.put("operationType", type);
        o.put("dataObjId", TABLE);
        o.put("condition", condition);
        // With no field values the "data" key is absent, as for a delete.
        if (fieldValues.length > 0) {
            JSONArray fvs = new JSONArray();
            for (int i = 0; i < fieldValues.length; i += 2) {
                JSONObject fv = new JSONObject(true);
                fv.put("field", fieldValues[i]);
                fv.put("value", fieldValues[i + 1]);
                fvs.add(fv);
            }
            // Field/value pairs become one row: data is a one-element list holding {"fieldValues":
            // [...]}.
            o.put("data", Collections.singletonList(Collections.singletonMap("fieldValues", fvs)));
        }
        return o;
    }

    /**
     * transaction 1 runs all operations in one transaction and 0 runs them separately.
     */
    static JSONObject operate(int transaction, JSONObject... ops) throws Exception {
        return rpc("operate", data("transaction", transaction, "userInfo", USER, "operations", ops)).getJSONObject("result");
    }

    /** The outside table's rows of the operate test (ids O*) as "id:name:xb:age", ordered by id. */
    static String table() throws Exception {
        // Rows come back space-separated, e.g. "O1:甲甲:1:11 O2:乙:2:12".
        return TypeFourBinding.dbRows(EXT, "select id, name, xb, age from t_rpc_person where id like 'O%' order by id");
    }

    @Test
    public void connectGivesSessionToAnyAppAndQueryRefusesUnknownApp() throws Exception {
        JSONObject d = new JSONObject();
        d.put("appId", APP);
        d.put("version", VERSION);
        // A long timestamp of digits with a nonce: connect sees the usual fields of a signed
        // handshake.
        d.put("timestamp", 20240102030405006L);
        d.put("nonce", "n1");
        JSONObject whole = rpc("connect", d);
        // the response echoes the request's id
        assertEquals("t1", whole.getString("id"));
        JSONObject r = whole.getJSONObject("result");
        assertEquals(1, r.getIntValue("code"));
        assertEquals(APP, r.getJSONObject("data").getString("sessionId"));
        // The data's appId is "drs", whatever app id was sent.
        assertEquals("drs", r.getJSONObject("data").getString("appId"));

        // any app id gets a session (the app id); an unknown app is refused when it queries
        d.put("appId", "noSuchRpcApp");
        r = rpc("connect", d).getJSONObject("result");
        assertEquals(1, r.getIntValue("code"));
        assertEquals("noSuchRpcApp", r.getJSONObject("data").getString("sessionId"));
        JSONObject q = data("userInfo", USER, "dataObjId", TABLE, "fields", "BH");
        q.put("sessionId", "noSuchRpcApp");
        r = rpc("query", q).getJSONObject("result");
        // code 2 means refused; the message starts with the bracketed error number.
        assertEquals(2, r.getIntValue("code"));
        assertTrue(r.getString("msg"), r.getString("msg").startsWith("[20001]"));
    }

    @Test
    public void queryFieldsConditionOrderPageAndDictionary() throws Exception {
        // fields, condition, order by and page: ages >= 40 are P2 40, P3 50, P4 60; the second page of 2 by age desc is P2.
        // On a type 0 table the condition names local fields in lower case (ParseAppReqCondition lower-cases its keys).
        JSONObject r = query("BH,XM,XB,NL", "nl >= 40", "NL desc", 2, 2);
        assertEquals(r.toString(), 1, r.getIntValue("code"));
        assertEquals(3, r.getJSONObject("page").getIntValue("total"));
        assertEquals("BH=P2,XM=李四,XB=女,NL=40", rows(r));
        // The third field value is XB: stored '2', shown as 女 through the t_rpc_xb dictionary, and
        // flagged with isCode 1.
        JSONObject xb = r.getJSONArray("data").getJSONObject(0).getJSONArray("fieldValues").getJSONObject(2);
        assertEquals(1, xb.getIntValue("isCode"));
        assertEquals("2", xb.getString("codeValue"));
        r = query("BH,XM", "nl >= 40", "NL desc", 1, 2);
        assertEquals("BH=P4,XM=赵六;BH=P3,XM=王五", rows(r));

        // the column allows only > >= < <= on age, and sorting it only where C_SORT_COLUMN says so
        r = query("BH", "nl = 40", null, 1, 10);
        assertEquals(2, r.getIntValue("code"));
        assertEquals("[40008]: 请求Body中,condition节点参数格式不正确：[字段[nl]不支持的运算符]。", r.getString("msg"));
        // XM maps to name, whose C_SORT_COLUMN is null; the message names the outside column.
        r = query("BH", null, "XM asc", 1, 10);
        assertEquals(2, r.getIntValue("code"));
        assertEquals("字段[name]不支持排序", r.getString("msg"));

        // type 1: the data object is an SQL statement (a subquery) over the same table
        r = rpc("query", data("userInfo", USER, "dataObjId", SQLTAB, "fields", "BH,XB", "condition", "NL >= 50")).getJSONObject("result");
        assertEquals("BH=P3,XB=男;BH=P4,XB=女", rows(r));

        // a table the app may use but no caller rule (prsAuth.properties) covers
        r = rpc("query", data("userInfo", USER, "dataObjId", NOAUTH, "fields", "*")).getJSONObject("result");
        assertEquals(2, r.getIntValue("code"));
        assertEquals("无权的查询请求: " + NOAUTH, r.getString("msg"));
    }

    @Test
    public void operateInOneTransactionAndWithout() throws Exception {
        // insert, update and delete in one transaction
        JSONObject r = operate(1, op("o1", 1, null, "BH", "O9", "XM", "壬", "XB", "2", "NL", "19"),
                op("o2", 2, "BH='O1'", "XM", "甲甲"), op("o3", 3, "BH='O3'"));
        assertEquals(1, r.getIntValue("code"));
        // Each operation reports code 1 and one affected row.
        assertEquals("[o1, 1, 1, o2, 1, 1, o3, 1, 1]", results(r));
        assertEquals("O1:甲甲:1:11 O2:乙:2:12 O9:壬:2:19", table());

        // in one transaction the failing insert (duplicate key) undoes the update before it
        r = operate(1, op("t1", 2, "BH='O2'", "XM", "乙乙"), op("t2", 1, null, "BH", "O1", "XM", "重复", "XB", "1", "NL", "1"));
        // Both operations report code 2 and 0 rows, and the table equals the earlier state, so the
        // update was rolled back.
        assertEquals("[t1, 2, 0, t2, 2, 0]", results(r));
        // The insert's message carries the database's duplicate-key text for O1.
        assertTrue(r.toString(), r.getJSONArray("data").getJSONObject(1).getString("operationMsg").contains("Duplicate entry"));
        assertEquals("O1:甲甲:1:11 O2:乙:2:12 O9:壬:2:19", table());
        // without one, the update stays and only the insert fails
        r = operate(0, op("t1", 2, "BH='O2'", "XM", "乙乙"), op("t2", 1, null, "BH", "O1", "XM", "重复", "XB", "1", "NL", "1"));
        assertEquals("[t1, 1, 1, t2, 2, 0]", results(r));
        assertEquals("O1:甲甲:1:11 O2:乙乙:2:12 O9:壬:2:19", table());
        // text that only begins like a date function is a value like any other
        r = operate(0, op("t3", 1, null, "BH", "O7", "XM", "to_date 待定", "XB", "1", "NL", "7"));
        assertEquals("[t3, 1, 1]", results(r));
        assertEquals("O1:甲甲:1:11 O2:乙乙:2:12 O7:to_date 待定:1:7 O9:壬:2:19", table());
    }

    /** operationId, operationCode and operationNum of each operation result. */
    static String results(JSONObject result) {
        // Flattens the result into id, code and count per operation, in the reply's order.
        JSONArray out = new JSONArray();
        for (Object o : result.getJSONArray("data")) {
            JSONObject d = (JSONObject) o;
            out.add(d.getString("operationId"));
            out.add(d.getString("operationCode"));
            out.add(d.getIntValue("operationNum"));
        }
        // Adds a space after each comma and removes the quotes, giving e.g. "[o1, 1, 1]".
        return out.toString().replace(",", ", ").replace("\"", "");
    }

    @Test
    public void appIdAndAppPower() throws Exception {
        // A known package returns the app key.
        JSONObject r = rpc("queryAppId", data("appPkg", PKG)).getJSONObject("result");
        assertEquals(1, r.getIntValue("code"));
        assertEquals(APP, r.getJSONObject("data").getString("appId"));
        r = rpc("queryAppId", data("appPkg", "com.test.rpc.none")).getJSONObject("result");
        assertEquals(1, r.getIntValue("code"));
        // An unknown package still has code 1, but data is absent.
        assertNull(r.get("data"));

        r = rpc("queryAppPower", data("appId", APP)).getJSONObject("result");
        assertEquals(1, r.getIntValue("code"));
        // Lists every table granted in T_APP_TABLE_POWER with its T_SYSDATA_STRUCT name, including
        // NOAUTH, in this fixed order.
        assertEquals("[{\"reqObjId\":\"" + NOAUTH + "\",\"reqObjName\":\"no caller rule\"},{\"reqObjId\":\"" + TABLE
                + "\",\"reqObjName\":\"rpc person\"},{\"reqObjId\":\"" + SQLTAB + "\",\"reqObjName\":\"rpc old\"}]", r.getJSONArray("data").toJSONString());
    }

    @Test
    public void malformedRequestsGetJsonRpcErrors() throws Exception {
        // post is called directly, since the body is not JSON and rpc would build a valid request.
        JSONObject r = JSON.parseObject(post("this is not json"));
        assertEquals(-32700, r.getJSONObject("error").getIntValue("code"));
        assertEquals("[40002]: 请求Body体参数为空或不正确", r.getJSONObject("error").getString("message"));
        // With no parsable id the reply's id comes back as the text "null".
        assertEquals("null", r.getString("id"));
        // An unknown method name gives the error object, not a result.
        assertEquals(-32601, rpc("dropTable", data()).getJSONObject("error").getIntValue("code"));

        // a version that is no number is refused in the result, as a low one is
        JSONObject q = data("userInfo", USER, "dataObjId", TABLE, "fields", "BH");
        // Replaces the default VERSION after data() built the object.
        q.put("version", "2018.05.23");
        assertEquals("[40012]: 请求Body中，version版本号不正确", rpc("query", q).getJSONObject("result").getString("msg"));
    }
}
