package com.ralvalor.drs.ppc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.CredentialServer;

/**
 * PPC credential API (/ppc/v1/appQuery.do, appOperate.do): an app with credentials the credential server
 * issued, registered in the SOD catalog and granted the resource, reads and writes a local table bound to
 * an outside MariaDB table; requests failing a gate are refused with its code.
 */
public class PpcAppTest extends PpcTestBase {

    private static final String APP = "ppc-app-test";
    private static final String RES = "ppc_res_person";
    private static final String OTHER = "ppc_res_other";

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        CredentialServer.issue(APP, ORG);
        CredentialServer.issue("ppc-app-unlisted", ORG);
        outsideTable("ppc_person", new String[] {"1", "张三", "北京"}, new String[] {"2", "李四", "上海"},
                new String[] {"3", "王五", "北京"});
        bind(RES, "ppc_ds_person", "ppc_person");
        bind(OTHER, "ppc_ds_other", "ppc_person");
        catalog(APP, RES);
        catalog("ppc-app-other", OTHER);
        catalog("ppc-app-cascade", RES);
    }

    @Test
    public void queryAndOperateWithGoodCredentials() throws Exception {
        JSONObject res = post("/ppc/v1/appQuery.do", query("q-1", RES, "city", "北京"), credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals("q-1", res.getString("messageId"));
        JSONObject data = res.getJSONObject("data");
        assertEquals(2, data.getJSONObject("page").getIntValue("total"));
        JSONArray rows = data.getJSONArray("dataList");
        assertEquals(2, rows.size());
        assertTrue(rows.toJSONString(), rows.getJSONObject(0).toJSONString().contains("张三"));
        assertTrue(rows.toJSONString(), rows.getJSONObject(1).toJSONString().contains("王五"));

        String insert = "{\"messageId\":\"o-1\",\"version\":\"1.0\",\"parameter\":{\"transaction\":1,\"operations\":["
                + "{\"operationId\":\"op1\",\"operationType\":1,\"dataObjId\":\"" + RES + "\",\"data\":[{\"fieldValues\":["
                + "{\"field\":\"id\",\"value\":\"4\"},{\"field\":\"name\",\"value\":\"赵六\"},{\"field\":\"city\",\"value\":\"广州\"}]}]},"
                + "{\"operationId\":\"op2\",\"operationType\":2,\"dataObjId\":\"" + RES + "\",\"condition\":{\"keyValueList\":"
                + "[{\"key\":\"id\",\"relationOperator\":\"=\",\"value\":\"'2'\"}]},\"data\":[{\"fieldValues\":["
                + "{\"field\":\"city\",\"value\":\"深圳\"}]}]}]}}";
        res = post("/ppc/v1/appOperate.do", insert, credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals(2, res.getJSONObject("data").getJSONArray("operations").size());
        assertEquals("赵六", one(EXT_DB, "SELECT name FROM ppc_person WHERE id='4'"));
        assertEquals("深圳", one(EXT_DB, "SELECT city FROM ppc_person WHERE id='2'"));
    }

    @Test
    public void requestsFailingAGateAreRefusedWithTheirCode() throws Exception {
        long now = System.currentTimeMillis();
        String body = query("q-2", RES, null, null);
        // no credential headers (interceptor)
        assertRefused("[11001]", post("/ppc/v1/appQuery.do", body, json()));
        // a credential whose window ended an hour ago (beyond the tolerance)
        assertRefused("[11014]", post("/ppc/v1/appQuery.do", body, credentials(APP, now - 7200000L, now - 3600000L)));
        // a credential the credential server did not issue
        assertRefused("[11016]", post("/ppc/v1/appQuery.do", body, credentials("ppc-app-forged")));
        // issued, but the app is not in the SOD catalog
        assertRefused("[20001]", post("/ppc/v1/appQuery.do", body, credentials("ppc-app-unlisted")));
        // a resource the app is not granted, by query and by operation
        assertRefused("[30003]", post("/ppc/v1/appQuery.do", query("q-3", OTHER, null, null), credentials(APP)));
        String delete = "{\"messageId\":\"o-2\",\"parameter\":{\"transaction\":0,\"operations\":[{\"operationId\":\"d\","
                + "\"operationType\":3,\"dataObjId\":\"" + OTHER + "\",\"condition\":{\"keyValueList\":[{\"key\":\"id\","
                + "\"relationOperator\":\"=\",\"value\":\"'1'\"}]}}]}}";
        assertRefused("[30003]", post("/ppc/v1/appOperate.do", delete, credentials(APP)));
        assertEquals("张三", one(EXT_DB, "SELECT name FROM ppc_person WHERE id='1'"));
    }

    @Test
    public void cascadeQueryChecksTheGrantButNotTheCredential() throws Exception {
        // a peer node passes on the app's credential, which this node's credential server never issued
        JSONObject res = post("/ppc/v1/casCadeQuery.do", query("c-1", RES, "id", "1"), credentials("ppc-app-cascade"));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals(1, res.getJSONObject("data").getJSONArray("dataList").size());
        assertRefused("[30003]", post("/ppc/v1/casCadeQuery.do", query("c-2", OTHER, null, null), credentials("ppc-app-cascade")));
    }

    @Test
    public void operateOfAResourceOnTheOtherNetworkLandsOnThe25Node() throws Exception {
        // a node of the same region on network 2, whose 2.5 address is this program (network 1, the resource's)
        Map<String, String> cfg = new HashMap<String, String>();
        cfg.put("drs.networkCode", "2");
        cfg.put("drs_2.5.url", DrsTestServer.start());
        DrsTestServer.Instance net2 = DrsTestServer.startInstance("ppc-net2", cfg, null);
        try {
            JSONObject res = postAt(net2.base, "/ppc/v1/appOperate.do", operate("n-1", RES, "7", "孙七", "7", "天津"), credentials(APP));
            assertEquals(res.toJSONString(), "200", res.getString("code"));
            assertEquals("孙七", one(EXT_DB, "SELECT name FROM ppc_person WHERE id='7'"));
        } finally {
            net2.stop();
        }
    }

    static void assertRefused(String code, JSONObject res) {
        assertEquals(res.toJSONString(), "500", res.getString("code"));
        assertTrue(res.toJSONString(), res.getString("message").startsWith(code));
    }
}
