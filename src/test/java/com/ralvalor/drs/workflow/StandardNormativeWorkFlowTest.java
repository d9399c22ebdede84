package com.ralvalor.drs.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;
import com.ralvalor.drs.ppc.PpcTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.CredentialServer;

/**
 * Type 6 (StandardNormativeWorkFlow) on the PPC path: an app's appQuery of resource wf6_res_bus, whose outside object
 * is served by a service bus, here this program's own appQuery (the same credentials go along), which answers for
 * the resource named by the outside object, wf6_res_near, from drs_ext_ppc.wf6_person. wf6_res_bus_x names
 * wf6_res_hidden, which the bus's catalog does not list. The data source has one URL, so writes go through a resource
 * of their own, wf6_res_bus_w, whose data source is the bus's appOperate.
 */
public class StandardNormativeWorkFlowTest extends PpcTestBase {

    static final String APP = "wf6-app-test";

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        CredentialServer.issue(APP, ORG);
        outsideTable("wf6_person", new String[] {"1", "张三", "长沙"}, new String[] {"2", "李四", "株洲"},
                new String[] {"3", "王五", "长沙"});
        bind("wf6_res_near", "wf6_ds_near", "wf6_person");
        bind("wf6_res_hidden", "wf6_ds_hidden", "wf6_person");
        String bus = DrsTestServer.start() + "/ppc/v1/app";
        for (String[] b : new String[][] {{"wf6_res_bus", "wf6_ds_bus", "wf6_res_near", "Query.do"},
            {"wf6_res_bus_x", "wf6_ds_bus_x", "wf6_res_hidden", "Query.do"}, {"wf6_res_bus_w", "wf6_ds_bus_w", "wf6_res_near", "Operate.do"}}) {
            bind(b[0], b[1], "unused");
            exec("drs", "UPDATE T_OUTSIDE_DATASOURCE SET C_URL=?, C_DATASOURCE_TYPE=1, C_DBMS_TYPE=null WHERE C_ID=?", bus + b[3], b[1]);
            exec("drs", "UPDATE T_OUTSIDE_DATASTRUCT SET C_DATAOBJECT_TYPE=6, C_DATAOBJECT=? WHERE C_ID=?", b[2], b[0]);
        }
        catalog(APP, "wf6_res_bus", "wf6_res_bus_x", "wf6_res_bus_w", "wf6_res_near");
        TypeFourBinding.clearCache();
    }

    @Test
    public void queryGoesThroughTheBusWithTheCallersCredentials() throws Exception {
        JSONObject res = post("/ppc/v1/appQuery.do", query("b-1", "wf6_res_bus", "city", "长沙"), credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        JSONObject data = res.getJSONObject("data");
        assertEquals(2, data.getJSONObject("page").getIntValue("total"));
        String rows = data.getJSONArray("dataList").toJSONString();
        assertTrue(rows, rows.contains("张三") && rows.contains("王五") && !rows.contains("李四"));
        // the bus refuses an object it does not list; its message comes back inside the caller's error
        res = post("/ppc/v1/appQuery.do", query("b-2", "wf6_res_bus_x", null, null), credentials(APP));
        assertEquals(res.toJSONString(), "500", res.getString("code"));
        assertTrue(res.toJSONString(), res.getString("message").startsWith("[60004]")
                && res.getString("message").contains("[30001]: 请求的资源（wf6_res_hidden）不存在"));
    }

    @Test
    public void writeGoesThroughTheBusToTheResourceItNames() throws Exception {
        String insert = "{\"messageId\":\"bw-1\",\"version\":\"1.0\",\"parameter\":{\"transaction\":1,\"operations\":["
                + "{\"operationId\":\"i\",\"operationType\":1,\"dataObjId\":\"wf6_res_bus_w\",\"data\":[{\"fieldValues\":["
                + "{\"field\":\"id\",\"value\":\"9\"},{\"field\":\"name\",\"value\":\"钱十\"},{\"field\":\"city\",\"value\":\"湘潭\"}]}]}]}}";
        JSONObject res = post("/ppc/v1/appOperate.do", insert, credentials(APP));
        assertEquals(res.toJSONString(), "200", res.getString("code"));
        assertEquals("钱十|湘潭", one(EXT_DB, "SELECT CONCAT(name, '|', city) FROM wf6_person WHERE id='9'"));
    }
}
