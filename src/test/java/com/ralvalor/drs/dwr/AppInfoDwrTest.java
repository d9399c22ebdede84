/*
 * Runs the third-party app registry through its DWR calls in one ordered scenario, as the admin
 * logged in by DwrTestBase. It saves an app, then checks that a repeated package is refused on
 * save and on update. It reads the app back by its generated key, replaces its local-table powers,
 * and deletes both apps it made. The key exists only after the app is listed, and the update
 * conflict needs the second app, so the steps cannot be reordered.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** 第三方应用(page/appInfo.jsp): AppInfoDWR, the app registry and its local-table powers. */
public class AppInfoDwrTest extends DwrTestBase {

    @Test
    public void appRegisterChangePowersDelete() throws Exception {
        // The package must be new on every run, because a second save with the same appPkg is
        // refused, as the next lines check.
        String pkg = "com.dwr." + uniq("app").toLowerCase();
        Map<String, Object> app = bean("appName", "测试应用", "companyName", "单位", "phoneNo", "123", "status", 1,
                "appType", 1, "appLocation", 1, "appDesc", "d", "appPkg", pkg);
        JSONObject saved = (JSONObject) dwr("AppInfoDWR", "saveAppInfo", app);
        // The whole reply is the assertion message, so a failed save shows the server's msg.
        assertEquals(saved.toJSONString(), true, saved.getBoolean("flag"));
        // the same package again is refused
        JSONObject again = (JSONObject) dwr("AppInfoDWR", "saveAppInfo", app);
        assertEquals(false, again.getBoolean("flag"));
        assertEquals("应用包名重复，保存失败!", again.getString("msg"));

        // The save reply carries no key, so the app is found by listing all apps and matching
        // appPkg; find gives null when no row matches.
        JSONObject listed = DictionaryDwrTest.find((JSONArray) dwr("AppInfoDWR", "getAllAppInfo"), "appPkg", pkg);
        String key = listed.getString("appkey");
        // The server generates the appkey; it is 32 characters long.
        assertEquals(32, key.length());
        assertEquals("1", listed.getString("ifEnable"));
        assertEquals("测试应用", ((JSONObject) dwr("AppInfoDWR", "getByAppKey", key)).getString("appName"));

        // change; another app may not take this package
        listed.put("appName", "改名");
        // The listed row is reused as the update bean, with the two timestamp members left out;
        // dwr() has turned those dates into millis.
        listed.remove("createTime");
        listed.remove("updateTime");
        assertEquals(true, ((JSONObject) dwr("AppInfoDWR", "updateAppInfo", listed)).getBoolean("flag"));
        assertEquals("改名", ((JSONObject) dwr("AppInfoDWR", "getByAppKey", key)).getString("appName"));
        // A second app with the package pkg + ".x" exists only so that moving it onto pkg can be
        // refused.
        Map<String, Object> other = bean("appName", "另一个", "status", 1, "appType", 1, "appLocation", 1, "appPkg", pkg + ".x");
        assertEquals(true, ((JSONObject) dwr("AppInfoDWR", "saveAppInfo", other)).getBoolean("flag"));
        JSONObject second = DictionaryDwrTest.find((JSONArray) dwr("AppInfoDWR", "getAllAppInfo"), "appPkg", pkg + ".x");
        second.put("appPkg", pkg);
        second.remove("createTime");
        second.remove("updateTime");
        assertEquals("应用包名重复，修改失败!", ((JSONObject) dwr("AppInfoDWR", "updateAppInfo", second)).getString("msg"));

        // table powers: the saved list replaces the old one
        assertEquals("操作成功", dwr("AppInfoDWR", "saveAppLocalTablePower", key, Arrays.asList("DWR_T1", "DWR_T2")));
        // The second save replaces the first list, so only DWR_T3 remains: one power row.
        assertEquals("操作成功", dwr("AppInfoDWR", "saveAppLocalTablePower", key, Arrays.asList("DWR_T3")));
        JSONArray powers = (JSONArray) dwr("AppInfoDWR", "getAppTablePowerByAppKey", key);
        assertEquals(1, powers.size());
        assertEquals("DWR_T3", powers.getJSONObject(0).getString("localTableName"));

        assertEquals(true, dwr("AppInfoDWR", "deleteAppInfo", key));
        // Both apps are deleted so no test rows remain.
        assertEquals(true, dwr("AppInfoDWR", "deleteAppInfo", second.getString("appkey")));
        assertNull(dwr("AppInfoDWR", "getByAppKey", key));
        // Saving an empty list for a key that was deleted still answers 操作成功, and no powers are
        // left for it.
        assertEquals(true, dwr("AppInfoDWR", "saveAppLocalTablePower", key, Arrays.asList()).equals("操作成功"));
        assertTrue(((JSONArray) dwr("AppInfoDWR", "getAppTablePowerByAppKey", key)).isEmpty());
    }
}
