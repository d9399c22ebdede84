/*
 * Checks the SM3 and SM2 helpers against BouncyCastle: Sm3Digest.hexDigest must equal the first 32
 * hex digits of a reference SM3 digest, and SMUtil.encrypt must sign a map's fields and encrypt
 * its params so that only the matching private key decrypts them.
 */
package com.ralvalor.drs.util.sm2crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The SM2/SM3 signing of the traffic request service (TrafficControl6in1ReqServiceAdapter). */
public class SMUtilTest {

    @Test
    public void sm3DigestIsTheStandardDigestCutTo32HexDigits() throws Exception {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e2", Sm3Digest.hexDigest("abc", "utf-8"));
        StringBuilder text = new StringBuilder();
        // len is incremented before the append, so the texts run "", "b", "bc", … through length
        // 199, cycling the alphabet.
        for (int len = 0; len < 200; len++, text.append((char) ('a' + len % 26))) {
            byte[] data = text.toString().getBytes("utf-8");
            SM3Digest reference = new SM3Digest();
            reference.update(data, 0, data.length);
            byte[] out = new byte[32];
            reference.doFinal(out, 0);
            // Hex of the 32-byte digest has 64 digits; hexDigest must match its first 32.
            assertEquals("length " + len, Hex.toHexString(out).substring(0, 32), Sm3Digest.hexDigest(text.toString(), "utf-8"));
        }
    }

    @Test
    public void encryptSignsTheFieldsAndOnlyTheKeyHolderDecrypts() {
        AsymmetricCipherKeyPair pair = Sm2Curve.create().keyPairGenerator.generateKeyPair();
        String pub = Sm2Cipher.bytesToHex(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded());
        String priv = Sm2Cipher.bytesToHex(((ECPrivateKeyParameters) pair.getPrivate()).getD().toByteArray());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("jkxlh", "x1");
        map.put("jkid", "01C21");
        map.put("fwsj", "20260101");
        map.put("params", "{\"hphm\":\"湘A12345\"}");
        SMUtil.encrypt(map, pub);

        // md5jyw must be the SM3 digest of jkxlh, jkid, fwsj and the plain params joined in that
        // order with no separator.
        assertEquals(Sm3Digest.hexDigest("x101C2120260101{\"hphm\":\"湘A12345\"}", "utf-8"), map.get("md5jyw"));
        assertEquals("{\"hphm\":\"湘A12345\"}", SMUtil.decrypt((String) map.get("params"), priv));
        AsymmetricCipherKeyPair other = Sm2Curve.create().keyPairGenerator.generateKeyPair();
        // A foreign private key must make decrypt return null rather than throw.
        assertNull(SMUtil.decrypt((String) map.get("params"),
                Sm2Cipher.bytesToHex(((ECPrivateKeyParameters) other.getPrivate()).getD().toByteArray())));
    }
}
