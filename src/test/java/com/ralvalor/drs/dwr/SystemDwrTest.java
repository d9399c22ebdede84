/*
 * Drives the system-configuration, cache, log-file and operation-log console calls on the running
 * server. Effects are checked either in the XML configuration file, read with dom4j, or through
 * later calls. Tests that write configuration take snapshots first and restore them in finally
 * blocks. The sensitive-word test relies on the JSON-RPC data seeded by JsonRpcApiTest, and on the
 * dictionary cache reload to pick up rows inserted directly into T_SENSITIVE.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.util.Const;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * 系统配置、缓存管理、服务文件、操作日志(page/sysConfig.jsp, cacheManager.jsp, serFile.jsp, sysLog.jsp):
 * SysConfigDWR, CacheManagerDWR (also reloads the sensitive words of the query path), SerFileOptDWR and SysLogDWR.
 * Configuration files are put back afterwards.
 */
public class SystemDwrTest extends DwrTestBase {

    @Test
    public void systemConfigurationSavedAndRestored() throws Exception {
        File sys = new File(Const.SYS_CFG_FILE);
        File jg = new File(Const.JG_FILE);
        // Both the raw bytes and the parsed values are kept: the values feed the console restore
        // calls, and the bytes feed the final file rewrite.
        byte[] sysBefore = FileUtils.readFileToByteArray(sys);
        byte[] jgBefore = FileUtils.readFileToByteArray(jg);
        String useDictCache = text(sys, "use_dict_cache");
        String hosts = text(sys, "unicast_hosts");
        String req = text(sys, "max_request_size");
        String res = text(sys, "max_response_size");
        // Three strings, restored later by joining them with commas.
        String[] traffic = (String[]) ((JSONArray) dwr("SysConfigDWR", "getComTrafCfg")).toArray(new String[0]);
        try {
            // The first argument is a node path in the file; a path with no such node returns
            // false.
            assertEquals(true, dwr("SysConfigDWR", "updateUseDictCache", "/root/use_dict_cache", 0));
            assertEquals("0", text(sys, "use_dict_cache"));
            assertEquals(false, dwr("SysConfigDWR", "updateUseDictCache", "/root/no_such_node", 0));

            assertEquals(true, dwr("SysConfigDWR", "saveUnicastHosts", "http://127.0.0.1:1/drs"));
            assertEquals("http://127.0.0.1:1/drs", text(sys, "unicast_hosts"));
            assertEquals(false, dwr("SysConfigDWR", "saveUnicastHosts", ""));

            assertEquals(true, dwr("SysConfigDWR", "saveHttpSize", "2048", "4096"));
            // The size is written as decimal text, so 2048 reads back as 2048.0. A non-numeric
            // value such as 2k is refused.
            assertEquals("2048.0", text(sys, "max_request_size"));
            assertEquals(false, dwr("SysConfigDWR", "saveHttpSize", "2k", "4096"));

            // peers: this node answers the ping, a closed port does not
            String self = DrsTestServer.start();
            assertEquals("success", dwr("SysConfigDWR", "pingUnicastHosts", self));
            assertEquals("http://127.0.0.1:1/drs", dwr("SysConfigDWR", "pingUnicastHosts", self + ",http://127.0.0.1:1/drs"));
            assertEquals(false, dwr("SysConfigDWR", "testHzjUrl", ""));

            // Takes the three values as one comma-separated string; getComTrafCfg returns them in
            // the same order.
            assertEquals(true, dwr("SysConfigDWR", "updateComTrafCfg", "JK01,京,1"));
            JSONArray cfg = (JSONArray) dwr("SysConfigDWR", "getComTrafCfg");
            assertEquals("JK01", cfg.getString(0));
            assertEquals("京", cfg.getString(1));
            assertEquals("1", cfg.getString(2));
        } finally {
            // the live settings back through the console, then the files byte for byte
            dwr("SysConfigDWR", "updateUseDictCache", "/root/use_dict_cache", Integer.valueOf(useDictCache));
            dwr("SysConfigDWR", "saveHttpSize", req, res);
            dwr("SysConfigDWR", "updateComTrafCfg", traffic[0] + "," + traffic[1] + "," + traffic[2]);
            if (!hosts.isEmpty()) { // an empty list is refused; the file below restores it
                dwr("SysConfigDWR", "saveUnicastHosts", hosts);
            }
            FileUtils.writeByteArrayToFile(sys, sysBefore);
            FileUtils.writeByteArrayToFile(jg, jgBefore);
        }
    }

