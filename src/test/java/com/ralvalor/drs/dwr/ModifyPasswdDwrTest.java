/*
 * Checks the password-change console call end to end. A throwaway user is inserted with its
 * password stored as the AES form of the MD5 hex of the plain text. The test logs in as that user
 * and calls changePass with page-encrypted old and new values. It then reads the user row through
 * plain JDBC to compare the current and previous stored passwords. The finally block removes the
 * role link before the user row and logs admin back in, so later tests run as admin again.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.util.AESUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/**
 * 修改密码(page/modifyPasswd.jsp): ModifyPasswdDWR.changePass for the logged-in user, done as a console user of
 * its own so that admin's password stays as it is; admin is logged in again afterwards.
 */
public class ModifyPasswdDwrTest extends DwrTestBase {

    @Test
    public void passwordChangedOnlyWithTheRightOldOneAndNotReused() throws Exception {
        String user = uniq("dwrpw");
        // The stored password uses the same AES-over-MD5-hex form that the assertions below
        // compare the stored columns with, so the right old password verifies on the first call.
        sql("drs", "INSERT INTO T_DRS_USER (C_USER_ID, C_PASSWORD, N_ERROR_TIMES) VALUES ('" + user + "', '"
                + AESUtil.AESEncryptPass(DigestUtils.md5Hex("Old@1234")) + "', 0)",
                "INSERT INTO T_DRS_USER_ROLE (C_USER_ID, N_ROLE_ID) VALUES ('" + user + "', 1)");
        try {
            DrsTestServer.login(user, "Old@1234", null);
            JSONObject wrong = (JSONObject) dwr("ModifyPasswdDWR", "changePass", page("Bad@1234"), page("New@1234"));
            assertEquals("0", wrong.getString("status"));
            assertEquals("原密码错误!", wrong.getString("msg"));
            // Reusing the current password is refused with its own message, separate from the
            // wrong-old-password case above.
            JSONObject same = (JSONObject) dwr("ModifyPasswdDWR", "changePass", page("Old@1234"), page("Old@1234"));
            assertEquals("新密码不能与上次成功登录的密码相同!", same.getString("msg"));

            JSONObject ok = (JSONObject) dwr("ModifyPasswdDWR", "changePass", page("Old@1234"), page("New@1234"));
            assertEquals("1", ok.getString("status"));
            // Holds the current password, the previous password and the last-change timestamp, in
            // that order. Only the first two are checked.
            String[] stored = stored(user);
            assertEquals(AESUtil.AESEncryptPass(DigestUtils.md5Hex("New@1234")), stored[0]);
            assertEquals(AESUtil.AESEncryptPass(DigestUtils.md5Hex("Old@1234")), stored[1]);
            // the previous password may not come back
            assertEquals("0", ((JSONObject) dwr("ModifyPasswdDWR", "changePass", page("New@1234"), page("Old@1234"))).getString("status"));
            assertEquals("drs", ((com.alibaba.fastjson.JSONArray) dwr("ModifyPasswdDWR", "getLoginType")).getString(0));
        } finally {
            sql("drs", "DELETE FROM T_DRS_USER_ROLE WHERE C_USER_ID = '" + user + "'",
                    "DELETE FROM T_DRS_USER WHERE C_USER_ID = '" + user + "'");
            loginAdmin();
        }
    }

    /** As the page sends a password: AES with the default key and IV. */
    private static String page(String plain) throws Exception {
        return OutsideDataDwrTest.pagePassword(plain);
    }

    /**
     * Reads the row straight from the drs database rather than through the console, returning the
     * three columns as strings. The connection is closed in finally even when the query fails.
     */
    private static String[] stored(String user) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/drs", "drs", "drs");
        try {
            PreparedStatement ps = c.prepareStatement("SELECT C_PASSWORD, C_OLD_PASSWORD, N_LAST_CHANGE_PWD_TIMESTAMP FROM T_DRS_USER WHERE C_USER_ID = ?");
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return new String[] {rs.getString(1), rs.getString(2), rs.getString(3)};
        } finally {
            c.close();
        }
    }
}
