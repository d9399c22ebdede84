package com.ralvalor.drs.init;

import static com.ralvalor.drs.DrsTestServer.call;
import static com.ralvalor.drs.DrsTestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.DrsTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start and the console login (init/Login, LoginTokenFilter, UserPowerFilter, CheckUserRoleAndPower)
 * over HTTP. A second console user (a copy of the admin row) is created for the lockout and the missing-power cases,
 * so admin is never locked. Its role has only the menu 修改密码 and a menu 操作日志 whose url is the page's whole path,
 * context included.
 */
public class ConsoleLoginTest {

    private static final String USER = "h5_" + Long.toString(System.currentTimeMillis(), 36);
    private static final int ROLE = 900000 + (int) (System.currentTimeMillis() % 90000);

    @BeforeClass
    public static void createUser() throws Exception {
        DrsTestServer.start();
        sql("insert into T_DRS_USER (C_USER_ID, C_PASSWORD, N_ERROR_TIMES) select '" + USER
                + "', C_PASSWORD, 0 from T_DRS_USER where C_USER_ID = 'admin'",
                "insert into T_DRS_ROLE (N_ROLE_ID, C_ROLE_NAME) values (" + ROLE + ", 'h5 role')",
                "insert into T_DRS_MENU (N_MENU_ID, C_MENU_NAME, C_URL, N_IS_LEAF, N_PARENT_ID) values (" + ROLE
                        + ", '操作日志', '/drs/page/sysLog.jsp', 1, 3)",
                "insert into T_DRS_ROLE_MENU (N_ROLE_ID, N_MENU_ID) values (" + ROLE + ", 3), (" + ROLE + ", 36), ("
                        + ROLE + ", " + ROLE + ")",
                "insert into T_DRS_USER_ROLE (C_USER_ID, N_ROLE_ID) values ('" + USER + "', " + ROLE + ")");
    }

    @AfterClass
    public static void dropUser() throws Exception {
        sql("delete from T_DRS_USER_ROLE where C_USER_ID = '" + USER + "'",
                "delete from T_DRS_ROLE_MENU where N_ROLE_ID = " + ROLE,
                "delete from T_DRS_MENU where N_MENU_ID = " + ROLE,
                "delete from T_DRS_ROLE where N_ROLE_ID = " + ROLE,
                "delete from T_DRS_USER where C_USER_ID = '" + USER + "'");
    }

    @Test
    public void startsAndServesTheLoginPage() throws Exception {
        String[] r = call("GET", "/", null, null);
        assertEquals("200", r[0]);
        for (String field : new String[] {"name=\"code\"", "name=\"command\"", "name=\"verificatecode\"",
                "name=\"_token\"", "action=\"Login\""}) {
            assertTrue(field, r[1].contains(field));
        }
    }

    @Test
    public void adminLogsInSeesMenusAndLogsOut() throws Exception {
        // a wrong image code is refused before the password is looked at
        String[] r = login("admin", "Admin@123", "zzzz");
        assertTrue(r[1].contains("验证码不正确"));
        assertTrue(r[1].contains("name=\"verificatecode\""));

        r = login("admin", "Admin@123", null);
        assertEquals("200", r[0]);
        assertTrue(r[1].contains("超级管理员"));
        assertTrue(r[1].contains("资源配置"));
        assertTrue(r[1].contains("href=\"page/dsConfig.jsp\""));
        assertTrue("initial password must be changed", r[1].contains("alert("));
        assertEquals("200", call("GET", "/main.jsp", null, null)[0]);

        // a page in no menu of the role goes to noPower.html
        r = call("GET", "/common.jsp", null, null);
        assertTrue(r[1].contains("您没有访问该页面的权限"));

        r = call("GET", "/Login?type=2", null, null);
        assertTrue(r[1].contains("location.href='/drs'"));
        r = call("GET", "/main.jsp", null, null);
        assertEquals("302", r[0]);
        assertTrue(r[2].endsWith("/drs/index.jsp"));
    }

    @Test
    public void roleLacksMenuAndWrongPasswordsLock() throws Exception {
        String[] r = login(USER, "Admin@123", null);
        assertTrue(r[1].contains("修改密码"));
        assertFalse(r[1].contains("数据源管理"));
        r = call("GET", "/page/dsConfig.jsp", null, null);
        assertTrue(r[1].contains("您没有访问该页面的权限"));
        // a menu url that matches the request path from its first character grants the page
        r = call("GET", "/page/sysLog.jsp", null, null);
        assertEquals("200", r[0]);
        assertFalse(r[1].contains("您没有访问该页面的权限"));
        call("GET", "/Login?type=2", null, null);

        int threshold = SystemConfig.getInstance().getInt("login.lock.threshold");
        int minutes = SystemConfig.getInstance().getInt("login.lock.time");
        for (int i = 1; i < threshold; i++) {
            r = login(USER, "Wrong@123", null);
            assertTrue(r[1], r[1].contains("密码错误，还可以再输入" + (threshold - i) + "次"));
        }
        r = login(USER, "Wrong@123", null);
        String locked = "账号已被锁定，请" + minutes + "分钟后重试";
        assertTrue(r[1], r[1].contains(locked));
        // locked: even the right password is refused
        r = login(USER, "Admin@123", null);
        assertTrue(r[1].contains(locked));
        assertEquals("302", call("GET", "/main.jsp", null, null)[0]);
    }

    private static void sql(String... statements) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/drs?useSSL=false", "drs", "drs");
        try {
            Statement st = c.createStatement();
            for (String s : statements) {
                st.execute(s);
            }
        } finally {
            c.close();
        }
    }
}
