package com.ralvalor.drs.ppc;

import static com.ralvalor.drs.ppc.PpcAppTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CredentialServer;

/**
 * Two nodes on this machine: the in-process program is the local node (drs.isGateway=0, configuration database drs,
 * resource gw_res_person bound to drs_ext_ppc.gw_person); a second JVM is the gateway (drs.isGateway=1, drs_hzj_url =
 * the local node) with an empty configuration database of its own, drs_ppc_gw. The gateway forwards an app's
 * appQuery/appOperate to the local node's interNetWorkQuery/interNetWorkOperate, where the checks are made. The
 * local node also serves casCadeOperate for a peer node, checking the resource and the grant but not the credential.
 */
public class GatewayCascadeTest extends PpcTestBase {

    private static final String APP = "gw-app-test";
    private static final String CASCADE = "gw-app-cascade";
    private static final String RES = "gw_res_person";
    private static final String OTHER = "gw_res_other";
    private static final String FAR = "gw_res_far";

    private static DrsTestServer.Instance gateway;

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        CredentialServer.issue(APP, ORG);
        outsideTable("gw_person", new String[] {"1", "张三", "北京"}, new String[] {"2", "李四", "上海"});
        bind(RES, "gw_ds_person", "gw_person");
        bind(OTHER, "gw_ds_other", "gw_person");
        bind(FAR, "gw_ds_far", "gw_person");
        catalog(APP, RES);
        catalog(CASCADE, RES, FAR);
        catalog("gw-app-other", OTHER);
        // a resource of another region on another network: no route leads there
        exec("drs", "UPDATE T_DRS_SOD_RES SET REGIONALISM_CODE='999999', NETWORK_CODE='9' WHERE RESOURCE_ID=?", FAR);
        Map<String, String> cfg = new HashMap<String, String>();
        cfg.put("drs.isGateway", "1");
        cfg.put("drs_hzj_url", DrsTestServer.start() + "/ws/DataRequest?wsdl");
        gateway = DrsTestServer.startInstance("ppc-gateway", cfg, "drs_ppc_gw");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void gatewayForwardsToTheLocalNodeWhichMakesTheChecks() throws Exception {
        JSONObject res = postAt(gateway.base, "/ppc/v1/appQuery.do", query("gq-1", RES, "city", "上海"), credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals("gq-1", res.getString("messageId"));
        assertEquals(1, res.getJSONObject("data").getJSONObject("page").getIntValue("total"));
        assertTrue(res.toJSONString(), res.getJSONObject("data").getJSONArray("dataList").toJSONString().contains("李四"));

        res = postAt(gateway.base, "/ppc/v1/appOperate.do", operate("go-1", RES, "3", "王五", "2", "深圳"), credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals(2, res.getJSONObject("data").getJSONArray("operations").size());
        assertEquals("王五", one(EXT_DB, "SELECT name FROM gw_person WHERE id='3'"));
        assertEquals("深圳", one(EXT_DB, "SELECT city FROM gw_person WHERE id='2'"));

        // a gateway forwards a peer's cascade call the same way
        res = postAt(gateway.base, "/ppc/v1/casCadeQuery.do", query("gc-1", RES, "id", "3"), credentials(APP));
        assertEquals(res.toJSONString(), "王五", res.getJSONObject("data").getJSONArray("dataList").getJSONObject(0)
                .getJSONArray("fieldValues").getJSONObject(1).getString("value"));

        // the local node refuses what the app may not do, though the gateway checks nothing itself
        assertRefused("[11016]", postAt(gateway.base, "/ppc/v1/appQuery.do", query("gq-2", RES, null, null), credentials("gw-app-forged")));
        assertRefused("[30003]", postAt(gateway.base, "/ppc/v1/appQuery.do", query("gq-3", OTHER, null, null), credentials(APP)));
        assertRefused("[30003]", postAt(gateway.base, "/ppc/v1/appOperate.do", operate("go-2", OTHER, "5", "孙七", "1", "天津"),
                credentials(APP)));
        assertEquals(null, one(EXT_DB, "SELECT name FROM gw_person WHERE id='5'"));
        // so is a request whose second operation is on such a resource
        String second = "\"operationId\":\"u\",\"operationType\":2,\"dataObjId\":\"";
        assertRefused("[30003]", postAt(gateway.base, "/ppc/v1/appOperate.do", operate("go-3", RES, "8", "郑十", "1", "西安")
                .replace(second + RES, second + OTHER), credentials(APP)));
        assertEquals(null, one(EXT_DB, "SELECT name FROM gw_person WHERE id='8'"));
        assertEquals("北京", one(EXT_DB, "SELECT city FROM gw_person WHERE id='1'"));
    }

    @Test
    public void cascadeOperateChecksResourceAndGrantButNotTheCredential() throws Exception {
        // the peer passes on the app's credential, which this node's credential server never issued
        JSONObject res = post("/ppc/v1/casCadeOperate.do", operate("co-1", RES, "6", "周八", "1", "杭州"), credentials(CASCADE));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals("周八 杭州", one(EXT_DB, "SELECT CONCAT(name,' ',city) FROM gw_person WHERE id='6'"));
        assertEquals("杭州", one(EXT_DB, "SELECT city FROM gw_person WHERE id='1'"));

        assertRefused("[30003]", post("/ppc/v1/casCadeOperate.do", operate("co-2", OTHER, "7", "吴九", "6", "成都"), credentials(CASCADE)));
        assertRefused("[30001]", post("/ppc/v1/casCadeOperate.do", operate("co-3", "gw_res_unknown", "7", "吴九", "6", "成都"),
                credentials(CASCADE)));
        res = post("/ppc/v1/casCadeOperate.do", operate("co-4", FAR, "7", "吴九", "6", "成都"), credentials(CASCADE));
        assertEquals(res.toJSONString(), "500", res.getString("code"));
        assertTrue(res.toJSONString(), res.getString("message").contains("禁止访问"));
        assertEquals(null, one(EXT_DB, "SELECT name FROM gw_person WHERE id='7'"));
        assertEquals("杭州", one(EXT_DB, "SELECT city FROM gw_person WHERE id='6'"));
    }

}