    @Test
    public void cachesCleared() throws Exception {
        // Every clear call returns true, even for an empty argument or an unknown data source or
        // table. getdictCacheDsId is null after a full dictionary clear.
        assertEquals(true, dwr("CacheManagerDWR", "clearDictCache", ""));
        assertNull(dwr("CacheManagerDWR", "getdictCacheDsId"));
        assertEquals(true, dwr("CacheManagerDWR", "clearDictCache", "no-such-ds"));
        assertEquals(true, dwr("CacheManagerDWR", "clearDsCache", ""));
        assertEquals(true, dwr("CacheManagerDWR", "clearOtcCache", "", ""));
        assertEquals(true, dwr("CacheManagerDWR", "clearOtcCache", "NO_SUCH_TABLE", ""));
        assertEquals(true, dwr("CacheManagerDWR", "clearOtcCache", "", "x..y"));
    }

    @Test
    public void sensitiveWordsTakeEffectAfterTheCacheReload() throws Exception {
        // JSON-RPC data of JsonRpcApiTest: local table RPC_PERSON over drs_ext_rpc.t_rpc_person (P1 张三 30 .. P4 赵六 60)
        com.ralvalor.drs.api.JsonRpcApiTest.seed();
        String t = "RPC_PERSON";
        // Querying before the insert loads the current rules, so the next assertion shows that new
        // rows have no effect until the reload.
        assertEquals("1", rpcQuery("xm = 'sEcReT'").getString("code")); // loads the rules as they are now
        String id = uniq("SW-");
        // requests only, any case / both ways, this case / responses only, with the answer to give / switched off
        sql("drs", "insert into T_SENSITIVE values ('" + id + "1', '" + t + "', 'Secret', '2', null, '0'),"
                + " ('" + id + "2', '" + t + "', 'Top', '1', 'x', '1'), ('" + id + "3', '" + t + "', '赵六', '3', '结果含敏感人员', '1'),"
                + " ('" + id + "4', '" + t + "', '王五', '0', 'x', '0')");
        try {
            assertEquals("1", rpcQuery("xm = 'sEcReT'").getString("code")); // not yet reloaded
            assertEquals(true, dwr("CacheManagerDWR", "clearDictCache", ""));
            JSONObject r = rpcQuery("xm = 'sEcReT'");
            // Code 2 means refused and code 1 means answered. The case-sensitive rule lets TOP
            // through but stops Top.
            assertEquals("2", r.getString("code"));
            assertEquals("查询条件包含敏感内容，禁止查询。", r.getString("msg"));
            assertEquals("1", rpcQuery("xm = 'TOP'").getString("code"));
            assertEquals("2", rpcQuery("xm = 'Top'").getString("code"));
            // nl >= 50 matches 赵六 (60), so the response rule fires with its configured answer. nl
            // < 50 excludes that row and passes.
            r = rpcQuery("nl >= 50");
            assertEquals("2", r.getString("code"));
            assertEquals("结果含敏感人员", r.getString("msg"));
            assertEquals("1", rpcQuery("xm = '赵六' and nl < 50").getString("code"));
            r = rpcQuery("xm = '王五'");
            // The switched-off rule does not block 王五; the single matching row comes back.
            assertEquals(r.toJSONString(), 1, r.getJSONArray("data").size());
        } finally {
            sql("drs", "delete from T_SENSITIVE where C_ID like '" + id + "%'");
            // Reloads after deleting so later tests no longer see the inserted rules.
            dwr("CacheManagerDWR", "clearDictCache", "");
        }
    }

