/*
 * Seeds one outside table, binds it to a local table and grants one third-party app that table. It
 * also registers two caller accounts: one at the loopback address the test calls from and one at
 * another address. The single test sends the same JSON query as three callers and checks each
 * reply's state, rows or error text.
 */
package com.ralvalor.drs.prs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.ppc.PpcTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Caller authentication (sysConfig.xml authenticate_switch 1, module started by AuthInit at boot) on the
 * JSON query of /businessReq/v1.0/queryByJson.do: a caller whose web-service account names its address
 * passes; a caller without an account, or calling from another address, is refused (prsAuth.properties
 * holds no rule that would admit it).
 */
public class CallerAuthenticationTest extends PpcTestBase {

    private static final String TABLE = "auth_res_person";
    private static final String APP_KEY = "auth-app-test";

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        outsideTable("auth_person", new String[] {"1", "张三", "北京"}, new String[] {"2", "李四", "上海"});
        bind(TABLE, "auth_ds_person", "auth_person");
        // Each row is deleted before it is inserted so that a rerun does not hit existing keys;
        // the power row reuses the app key as its C_ID.
        exec("drs", "DELETE FROM T_APP_TABLE_POWER WHERE C_APPKEY=?", APP_KEY);
        exec("drs", "DELETE FROM T_THIRD_PARTY_APP WHERE C_APPKEY=?", APP_KEY);
        exec("drs", "INSERT INTO T_THIRD_PARTY_APP (C_APPKEY,C_APP_NAME,N_STATUS,C_IF_ENABLE) VALUES (?,?,1,'1')", APP_KEY, APP_KEY);
        exec("drs", "INSERT INTO T_APP_TABLE_POWER (C_ID,C_LOCAL_TABLENAME,C_APPKEY) VALUES (?,?,?)", APP_KEY, TABLE, APP_KEY);
        exec("drs", "DELETE FROM T_DRS_WS_ACCOUNT WHERE C_USER_ID LIKE 'auth-caller-%'");
        exec("drs", "INSERT INTO T_DRS_WS_ACCOUNT (C_USER_ID,C_USER_IP) VALUES ('auth-caller-here','127.0.0.1')");
        exec("drs", "INSERT INTO T_DRS_WS_ACCOUNT (C_USER_ID,C_USER_IP) VALUES ('auth-caller-elsewhere','10.9.8.7')");
    }

    /**
     * Only userId varies between calls; the condition picks one of the two seeded rows by its
     * city.
     */
    private static JSONObject query(String userId) throws Exception {
        return post("/businessReq/v1.0/queryByJson.do", "{\"userId\":\"" + userId + "\",\"appKey\":\"" + APP_KEY
                + "\",\"localTable\":\"" + TABLE + "\",\"localFields\":\"id,name,city\",\"condition\":\"city='北京'\","
                + "\"pageNumber\":1,\"pageSize\":10}", json());
    }

    @Test
    public void allowedCallerPassesOthersAreRefused() throws Exception {
        JSONObject r = query("auth-caller-here");
        assertEquals(r.toJSONString(), 0, r.getIntValue("state"));
        // The admitted caller sees the matching row and not the other one, which shows the
        // condition was applied.
        assertTrue(r.toJSONString(), r.toJSONString().contains("张三") && !r.toJSONString().contains("李四"));

        // One account registered at a different address and one id with no account at all; both
        // must get state 1 and the refusal text.
        for (String other : new String[] {"auth-caller-elsewhere", "auth-caller-unknown"}) {
            r = query(other);
            assertEquals(r.toJSONString(), 1, r.getIntValue("state"));
            assertTrue(r.toJSONString(), r.getString("errMsg").contains("无权的查询请求"));
        }
    }
}
