/*
 * Drives the catalog endpoints over HTTP and checks both the JSON replies and the drs tables they
 * write. The first two tests register a data source and a resource, either with two calls or with
 * one grouped call. Each then queries the resource through /ppc/v1/appQuery.do as APP, for which
 * setUp calls CredentialServer.issue, to show it is served. Deletes are checked by reply code and
 * by reading back the rows left behind. The third test seeds an outdated row and turns on the
 * job's private switch by reflection. It runs the job once, restores the switch in a finally block
 * and reads the rows the pull wrote.
 */
package com.ralvalor.drs.ppc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.ppc.sync.SyncSodTask;
import com.ralvalor.drs.util.BeanUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.CredentialServer;

/**
 * Catalog jobs: SOD pushes a data source and a resource, RBS pushes and deletes a resource group (both then
 * serve, or stop serving, PPC queries), and the scheduled pull fetches apps, grants and resources from the
 * SOD stand-in.
 */
public class SodCatalogTest extends PpcTestBase {

    /**
     * App key used both for the catalog grant and for the query credentials in the first two
     * tests.
     */
    private static final String APP = "sod-app-test";

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
        CredentialServer.issue(APP, ORG);
        // The two rows have different cities and plainQuery filters on the first one's city, so a
        // served query returns exactly one row.
        outsideTable("sod_goods", new String[] {"1", "苹果", "烟台"}, new String[] {"2", "梨", "砀山"});
    }

    /**
     * Builds only the inner fields of a data-source object, without braces, so callers can wrap it
     * or append keys such as editType; the name repeats the id.
     */
    private static String ds(String dsId, String url) {
        return "\"dsId\":\"" + dsId + "\",\"dsName\":\"" + dsId + "\",\"url\":\"" + url + "\",\"username\":\"drs\","
                + "\"password\":\"drs\",\"dbType\":\"2\",\"type\":1";
    }

    /**
     * Column list shared by both registrations: three VARCHAR fields in sort order 1 to 3, the
     * upper-case forms of the id, name and city fields that plainQuery asks for.
     */
    private static final String FIELDS = "[{\"fieldEnName\":\"ID\",\"fieldCnName\":\"编号\",\"fieldType\":\"VARCHAR\",\"sort\":\"1\"},"
            + "{\"fieldEnName\":\"NAME\",\"fieldCnName\":\"名称\",\"fieldType\":\"VARCHAR\",\"sort\":\"2\"},"
            + "{\"fieldEnName\":\"CITY\",\"fieldCnName\":\"产地\",\"fieldType\":\"VARCHAR\",\"sort\":\"3\"}]";

    /** A query without ordering (pushed resources carry no sort rights). */
    private static String plainQuery(String id, String res) {
        // The condition value keeps its SQL quotes inside the JSON string; the message id is
        // passed in so each call in a test carries its own.
        return "{\"messageId\":\"" + id + "\",\"parameter\":{\"dataObjId\":\"" + res + "\",\"fields\":\"id,name,city\","
                + "\"condition\":{\"keyValueList\":[{\"key\":\"city\",\"relationOperator\":\"=\",\"value\":\"'烟台'\"}]}}}";
    }

    @Test
    public void sodPushedDataSourceAndResourceServeAQuery() throws Exception {
        unbind("sod_res_goods", "sod_ds_goods");
        catalog(APP, "sod_res_goods");
        // The data source is registered first because the resource registration below refers to it
        // by dsId.
        JSONObject r = post("/datasource/register.do", "{\"messageId\":\"s-1\",\"parameter\":{\"dsId\":\"sod_ds_goods\","
                + "\"datasource\":{" + ds("sod_ds_goods", EXT_URL) + "}}}", json());
        // The reply JSON doubles as the assertion message, so a failure shows what the server
        // returned.
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        // dataObjId points the resource at the sod_goods table seeded in setUp.
        r = post("/resource/register.do", "{\"messageId\":\"s-2\",\"parameter\":{\"operatorId\":\"op\",\"resource\":{"
                + "\"resourceId\":\"sod_res_goods\",\"status\":4,\"name\":\"商品\",\"dsId\":\"sod_ds_goods\",\"type\":1,"
                + "\"resourceExtension\":{\"dataObjId\":\"sod_goods\",\"supportOpType\":\"2\",\"nPage\":1},"
                + "\"resourceFields\":" + FIELDS + "}}}", json());
        assertEquals(r.toJSONString(), "200", r.getString("code"));

        r = post("/ppc/v1/appQuery.do", plainQuery("s-3", "sod_res_goods"), credentials(APP));
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        // One row, because only the first of the two seeded rows matches the city condition.
        assertEquals(1, r.getJSONObject("data").getJSONArray("dataList").size());
        assertTrue(r.toJSONString(), r.toJSONString().contains("苹果"));

        // the data source still has a resource: the delete is refused and the rows stay
        r = post("/datasource/delete.do", "{\"messageId\":\"s-4\",\"parameter\":{\"dsId\":\"sod_ds_goods\"}}", json());
        assertEquals(r.toJSONString(), "500", r.getString("code"));
        // A 500 could come from any failure, so the row is read back to show the data source is
        // still there.
        assertEquals("sod_ds_goods", one("drs", "SELECT C_ID FROM T_OUTSIDE_DATASOURCE WHERE C_ID='sod_ds_goods'"));
    }

    @Test
    public void rbsRegistersAndDeletesAResourceGroup() throws Exception {
        unbind("rbs_res_goods", "rbs_ds_goods");
        catalog(APP, "rbs_res_goods");
        // One grouped request nests the data source, with editType appended after the shared
        // fields, and a resource list whose extension key is resExtInfo rather than
        // resourceExtension as in the SOD call.
        String group = "{\"messageId\":\"r-1\",\"parameter\":{\"dataSource\":{" + ds("rbs_ds_goods", EXT_URL) + ",\"editType\":1},"
                + "\"resourceList\":[{\"resourceId\":\"rbs_res_goods\",\"name\":\"商品\",\"type\":1,\"dsId\":\"rbs_ds_goods\","
                + "\"editType\":1,\"resExtInfo\":{\"dataObjId\":\"sod_goods\",\"supportOpType\":\"2\",\"nPage\":1},"
                + "\"resourceFields\":" + FIELDS + "}]}}";
        JSONObject r = post("/rbs-sod/datasource/register.do", group, json());
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        r = post("/ppc/v1/appQuery.do", plainQuery("r-2", "rbs_res_goods"), credentials(APP));
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        assertTrue(r.toJSONString(), r.toJSONString().contains("苹果"));

        // The delete names only dsId, yet the three checks below expect the data source, the
        // outside structure and the local table entry to be gone.
        r = post("/rbs-sod/datasource/delete.do", "{\"messageId\":\"r-3\",\"parameter\":{\"dsId\":\"rbs_ds_goods\"}}", json());
        assertEquals(r.toJSONString(), "200", r.getString("code"));
        assertNull(one("drs", "SELECT C_ID FROM T_OUTSIDE_DATASOURCE WHERE C_ID='rbs_ds_goods'"));
        assertNull(one("drs", "SELECT C_ID FROM T_OUTSIDE_DATASTRUCT WHERE C_ID='rbs_res_goods'"));
        assertNull(one("drs", "SELECT C_LOCAL_TABLENAME FROM T_SYSDATA_STRUCT WHERE C_LOCAL_TABLENAME='rbs_res_goods'"));
        r = post("/ppc/v1/appQuery.do", plainQuery("r-4", "rbs_res_goods"), credentials(APP));
        // The same query that succeeded above now answers 500.
        assertEquals(r.toJSONString(), "500", r.getString("code"));
    }

    @Test
    public void scheduledPullFetchesTheCatalogFromSod() throws Exception {
        // Rows from earlier runs are cleared by their standin- prefix, so the assertions read only
        // what this pull writes.
        exec("drs", "DELETE FROM T_DRS_SOD_APP WHERE APP_ID LIKE 'standin-%'");
        exec("drs", "DELETE FROM T_DRS_SOD_APP_RES WHERE APP_RESOURCE_ID LIKE 'standin-%'");
        exec("drs", "DELETE FROM T_DRS_SOD_RES WHERE RESOURCE_ID LIKE 'standin-%'");
        // an outdated copy of a resource: the pull updates it
        exec("drs", "INSERT INTO T_DRS_SOD_RES (RESOURCE_ID,NETWORK_CODE,REGIONALISM_CODE,STATUS,UPDATE_TIME)"
                + " VALUES ('standin-res-2','1','000000',4,1)");

        // the job as its schedule runs it, with its switch (sodJobs.switch, off in app.properties) on
        final SyncSodTask task = BeanUtils.getBean(SyncSodTask.class);
        // The switch is a private field, so it is read and written by reflection, and its earlier
        // value is kept for restoring.
        Field sw = SyncSodTask.class.getDeclaredField("SOD_JOB_SWITCH");
        sw.setAccessible(true);
        Object before = sw.get(task);
        sw.set(task, "1");
        // The finally block puts the old value back even when sync throws, so other tests see the
        // switch as configured.
        try {
            asScheduler(new Runnable() {
                @Override
                public void run() {
                    task.sync();
                }
            });
        } finally {
            sw.set(task, before);
        }
        assertEquals("1", one("drs", "SELECT STATUS FROM T_DRS_SOD_APP WHERE APP_ID='standin-app-1' AND REGIONALISM_CODE='000000'"));
        assertEquals("0", one("drs", "SELECT STATUS FROM T_DRS_SOD_APP WHERE APP_ID='standin-app-2'"));
        assertEquals("standin-res-1", one("drs", "SELECT RESOURCE_ID FROM T_DRS_SOD_APP_RES WHERE APP_RESOURCE_ID='standin-ar-1'"));
        assertEquals("4", one("drs", "SELECT STATUS FROM T_DRS_SOD_RES WHERE RESOURCE_ID='standin-res-1'"));
        // The seeded row had STATUS 4 and UPDATE_TIME 1; after the pull it holds STATUS 3 and the
        // pulled time, so the older copy was overwritten.
        assertEquals("3", one("drs", "SELECT STATUS FROM T_DRS_SOD_RES WHERE RESOURCE_ID='standin-res-2'"));
        assertEquals("1700000002000", one("drs", "SELECT UPDATE_TIME FROM T_DRS_SOD_RES WHERE RESOURCE_ID='standin-res-2'"));
    }
}
