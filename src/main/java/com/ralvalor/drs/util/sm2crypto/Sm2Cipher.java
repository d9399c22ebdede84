/*
 * Implements SM2-style encryption on Sm2Curve with an SM3-based key stream and tag. A shared
 * point, a peer point times a scalar, feeds initKdf, where kdfHash absorbs its x and y and macHash
 * absorbs x. Each nextKeyBlock forks kdfHash, appends a big-endian counter and yields 32 key
 * bytes. macHash then takes the plaintext and, in finish, y, to give the 32-byte c3. SMUtil
 * decrypts by calling init, then encryptBytes, then finish; the static encrypt drives the same
 * fields directly. The class also holds the hex and little-endian int helpers that Sm3Core uses.
 */
package com.ralvalor.drs.util.sm2crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

public class Sm2Cipher {
    /**
     * kdfHash is only ever copied in nextKeyBlock, never finalized; macHash accumulates x, the
     * message and y for the tag.
     */
    private Sm3Digest kdfHash;
    private Sm3Digest macHash;
    private int counter;
    private byte[] keyStream;
    /**
     * A byte is wide enough because the position only runs from 0 to 32 before a refill.
     */
    private byte keyStreamPos;
    private ECPoint point; //私钥d*公钥Q

    public Sm2Cipher() {
        counter = 1; //密钥流指针计数器
        keyStream = new byte[32]; //密钥流缓存
        keyStreamPos = 0; //密钥流指针
    }

    /**
     * 初始化密钥流
     */
    private void initKdf() {
        kdfHash = new Sm3Digest();
        macHash = new Sm3Digest();
        byte[] x = toFixed32(point.getX().toBigInteger());//d*Q的X坐标
        kdfHash.update(x, 0, x.length);
        macHash.update(x, 0, x.length);
        x = toFixed32(point.getY().toBigInteger());//d*Q的Y坐标
        kdfHash.update(x, 0, x.length); //x+y 存在kdfHash中
        counter = 1;
        nextKeyBlock(); //计算sm3(kdfHash+counter)并存入keyStream,
                        // keyStreamPos=0,counter++
    }

    /**
     * 生成最新密钥流
     */
    private void nextKeyBlock() {
        // Copying leaves kdfHash unchanged, so block n is SM3(x‖y‖n) with n = 1, 2, 3 and so on;
        // key stream bytes 32–63 come from counter 2.
        Sm3Digest digest = new Sm3Digest(kdfHash);
        // The counter is appended most significant byte first.
        digest.updateByte((byte) (counter >>> 0x18));
        digest.updateByte((byte) (counter >> 0x10));
        digest.updateByte((byte) (counter >> 0x08));
        digest.updateByte((byte) counter);
        digest.doFinal(keyStream);
        keyStreamPos = 0;
        counter++;
    }

    /**
     * 初始化
     * @param d 私钥,一个BigInteger
     * @param peerQ 目标的公钥，一个点位
     */
    public final void init(BigInteger d, ECPoint peerQ) {
        // 计算共享点 d*peerQ，然后对其做密钥派生
        this.point = peerQ.multiply(d);
        initKdf(); //初始化密钥流
    }


