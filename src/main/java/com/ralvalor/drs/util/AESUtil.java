/*
 * Wraps AES in CBC mode with PKCS5 padding behind string helpers: encryption turns text into
 * bytes, enciphers them and Base64-encodes the result, and decryption runs the same steps
 * backwards. Keys come from a built-in default pair, from caller-supplied values, or from a
 * login-password pair read from SystemConfig. Every cipher failure is logged and rethrown as
 * IllegalStateException, so callers never receive null or partial output.
 */
package com.ralvalor.drs.util;

import com.ralvalor.agreement.config.SystemConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESUtil {

    private static final Logger log = LoggerFactory.getLogger(AESUtil.class);
    private static final String DEFAULT_KEY = "CHANGE_ME_KEY_16";
    private static final String DEFAULT_IV = "CHANGE_ME_IV__16";

    //密码加密密钥(datasource.properties)
    public static final String ENCRYPT_PASS_KEY = SystemConfig.getInstance().getString("login.pwd.aes.key");
    /**
     * Both password values are fetched once when the class initialises, so later configuration
     * changes are not seen.
     */
    public static final String ENCRYPT_PASS_IV = SystemConfig.getInstance().getString("login.pwd.aes.iv");


    /**
     * Reverses the default-key encryption; text enciphered with another key or IV usually fails
     * the padding check and surfaces as IllegalStateException.
     */
    public static String AESDecrypt(String content) {
        byte[] contentBytes = AES_CBC_Decrypt(decryptBASE64(content), DEFAULT_KEY.getBytes(), DEFAULT_IV.getBytes());
        return byteToString(contentBytes);
    }

    public static String AESDecrypt(String content, String iv) {
        byte[] contentBytes = AES_CBC_Decrypt(decryptBASE64(content), DEFAULT_KEY.getBytes(), iv.getBytes());
        return byteToString(contentBytes);
    }

    public static String AESDecrypt(String content, String key, String iv) {
        byte[] contentBytes = AES_CBC_Decrypt(decryptBASE64(content), key.getBytes(), iv.getBytes());
        return byteToString(contentBytes);
    }

    public static String AESEncrypt(String content, String iv) {
        byte[] contentBytes = AES_CBC_Encrypt(content.getBytes(), DEFAULT_KEY.getBytes(), iv.getBytes());
        return encryptBASE64(contentBytes);
    }

    /**
     * Pairs with AESDecryptPass, which must see the same configured key and IV to recover the
     * text.
     */
    public static String AESEncryptPass(String content) {
        byte[] contentBytes = AES_CBC_Encrypt(content.getBytes(), ENCRYPT_PASS_KEY.getBytes(), ENCRYPT_PASS_IV.getBytes());
        return encryptBASE64(contentBytes);
    }

    public static String AESDecryptPass(String content) {
        byte[] contentBytes = AES_CBC_Decrypt(decryptBASE64(content), ENCRYPT_PASS_KEY.getBytes(), ENCRYPT_PASS_IV.getBytes());
        return byteToString(contentBytes);
    }

    /**
     * Uses the platform default charset, as the getBytes calls here do, so text round-trips only
     * when both sides share that default.
     */
    public static String byteToString(byte[] byte1) {
        return new String(byte1);
    }

    /**
     * keyBytes must be 16, 24 or 32 bytes and initParam 16 bytes, or init throws. Padding rounds
     * the output up to the next multiple of 16: 5 input bytes give 16, and 16 give 32.
     */
    public static byte[] AES_CBC_Encrypt(byte[] content, byte[] keyBytes, byte[] initParam) {

        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initParam));

            byte[] result = cipher.doFinal(content);

            return result;
        } catch (Exception e) {
            log.error("AES_CBC_Encrypt error:{}", e.getMessage());
            throw new IllegalStateException("AES_CBC_Encrypt error", e);
        }
    }

    /**
     * content must be whole 16-byte blocks; truncated input fails in doFinal.
     */
    public static byte[] AES_CBC_Decrypt(byte[] content, byte[] KeyBytes, byte[] initParam) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(KeyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(initParam));

            return cipher.doFinal(content);

        } catch (Exception e) {
            log.error("AES_CBC_Decrypt error:{}", e.getMessage());
            throw new IllegalStateException("AES_CBC_Decrypt error", e);
        }
    }


    public static byte[] decryptBASE64(String key) {
        return Base64.decodeBase64(key.getBytes());
    }

    public static String encryptBASE64(byte[] key) {
        return new String(Base64.encodeBase64(key));
    }

    /**
     * The MD5 hex digest is 32 characters; padding grows it to 48 bytes, printed as 64 Base64
     * characters.
     */
    public static void main(String[] args) {
        String pwd = "CHANGE_ME";
        pwd = DigestUtils.md5Hex(pwd);
        pwd = AESEncryptPass(pwd);
        System.out.println(pwd);
    }
}
