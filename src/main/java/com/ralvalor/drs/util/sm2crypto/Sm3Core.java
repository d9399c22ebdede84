/*
 * Provides the SM3 compression function and message padding used by Sm3Digest. compress turns a
 * 32-byte chaining value and a 64-byte block into the next chaining value. It reads big-endian
 * words, expands them to 68 and 64 words, runs 64 rounds and XORs the result back into the input.
 * Rotations go through byte arrays and Sm2Cipher's little-endian helpers. pad appends a 0x80
 * marker, zeros, and a 64-bit big-endian bit length that also counts the N blocks already
 * compressed.
 */
package com.ralvalor.drs.util.sm2crypto;

/**
 * SM3 压缩函数与消息填充
 */
public class Sm3Core {
	protected static final byte[] iv = new byte[]{ (byte) 0x73, (byte) 0x80, (byte) 0x16, (byte) 0x6f, (byte) 0x49,
			(byte) 0x14, (byte) 0xb2, (byte) 0xb9, (byte) 0x17, (byte) 0x24, (byte) 0x42, (byte) 0xd7, (byte) 0xda,
			(byte) 0x8a, (byte) 0x06, (byte) 0x00, (byte) 0xa9, (byte) 0x6f, (byte) 0x30, (byte) 0xbc, (byte) 0x16,
			(byte) 0x31, (byte) 0x38, (byte) 0xaa, (byte) 0xe3, (byte) 0x8d, (byte) 0xee, (byte) 0x4d, (byte) 0xb0,
			(byte) 0xfb, (byte) 0x0e, (byte) 0x4e }; //常量，算法参数，IV值，IV是定值
	/**
	 * The static block fills this array once, and it is only read afterwards.
	 */
	private static int[] t = new int[64]; //T值

	static {
		for (int i = 0; i < 16; i++) { //常量Tj，0~15为0x79CC4519，16~63为0x7A879D8A
			t[i] = 0x79cc4519;
		}
		for (int i = 16; i < 64; i++) {
			t[i] = 0x7a879d8a;
		}
	}

	/**
	 * 压缩函数
	 * @param V 当前链接变量，一开始是IV值
	 * @param B 512比特的消息分组
	 * @return 压缩后的链接变量
	 */
	public static byte[] compress(byte[] V, byte[] B) {
		// V is expected to be 32 bytes and B 64 bytes, giving 8 and 16 words.
		int[] vt = toWords(V);//8
		int[] bt = toWords(B);//16
		int A = vt[0];
		int B1 = vt[1];
		int C1 = vt[2];
		int D = vt[3];
		int E = vt[4];
		int F = vt[5];
		int G = vt[6];
		int H = vt[7];
		int[] W = bt;
		int[] w1 = new int[68];
		int[] w2 = new int[64];
		for (int i = 0; i < W.length; i++) {
			w1[i] = W[i];//前16个字，直接取自输入的块
		}
		for (int i = 16; i < 68; i++) {
			int  x= w1[i - 16] ^ w1[i - 9] ^ rotateLeft(w1[i - 3], 15) ;
			w1[i] = x ^ rotateLeft(x, 15) ^ rotateLeft(x, 23) ^ rotateLeft(w1[i - 13], 7) ^ w1[i - 6];
		}//P1=((X) ⊕ (X ≪ 15) ⊕ (X ≪ 23))
		for (int i = 0; i < 64; i++) {
			//由w1中生成，维数为64
			w2[i] = w1[i] ^ w1[i + 4];
		}
		int[][] W_2Wp = new int[][] { w1, w2 };
		int[] w1_ = W_2Wp[0];
		int[] w2_ = W_2Wp[1];

		for (int i = 0; i < 64; i++) {
			//移动64轮
			int SS1 = rotateLeft(rotateLeft(A, 12) + E + rotateLeft(t[i], i), 7);
			int SS2 = SS1 ^ rotateLeft(A, 12);
			// Rounds 0–15 use the XOR of three words; later rounds use majority for TT1 and choose
			// for TT2.
			int TT1 = (i >= 0 && i <= 15 ? A ^ B1 ^ C1 : A & B1 | A & C1 | B1 & C1) + D + SS2 + w2_[i];
			int TT2 = (i >= 0 && i <= 15 ? E ^ F ^ G : E & F | ~E & G) + H + SS1 + w1_[i];
			D = C1;
			C1 = rotateLeft(B1, 9);
			B1 = A;
			A = TT1;
			H = G;
			G = rotateLeft(F, 19);
			F = E;
			E = TT2 ^ rotateLeft(TT2, 9) ^ rotateLeft(TT2, 17); //P0
		}

		// 按公式[V(i+1) = ABCDEFGH ⊕ V(i)]得到压缩后的下一组MD
		vt = new int[] {
				A ^ vt[0],
				B1 ^ vt[1],
				C1 ^ vt[2],
				D ^ vt[3],
				E ^ vt[4],
				F ^ vt[5],
				G ^ vt[6],
				H ^ vt[7],
		};

		// 将int串转为byte串
		byte[] vb = new byte[vt.length << 2];
		// Each word is written big-endian: 0x12345678 becomes the bytes 12 34 56 78 once the
		// little-endian bytes are reversed.
		for (int i = 0; i < vt.length; i++) {
			byte[] W_ = Sm2Cipher.intToBytesLE(vt[i]);
			W_ = reverseBytes(W_);
			System.arraycopy(W_, 0, vb, i << 2, 4);
		}
		return vb;
	}

