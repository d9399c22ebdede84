/*
 * Wraps the SM2 and SM3 helpers for a request map and for a hex ciphertext. encrypt builds a
 * checksum over the map's identifying fields plus the plaintext params, stores it under md5jyw,
 * then replaces params with its SM2 ciphertext. decrypt splits a hex c1, c2, c3 string, rebuilds
 * the key stream from the private key and c1, and returns the UTF-8 plaintext only when the
 * recomputed tag matches c3.
 */
package com.ralvalor.drs.util.sm2crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.bouncycastle.math.ec.ECPoint;

public class SMUtil {

    /**
     * Values must be Strings or the casts throw, and a missing key is appended as the text "null"
     * by StringBuilder. The checksum is taken before params is replaced, so it covers the
     * plaintext. An empty params string makes Sm2Cipher.encrypt return null, which then ends up in
     * params.
     */
    public static void encrypt(Map map, String publicKeyHexStr) {
        StringBuilder str = new StringBuilder();
        str.append((String) map.get("jkxlh"));
        str.append((String) map.get("jkid"));
        str.append((String) map.get("fwsj"));
        if (map.get("version") != null) {
            str.append((String) map.get("version"));
        }
        str.append((String) map.get("params"));
        // hexDigest keeps only the first 32 hex characters of the SM3 hash.
        String mdhex = Sm3Digest.hexDigest(str.toString(), "utf-8");
        map.put("md5jyw", mdhex);

        byte[] publicKey = Sm2Cipher.hexToBytes(publicKeyHexStr);
        String result = Sm2Cipher.encrypt(publicKey, (String) map.get("params"),"utf-8");
        System.out.println(result);
        map.put("params", result);
    }

    /**
     * Both hex strings are parsed before the emptiness checks, so an odd-length string throws
     * instead of returning null. For a 100-byte input, c2 is 3 bytes and the hex ranges are 0–130
     * for c1, 130–136 for c2 and 136–200 for c3. Inputs shorter than 97 bytes make the substring
     * calls throw.
     */
    public static String decrypt(String entryptData, String privatekeyHex) {
        byte[] privatekey = Sm2Cipher.hexToBytes(privatekeyHex);
        byte[] encryptData = Sm2Cipher.hexToBytes(entryptData);
        if (privatekey != null && privatekey.length != 0) {
            if (encryptData != null && encryptData.length != 0) {
                String data = Sm2Cipher.bytesToHex(encryptData); //将byte转为hex
                byte[] c1 = Sm2Cipher.hexToBytes(data.substring(0, 65 * 2)); //c1为前65字节，对应前130位的hex字符
                int cipherlength = encryptData.length - 97; //c2长度 = 总长度 - c1的65字节 - c3的32字节
                byte[] c2 = Sm2Cipher.hexToBytes(data.substring(65 * 2, 65 * 2 + 2 * cipherlength));//c2的hex字符，从第130位开始
                byte[] c3 = Sm2Cipher.hexToBytes(data.substring(65 * 2 + 2 * cipherlength, 65 * 2 + 2 * cipherlength + 64)); //c3的hex字符，c2之后的64位
                Sm2Curve curve = Sm2Curve.create();
                // The private key is read as an unsigned scalar; multiplying c1 by it gives the
                // same point the sender got by multiplying the public key by its random k.
                BigInteger k = new BigInteger(1, privatekey);
                ECPoint c1P = curve.curve.decodePoint(c1);// c1 -> [x1,y1]
                Sm2Cipher cipher = new Sm2Cipher();
                cipher.init(k, c1P); // K=[k]c1 -> [x2,y2]
                cipher.encryptBytes(c2);// m' = c2^t = M'
                byte[] u = new byte[32];
                cipher.finish(u);//u' = c3
                // encryptBytes has already hashed the recovered bytes into macHash, so u equals c3
                // only for the matching key and unaltered data; otherwise null is returned.
                if (!MessageDigest.isEqual(u, c3)) {
                    return null;
                }
                // c2 was XORed in place, so it now holds the plaintext bytes.
                encryptData = c2;
            } else {
                encryptData = null;
            }
        } else {
            encryptData = null;
        }
        if (encryptData == null) {
            return null;
        }
        try {
            return new String(encryptData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }

}