    /**
     * 根据密钥流异或数据，之后将结果计入macHash
     */
    public final void encryptBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (keyStreamPos == keyStream.length) //keyStream缓存用完（超过32字节），需要生成新的密钥流
                nextKeyBlock();
            data[i] ^= keyStream[keyStreamPos++]; //keyStreamPos从0开始，依次从0~31
        }
        // macHash receives the XOR result, which during decryption is the plaintext; this matches
        // the static encrypt, which hashes the plaintext before XOR.
        macHash.update(data, 0, data.length); //用异或后的内容更新macHash
    }

    /**
     * 计算c3，并重置密钥流
     * @param tag c3
     */
    public final void finish(byte[] tag) {
        // x was hashed in initKdf, so the tag is SM3(x‖data‖y).
        byte[] y = toFixed32(point.getY().toBigInteger());
        macHash.update(y, 0, y.length);
        macHash.doFinal(tag);
        // initKdf restarts at counter 1 with new digests, so further encryptBytes calls would
        // reuse the first key block.
        initKdf(); //重置密钥流
    }

    /**
     * int转字节数组（低位在前）
     * @param x 整数
     * @return 4字节数组
     */
    public static byte[] intToBytesLE(int x) {
        // For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; bytesToIntLE reverses this and
        // reads only b[0..3].
        byte[] b = new byte[4];
        b[0] = (byte) (0xff & x); //0xff取最低8位
        b[1] = (byte) (0xff & (x >> 8));
        b[2] = (byte) (0xff & (x >> 16));
        b[3] = (byte) (0xff & (x >> 24));
        return b;
    }

    /**
     * 字节数组转int（低位在前）
     * @param b 字节数组
     * @return 前4个字节组成的整数
     */
    public static int bytesToIntLE(byte[] b) {
        int i = (0xff & b[0]) | (0xff & b[1]) << 8 | (0xff & b[2]) << 16 | (0xff & b[3]) << 24;
        return i;
    }

    /**
     * 大整转字节数组
     * @param big big integer实体
     * @return 将big integer转成32字节的byte[]
     */
    private static byte[] toFixed32(BigInteger big) {
        if (big == null) return null;
        byte[] b, ret = null;
        // toByteArray adds a leading sign byte when the top bit is set, giving 33 bytes that are
        // trimmed to 32. Shorter values are left-padded with zeros, so 0x01 becomes 31 zero bytes
        // followed by 0x01.
        if (big.toByteArray().length == 33) {
            ret = new byte[32];
            b = big.toByteArray();
            System.arraycopy(b, 1, ret, 0, ret.length);
        } else if (big.toByteArray().length == 32) {
            ret = big.toByteArray();
        } else {
            ret = new byte[32];
            for (int i = 0; i < 32 - big.toByteArray().length; i++)
                ret[i] = 0;
            System.arraycopy(big.toByteArray(), 0, ret, 32 - big.toByteArray().length, big.toByteArray().length);
        }
        return ret;
    }

    /**
     * 16进制字符转字节
     * @param s a hex string,其含义是：'范围在0~F的字符'
     * @return 对应的字节数组
     */
    public static byte[] hexToBytes(String s) {
        if (s.length()%2 != 0) {
            throw new IllegalArgumentException();
        }
        int j = 0;
        char[] hex = s.toCharArray();
        byte[] data = new byte[s.length() / 2];
        for (int i = 0, len=s.length(); i < len; j++) {
            // Each pass consumes two characters while j advances by one, so "0aFF" gives {0x0A,
            // (byte)0xFF}. Non-hex characters throw NumberFormatException.
            int a = Integer.parseInt(hex[i++]+""+hex[i++], 16) & 0xff;
            data[j] = Integer.valueOf(a).byteValue();
        }
        return data;
    }

    /**
     * 字节数组转16进制字符串
     * @param b 字节数组
     * @return hex字符， 是‘范围在0~F的字符’组成的字符串
     */
    public static String bytesToHex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument B ( byte array ) is null! ");
        }
        StringBuilder sb = new StringBuilder();
        String hex;
        for (int i = 0; i < b.length; i++) {
            // The & 0xff maps negative bytes to 0..255, so -1 becomes "ff", and "FF" after
            // upper-casing.
            hex = Integer.toHexString(b[i] & 0xff); //byte转int
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * sm2加密
     * @param publicKey 公钥（编码后的椭圆曲线点）
     * @param message 要加密的数据
     * @return 加密后的 c1+c2+c3 的hex字符串
     */
    public final static String encrypt(byte[] publicKey, String message, String charset) {
        // An unsupported charset is swallowed and leaves data0 empty, so the method returns null,
        // as it does for a null or empty key or an empty message.
        byte[] data0 = new byte[]{};
        try {
            data0 = message.getBytes(charset); //消息内容的编码，即将汉字转成字节数组
        } catch (UnsupportedEncodingException e) {}

        if (publicKey == null || publicKey.length == 0) {
            return null;
        }
        if (data0 == null || data0.length == 0) {
            return null;
        }
        byte[] source = new byte[data0.length];
        System.arraycopy(data0, 0, source, 0, data0.length);
        Sm2Cipher cipher = new Sm2Cipher();
        ECPoint peerPoint;
        ECPoint kG;
        byte[] q;
        {
            Sm2Curve curve = Sm2Curve.create();
            q = publicKey; //公钥
            // 根据公钥q 解码出椭圆曲线上的点
            peerPoint = curve.curve.decodePoint(q);
            AsymmetricCipherKeyPair key = null;
            // A fresh random scalar k on each call changes both c1 = kG and the shared point, so
            // equal messages give different ciphertexts.
            key = curve.keyPairGenerator.generateKeyPair(); //生成随机密钥对
            ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key.getPrivate(); //随机私钥
            ECPublicKeyParameters ecpub = (ECPublicKeyParameters) key.getPublic(); //随机公钥 kG
            BigInteger k = ecpriv.getD(); //k
            kG = ecpub.getQ(); //kG
            cipher.point = peerPoint.multiply(k);
        }
        // initKdf is called directly rather than through init because point is already set to k
        // times the peer point above.
        cipher.initKdf();
        // c3基于明文计算，因此先用明文更新macHash，再异或
        cipher.macHash.update(source, 0, source.length);
        for (int i = 0; i < source.length; i++) {
            // This is the same in-place XOR as encryptBytes, but here macHash was fed the
            // plaintext beforehand instead of the result.
            if (cipher.keyStreamPos == cipher.keyStream.length)
                cipher.nextKeyBlock();
            source[i] ^= cipher.keyStream[cipher.keyStreamPos++];
        }
        byte[] c2 = source;
        // SMUtil.decrypt takes the first 65 bytes of the output as c1, so this encoding's length
        // must match.
        byte[] c1 = kG.getEncoded();
        byte[] c3 = new byte[32];
        // finish appends y and writes the tag into c3; the result is the hex of c1, c2 and c3 in
        // that order.
        cipher.finish(c3);
        // [kG]+ c2 +c3
        return bytesToHex(c1) + bytesToHex(c2) + bytesToHex(c3);
    }

}