    /** A JSON-RPC query of JsonRpcApiTest's app on its table, fields BH,XM; the result node. */
    private static JSONObject rpcQuery(String condition) throws Exception {
        // The condition is JSON-escaped by toJSONString, so quotes inside it survive.
        String body = "{\"jsonrpc\":\"2.0\",\"method\":\"query\",\"id\":\"s1\",\"params\":{\"sign\":\"\",\"data\":{"
                + "\"version\":\"20180523\",\"sessionId\":\"rpcTestApp\",\"dataObjId\":\"RPC_PERSON\",\"fields\":\"BH,XM\","
                + "\"userInfo\":{\"userId\":\"u1\",\"userName\":\"测试\",\"userDeptNo\":\"410000\"},"
                + "\"condition\":" + com.alibaba.fastjson.JSON.toJSONString(condition) + "}}}";
        String[] r = DrsTestServer.call("POST", "/jsonrpc", body, java.util.Collections.singletonMap("Content-Type", "application/json"));
        // r[1] is the response body; only its result node is returned.
        return com.alibaba.fastjson.JSON.parseObject(r[1]).getJSONObject("result");
    }

    @Test
    public void operationLogAndLogFiles() throws Exception {
        // a console action is queued and written by the background writer (a round every 15 s when idle)
        String cls = "com.example.log." + uniq("C");
        dwr("DynamicClassDWR", "addDynamicClass", bean("classFullName", cls, "cnDesc", "日志"));
        JSONObject first = null;
        // Polls up to 40 times, a second apart, which covers the 15 s writer round. Each round
        // searches the first 200 entries and stops at the first successful add entry.
        for (int i = 0; i < 40 && first == null; i++) {
            JSONObject page = (JSONObject) dwr("SysLogDWR", "searchLogList", 0, 200);
            assertEquals(1, page.getJSONObject("page").getIntValue("pageNo"));
            JSONArray list = page.getJSONArray("list");
            for (int j = 0; j < list.size() && first == null; j++) {
                JSONObject l = list.getJSONObject(j);
                if ("添加".equals(l.getString("moduleDetail")) && "成功".equals(l.getString("result"))) {
                    first = l;
                }
            }
            Thread.sleep(1000);
        }
        assertTrue("no operation log entry", first != null);
        assertEquals("admin", first.getString("account"));
        // The id for deletion comes from the class list, matched by classFullName.
        JSONObject dc = DictionaryDwrTest.find((JSONArray) dwr("DynamicClassDWR", "getDynamicClasses"), "classFullName", cls);
        dwr("DynamicClassDWR", "delDynamicClass", dc.getLongValue("id"));

        // log files of the service: newest first, the error log apart
        JSONArray files = (JSONArray) dwr("SerFileOptDWR", "getFiles");
        assertTrue(files.toJSONString(), files.toJSONString().contains("drs.log"));
        JSONArray errors = (JSONArray) dwr("SerFileOptDWR", "getFilesByLevel", "error");
        assertTrue(errors.toJSONString(), errors.toJSONString().contains("drs-error.log"));
        // The normal level lists no file whose name contains error, while the error level includes
        // drs-error.log.
        assertTrue(!((JSONArray) dwr("SerFileOptDWR", "getFilesByLevel", "normal")).toJSONString().contains("error"));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // With a date argument, the files are filtered to that day, and today's list includes
        // drs.log.
        assertTrue(((JSONArray) dwr("SerFileOptDWR", "getFiles", today)).toJSONString().contains("drs.log"));

        // log level: change and put back
        File logback = new File(System.getProperty("logback.xml"));
        byte[] before = FileUtils.readFileToByteArray(logback);
        // getLogLev returns three values. saveLogLev sets the second and third, and the first
        // stays unchanged, as the next assertion checks.
        String[] lev = (String[]) ((JSONArray) dwr("SerFileOptDWR", "getLogLev")).toArray(new String[0]);
        try {
            assertEquals(true, dwr("SerFileOptDWR", "saveLogLev", "none", "error"));
            assertArrayEquals(new String[] {lev[0], "none", "error"},
                    ((JSONArray) dwr("SerFileOptDWR", "getLogLev")).toArray(new String[0]));
        } finally {
            dwr("SerFileOptDWR", "saveLogLev", lev[1].isEmpty() ? "console" : lev[1], lev[2]);
            FileUtils.writeByteArrayToFile(logback, before);
        }
    }

    private static String text(File xml, String element) throws Exception {
        // Parses the whole file on each call and returns the trimmed text of the named child of
        // the root.
        return new org.dom4j.io.SAXReader().read(xml).getRootElement().elementText(element).trim();
    }
}
