package com.ralvalor.drs.workflow.business;

import static com.ralvalor.drs.DrsTestServer.call;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.drs.TypeFourBinding;

import org.dom4j.Node;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AdapterStandIns;

/**
 * Queries and writes through the JSON-RPC data interface, as a third-party app, on local tables bound to outside
 * data objects served by vendor adapters: type 2 Dragon RBSP (PCI bus, or the node when sysConfig
 * /root/dragonsoft_sl is 1), type 7 Dragon HTTP+JSON, type 3 traffic 6-in-1 (old and new client chosen by the
 * url). The outside services are the stand-ins of stubs/ (standin.AdapterStandIns) with their data sets.
 */
public class OutsideServiceAdaptersTest {

    static final String APP = "adpTestApp";
    /**
     * Caller identity sent with every rpc.
     */
    static final JSONObject USER = JSON.parseObject(
            "{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"410100\",\"sfzh\":\"410101199001011234\"}");

    @BeforeClass
    public static void seed() throws Exception {
        AdapterStandIns.start();
        // The old and new traffic data sources differ only in the last path segment appended to
        // this base.
        String tmri = "http://127.0.0.1:" + AdapterStandIns.TRAFFIC_PORT + "/trffweb/services/";
        Connection c = DriverManager.getConnection(
                "jdbc:mysql://127.0.0.1:3306/drs?useSSL=false&useUnicode=true&characterEncoding=utf8", "drs", "drs");
        try {
            Statement s = c.createStatement();
            // The LIKE prefixes limit each delete to this test's rows, so reruns start from the
            // same state.
            s.execute("delete from T_OUTSIDE_DATASOURCE where C_ID like 'DS-ADP-%'");
            s.execute("insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DATASOURCE_TYPE,"
                    + " C_RES_DATA_TYPE) values"
                    + " ('DS-ADP-DRAGON', 'dragon rbsp', '127.0.0.1:" + AdapterStandIns.DRAGON_RBSP_PORT + "', 'DRS-SENDER', '', 1, 0),"
                    + " ('DS-ADP-DJSON', 'dragon json', 'http://127.0.0.1:" + AdapterStandIns.DRAGON_JSON_PORT
                    + "/dragon/resource', 'DRS-SENDER', '', 1, 0),"
                    + " ('DS-ADP-TMRI-OLD', 'tmri old', '" + tmri + "TmriOutAccess', '', '', 1, 0),"
                    + " ('DS-ADP-TMRI-NEW', 'tmri new', '" + tmri + "TmriOutNewAccess', '', '', 1, 0)");
            // outside table, data source, data object, type, owner (receiver / resource@service / xtlb,jkid), columns (name:cutType)
            String[][] outs = {
                {"ADP.RK.A001", "DS-ADP-DRAGON", "A001", "2", "GA-RK-NODE", "xm:0,sfzh:0,xb:0,csrq:0"},
                {"ADP.RK.Z999", "DS-ADP-DRAGON", "Z999", "2", "GA-RK-NODE", "xm:0,sfzh:0"},
                {"ADP_JL_JDC", "DS-ADP-DJSON", "R_JDC_JBXX", "7", "R_JDC_JBXX@S-JL-JSON", "hphm:2,hpzl:0,syr:0,clsbdh:0"},
                {"ADP_TMRI_VEH_OLD", "DS-ADP-TMRI-OLD", "01C21", "3", "01,01C21", "hphm:1,hpzl:0,syr:0,clsbdh:0"},
                {"ADP_TMRI_VEH_NEW", "DS-ADP-TMRI-NEW", "01C21", "3", "01C21", "hphm:1,hpzl:0,syr:0,clsbdh:0"},
                {"ADP_TMRI_SURVEIL", "DS-ADP-TMRI-NEW", "04C52", "3", "04,04C52", "hphm:0,hpzl:0,wfsj:0,wfdd:0,wfxw:0"}};
            // local table → its outside tables
            String[][] locals = {{"ADP_RK", "ADP.RK.A001"}, {"ADP_RK_X", "ADP.RK.Z999"}, {"ADP_JDC_JL", "ADP_JL_JDC"},
                {"ADP_VEH", "ADP_TMRI_VEH_OLD,ADP_TMRI_VEH_NEW"}, {"ADP_VIO", "ADP_TMRI_SURVEIL"}};
            // All five tables are cleared before any insert, so stale rows of a changed layout
            // cannot linger.
            s.execute("delete from T_OUTSIDE_DATASTRUCT where C_ID like 'ADP%'");
            s.execute("delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID like 'ADP%'");
            s.execute("delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID like 'ADP%'");
            s.execute("delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME like 'ADP%'");
            s.execute("delete from T_APP_TABLE_POWER where C_ID like 'ADPP-%'");
            // Each outs row becomes one outside table with a 5 s timeout, enabled, plus one column
            // row per "name:cutType" pair.
            for (String[] o : outs) {
                s.execute("insert into T_OUTSIDE_DATASTRUCT (C_ID, C_DATASTRUCT_NAME, C_DATASOURCE_ID, C_DATAOBJECT, C_DATAOBJECT_TYPE,"
                        + " C_OWNER, N_TIMEOUT, C_ENABLE) values ('" + o[0] + "', '" + o[0] + " task', '" + o[1] + "', '" + o[2]
                        + "', " + o[3] + ", '" + o[4] + "', 5, '1')");
                for (String col : o[5].split(",")) {
                    // For example, "hphm:2" gives column hphm with N_CUT_TYPE 2.
                    String[] nc = col.split(":");
                    s.execute("insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID, C_NAME, C_COMMENT, C_DATATYPE, N_CUT_TYPE) values ('"
                            + o[0] + "', '" + nc[0] + "', '" + nc[0] + "', 'varchar2', " + nc[1] + ")");
                }
            }
            // Each local table gets its struct row, a power row "ADPP-<local>" granting APP, and
            // one map row per column of every outside table it lists.
            for (String[] l : locals) {
                s.execute("insert into T_SYSDATA_STRUCT values ('" + l[0] + "', '" + l[0] + "')");
                s.execute("insert into T_APP_TABLE_POWER values ('ADPP-" + l[0] + "', '" + l[0] + "', '" + APP + "')");
                // ADP_VEH lists two outside tables, so it is mapped to both the old and the new
                // traffic table.
                for (String ot : l[1].split(",")) {
                    for (String[] o : outs) {
                        // Finds the outs row whose id matches. A listed name with no match adds no
                        // map rows.
                        if (!o[0].equals(ot)) {
                            continue;
                        }
                        for (String col : o[5].split(",")) {
                            String out = col.split(":")[0];
                            // the Dragon JSON table keeps the local names lower case, as its adapter looks for "hphm"
                            String local = "7".equals(o[3]) ? out : out.toUpperCase();
                            s.execute("insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID, C_OUTSIDE_OBJECT_ID, C_LOCAL_COLUMN,"
                                    + " C_OUTSIDE_COLUMN) values ('" + l[0] + "', '" + ot + "', '" + local + "', '" + out + "')");
                        }
                    }
                }
            }
            s.execute("replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                    + "', 'adapter test', 1, 'com.test.adp', '1')");
        } finally {
            c.close();
        }
        // The second element of call's result is the response body, which must read "true" once
        // the cache is cleared.
        assertEquals("true", call("GET", "/annoy/clearCache.do", null, null)[1].trim());
    }

    /**
     * Builds the query for page 1 of 10. A non-null sourceId adds source.sourceId to pin the data
     * source, while null leaves the choice to the server.
     */
    static JSONObject query(String table, String fields, String condition, String sourceId) throws Exception {
        JSONObject d = TypeFourBinding.queryData(table, fields, condition, 1, 10);
        if (sourceId != null) {
            d.put("source", Collections.singletonMap("sourceId", sourceId));
        }
        return TypeFourBinding.rpc(APP, USER, "query", d);
    }

    /**
     * Sends one insert (operationType 1) into ADP_VIO in a transaction. Only the plate and time
     * vary; plate type, place and act are fixed.
     */
    static JSONObject write(String hphm, String wfsj) throws Exception {
        JSONArray ops = JSON.parseArray("[{\"operationId\":\"w1\",\"operationType\":1,\"dataObjId\":\"ADP_VIO\",\"data\":[{\"fieldValues\":["
                + "{\"field\":\"HPHM\",\"value\":\"" + hphm + "\"},{\"field\":\"HPZL\",\"value\":\"02\"},"
                + "{\"field\":\"WFSJ\",\"value\":\"" + wfsj + "\"},{\"field\":\"WFDD\",\"value\":\"41010001\"},"
                + "{\"field\":\"WFXW\",\"value\":\"1345\"}]}]}]");
        JSONObject d = new JSONObject(true);
        d.put("transaction", 1);
        d.put("operations", ops);
        return TypeFourBinding.rpc(APP, USER, "operate", d);
    }

    @Test
    public void dragonRbspThroughBusAndThroughNode() throws Exception {
        String two = "XM=张三,SFZH=410102199001011234,CSRQ=19900101;XM=张三,SFZH=410205200002024567,CSRQ=20000202;";
        // The live node of the config document is changed in place, and the next query is expected
        // to take the new mode.
        Node sl = SysConfigInfo.getInstance().getDoc().selectSingleNode("/root/dragonsoft_sl");
        String before = sl.getText();
        try {
            // Mode "0" is checked against the pci counter and "1" against the node counter.
            for (String mode : new String[] {"0", "1"}) {
                String way = "1".equals(mode) ? "node" : "pci";
                sl.setText(mode);
                long served = AdapterStandIns.dragon().served(way);
                assertEquals(way, two, rows(query("ADP_RK", "XM,SFZH,CSRQ", "XM='张三'", null), false));
                // the node's return code 010 comes back as its text from config/dragon-err-desc.xml
                assertEquals(way, "2:请求的数据对象不存在", rows(query("ADP_RK_X", "XM", "XM='张三'", null), false));
                // Both queries, the one with rows and the refused one, must raise the chosen way's
                // counter, so each reached that way.
                assertEquals(way, served + 2, AdapterStandIns.dragon().served(way));
            }
        } finally {
            // Restoring the node in finally keeps a failed assertion from leaving the mode changed
            // for other tests.
            sl.setText(before);
        }
    }

    @Test
    public void dragonHttpJsonCutsPlateProvince() throws Exception {
        // hphm has cutType 2: the service keeps plates without the province character; one row at most
        assertEquals("hphm=A12345,syr=张三,clsbdh=LSVAM4187C2184821;",
                rows(query("ADP_JDC_JL", "hphm,syr,clsbdh", "hphm='豫A12345' and hpzl='02'", null), false));
    }

    @Test
    public void trafficQueryOldAndNewClientAndRefusal() throws Exception {
        // hphm has cutType 1: sent without the province character, given back with it
        String both = "HPHM=豫A12345,HPZL=02,SYR=张三;HPHM=豫A12345,HPZL=01,SYR=郑州运输有限公司;";
        // each data source's url names its client, and each query reaches its own interface
        for (String which : new String[] {"old", "new"}) {
            // Counter of the client named by which, read before the query.
            int served = AdapterStandIns.traffic().served(which);
            // Upper-casing which gives the data source ids DS-ADP-TMRI-OLD and DS-ADP-TMRI-NEW.
            assertEquals(which, both, rows(query("ADP_VEH", "HPHM,HPZL,SYR", "HPHM='豫A12345'", "DS-ADP-TMRI-" + which.toUpperCase()), false));
            // Exactly one call reached that client.
            assertEquals(which, served + 1, AdapterStandIns.traffic().served(which));
        }
        // Adding HPZL='02' to the plate narrows the result to one row.
        assertEquals("HPHM=豫B67890,SYR=李四;", rows(query("ADP_VEH", "HPHM,SYR", "HPHM='豫B67890' and HPZL='02'", "DS-ADP-TMRI-NEW"), false));
        // SYR is not a query condition of interface 01C21, so the service refuses the query, and
        // rows renders the failure as "2:" followed by the message.
        String refused = rows(query("ADP_VEH", "HPHM", "SYR='张三'", "DS-ADP-TMRI-OLD"), false);
        assertTrue(refused, refused.startsWith("2:[93002]") && refused.contains("[syr]不是接口01C21的查询条件"));
    }

    @Test
    public void trafficWriteRoutedByProvinceAndRefusedTwice() throws Exception {
        // jg.xml dzjc_lr_type 2: plates of the province (豫) go to the reviewed interface 04C52, others to 04C53
        assertEquals(1, write("豫A12345", "2024-01-02 08:00:00").getIntValue("code"));
        // A plate outside the province is routed to 04C53.
        assertEquals(1, write("京B67890", "2024-01-02 09:00:00").getIntValue("code"));
        List<Map<String, String>> reviewed = AdapterStandIns.traffic().written("04C52");
        List<Map<String, String>> unreviewed = AdapterStandIns.traffic().written("04C53");
        // The last entry of each write log is the one this test's call added.
        assertEquals("豫A12345", reviewed.get(reviewed.size() - 1).get("hphm"));
        assertEquals("京B67890", unreviewed.get(unreviewed.size() - 1).get("hphm"));
        // the new interface writes with the operator of jg.xml
        assertEquals("410102198001010012", unreviewed.get(unreviewed.size() - 1).get("_yhbz"));
        // The same plate and time as the first write must be refused, with code 2 instead of 1.
        JSONObject again = write("豫A12345", "2024-01-02 08:00:00");
        assertEquals(2, again.getIntValue("code"));
        assertTrue(again.getString("msg"), again.getString("msg").contains("[93002]") && again.getString("msg").contains("不能重复写入"));
    }
}
