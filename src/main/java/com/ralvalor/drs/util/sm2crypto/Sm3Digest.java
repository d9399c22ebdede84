/*
 * Streams bytes into SM3: update fills a 64-byte buffer and compresses full blocks into state.
 * doFinal pads the buffered tail, using the count of blocks already compressed, and copies the
 * 32-byte state out. The copy constructor forks a digest mid-stream, which Sm2Cipher uses to
 * append a counter without disturbing the shared prefix. doFinal resets neither state nor
 * blockCount, so a second call on the same instance gives a different result.
 */
package com.ralvalor.drs.util.sm2crypto;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sm3Digest {

    private final static Logger logger = LoggerFactory.getLogger(Sm3Digest.class);

    private byte[] buffer = new byte[64];
    private int bufferLength;
    private byte[] state = Sm3Core.iv.clone();
    private int blockCount = 0;

    public Sm3Digest() {
    }

    public Sm3Digest(Sm3Digest t) {
        System.arraycopy(t.buffer, 0, buffer, 0, t.buffer.length);
        this.bufferLength = t.bufferLength;
        System.arraycopy(t.state, 0, state, 0, t.state.length);
        this.blockCount = t.blockCount;
    }

    /**
     * 最终生成摘要
     * @param out 摘要（以字节的形式）
     * @return 固定返回值
     */
    public final int doFinal(byte[] out) {
        byte[] buf = new byte[64];
        byte[] padded = new byte[bufferLength];
        System.arraycopy(buffer, 0, padded, 0, padded.length);
        // After an update the buffer can hold a full 64 bytes; padding then yields two blocks, 64
        // + 56 + 8 = 128 bytes.
        padded = Sm3Core.pad(padded, blockCount);
        for (int i = 0; i < padded.length; i += 64) {
            System.arraycopy(padded, i, buf, 0, 64);
            compressBlock(buf);
        }
        System.arraycopy(state, 0, out, 0, state.length);//赋值
        return 32; // SM3 digest length should be 256 bits
    }

    /**
     * 更新数据
     * @param in 输入数据
     * @param inOff 未使用，始终从下标0开始读取
     * @param len 长度
     */
    public final void update(byte[] in, int inOff, int len) {
        int remaining = buffer.length - bufferLength;
        int pos = 0;
        // When the data fits in the free space, nothing is compressed yet.
        if (remaining < len) {
            System.arraycopy(in, pos, buffer, bufferLength, remaining);
            pos += remaining;
            len -= remaining;
            this.processBuffer();

            // The strict comparison leaves an exactly full block in the buffer: 130 bytes into an
            // empty buffer compresses two blocks and keeps 2 bytes, while 128 bytes compresses one
            // block and keeps 64.
            while (len > buffer.length) {
                System.arraycopy(in, pos, buffer, 0, buffer.length);
                pos += buffer.length;
                len -= buffer.length;
                this.processBuffer();
            }
        }
        System.arraycopy(in, pos, buffer, bufferLength, len);
        bufferLength += len;
    }

    /**
     * 压缩缓冲区中的512位分组
     */
    private void processBuffer() {
        byte[] buf = new byte[64];
        for (int i = 0; i < 64; i += 64) {
            System.arraycopy(buffer, 0, buf, 0, 64);
            compressBlock(buf);
        }
        bufferLength = 0;
    }

    private void compressBlock(byte[] block) {
        byte[] tmp = Sm3Core.compress(state, block);
        System.arraycopy(tmp, 0, state, 0, state.length);
        // blockCount feeds Sm3Core.pad, so the encoded length includes every block compressed
        // before doFinal.
        blockCount++;
    }

    public final void updateByte(byte in) {
        update(new byte[] { in }, 0, 1);
    }

    public static String hexDigest(String plainText, String charSet) {
        String hashString = "";
        try {
            byte[] hash = new byte[32];
            byte[] data = plainText.getBytes(charSet);
            Sm3Digest sm3 = new Sm3Digest();
            sm3.update(data, 0, data.length);
            sm3.doFinal(hash);
            // Only the first 16 of the 32 hash bytes are kept as hex; an unsupported charset is
            // logged and the empty string is returned.
            hashString = new String(Hex.encode(hash)).substring(0, 32);
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
        }
        return hashString;
    }
}
