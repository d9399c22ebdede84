/*
 * For each menu page, the test opens the JSP as the logged-in admin. It checks that the page
 * includes engine.js and the interface script of the DWR class it calls, then fetches that
 * interface script itself.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvalor.drs.DrsTestServer;

import org.junit.Test;

/** The console pages of the seeded menu open for admin and load the DWR interface scripts they call. */
public class ConsolePagesTest extends DwrTestBase {

    @Test
    public void menuPagesLoadTheirDwrScripts() throws Exception {
        // Each pair is a page name under /page/ and the DWR script name that page is expected to
        // load.
        String[][] pages = {{"dsConfig", "DSConfigDWR"}, {"localTable", "LocalColumnDWR"}, {"outTable", "OutTableCfg"},
            {"fieldMapping", "FieldMappingDWR"}, {"allCfgView", "AllDrsCfgViewDWR"}, {"dynamicClass", "DynamicClassDWR"},
            {"dictManage", "DictManageDWR"}, {"appInfo", "AppInfoDWR"}, {"sysConfig", "SysConfigDWR"},
            {"cacheManager", "CacheManagerDWR"}, {"bsTest", "BsTestDWR"}, {"serFile", "SerFileOptDWR"},
            {"sysLog", "SysLogDWR"}, {"modifyPasswd", "ModifyPasswdDWR"}};
        for (String[] p : pages) {
            // DrsTestServer.call returns {status, body} as strings, so the status is compared with
            // "200".
            String[] r = DrsTestServer.call("GET", "/page/" + p[0] + ".jsp", null, null);
            assertEquals(p[0], "200", r[0]);
            assertTrue(p[0], r[1].contains("/dwr/interface/" + p[1] + ".js") && r[1].contains("/dwr/engine.js"));
            String[] js = DrsTestServer.call("GET", "/dwr/interface/" + p[1] + ".js", null, null);
            assertEquals(p[1], "200", js[0]);
            // The generated interface script must mention its own script name.
            assertTrue(p[1], js[1].contains(p[1]));
        }
    }
}