	private static int[] toWords(byte[] b) {
		int[] result = new int[b.length / 4];
		byte[] buffer = new byte[4];

		// Bytes 12 34 56 78 become 0x12345678; a length that is not a multiple of 4 would make
		// arraycopy throw on the last word.
		for (int i = 0; i < b.length; i += 4) {
			System.arraycopy(b, i, buffer, 0, 4);
			buffer = reverseBytes(buffer);
			result[i / 4] = Sm2Cipher.bytesToIntLE(buffer);
		}
		return result;
	}

	/*
	 * 消息填充：
	 * 是指对需要杂凑的原始消息进行数据填充，使得填充后的消息长度可以被 512 整除。
	 * 对于长度为 [len]比特的消息 [m], 首先将 1 添加到消息的末尾，
	 * 再添加[k]个 0，最后再添加一个 64 位比特串，该比特串是消息长度的二进制表示。
	 * 这里[k]是满足[len + 1 + k ≡ 448mod512]的最小非负整数。然后可以将填充后的消息记为：
	 * 						    M′ = M||1||0^k||len
	 * 长度中还计入已压缩的N个分组（每个512比特）。
	 */
	public static byte[] pad(byte[] M, int N) {
		// For 3 bytes, k = 448 − 25 = 423, and with the marker bit 424 bits, or 53 bytes, for a
		// total of 3 + 53 + 8 = 64. For 60 bytes, 481 exceeds 448, so k = 960 − 481 = 479, giving
		// 60 bytes and a total of 128.
		int k = 448 - (M.length * 8 + 1) % 512; //k 为需要填充的0的比特数
		if (k < 0) {
			k = 448 + 512 - (M.length * 8 + 1) % 512;
		}
		// k now includes the 1 bit, and it is a multiple of 8 because M is whole bytes.
		k += 1;
		byte[] padding = new byte[k / 8];
		padding[0] = (byte) 0x80;

		// For example, 3 bytes after 2 compressed blocks gives 24 + 1024 = 1048 bits.
		long n = M.length * 8 + 512 * N;//消息总比特长度
		byte[] bit64 = new byte[8];
		for (int i = 0; i < 8; i++) {
			bit64[i] = (byte) (n >> (i << 3) & 0xFF); //n和0xFF按位与运算
		}
		// The loop built the length little-endian; reversing it gives the big-endian final 8
		// bytes.
		bit64 = reverseBytes(bit64);
		byte[] ret = new byte[M.length + padding.length + bit64.length];
		int srcPos = 0;
		System.arraycopy(M, 0, ret, srcPos, M.length); //M起始位为0，
		srcPos += M.length;
		System.arraycopy(padding, 0, ret, srcPos, padding.length);//padding起始位为M，即0+M
		srcPos += padding.length;
		System.arraycopy(bit64, 0, ret, srcPos, bit64.length);//bi64起始位为M+padding，即0+M+padding
		return ret;
	}

	private static byte[] reverseBytes(byte[] srcBytes) {
		byte[] newBytes = new byte[srcBytes.length];
		for (int i = 0; i < newBytes.length; i++)
			newBytes[i] = srcBytes[newBytes.length - i - 1];
		return newBytes;
	}

	/**
	 * This matches a 32-bit left rotation: whole bytes move first, then the remaining bits, so
	 * 0x80000001 rotated by 1 gives 0x00000003.
	 */
	private static int rotateLeft(int x, int n) {
		n %= 32;
		byte[] tmp = Sm2Cipher.intToBytesLE(x);
		tmp = reverseBytes(tmp);
		int m = n / 8;
		n %= 8;
		if (m > 0) {
			tmp = rotateBytes(tmp, m);
		}
		if (n > 0) {
			tmp = shiftBits(tmp, n);
		}
		tmp = reverseBytes(tmp);
		return Sm2Cipher.bytesToIntLE(tmp);
	}

	private static byte[] shiftBits(byte[] srcBytes, int n) {
		byte[] newBytes = new byte[srcBytes.length];
		for (int i = 0; i < newBytes.length; i++) {
			byte tmp = (byte) ((srcBytes[i] & 0xFF) << n);
			// Bits shifted out of byte i are refilled from the top of the next byte, wrapping from
			// the last byte to the first; rotateLeft only calls this with n in 1..7.
			tmp |= (byte) ((srcBytes[(i + 1) % newBytes.length] & 0xFF) >> (8 - n));
			newBytes[i] = tmp;
		}
		return newBytes;
	}

	private static byte[] rotateBytes(byte[] srcBytes, int m) {
		byte[] newBytes = new byte[srcBytes.length];
		// Moving the first m bytes to the end rotates left by 8m bits.
		System.arraycopy(srcBytes, m, newBytes, 0, srcBytes.length - m);
		System.arraycopy(srcBytes, 0, newBytes, srcBytes.length - m, m);
		return newBytes;
	}

}
