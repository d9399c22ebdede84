/*
 * Produces IDs made of a 14-digit timestamp to the second followed by a zero-padded counter. One
 * shared instance keeps lastTime and seq, and getID is synchronized so that concurrent callers
 * update them one at a time.
 */
package com.ralvalor.basecode.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成本机内不重复的编号:时间戳(yyyyMMddHHmmss)加定长序号。
 * 序号在同一秒内递增,换秒后从 0 重新开始;同一秒内序号用完时等到下一秒,所以同一 JVM 内不会重复。
 */
public class IDCreator {

	private static final IDCreator instance = new IDCreator();

	private String lastTime = "";

	private long seq = 0;

	private IDCreator() {
	}

	public static IDCreator getInstance() {
		return instance;
	}

	/**
	 * @param seqLength 序号位数(1~9),例如 2 得到 "yyyyMMddHHmmss" 加 2 位序号,共 16 位
	 * @return 编号
	 */
	public synchronized String getID(int seqLength) {
		if (seqLength < 1 || seqLength > 9) {
			throw new IllegalArgumentException("序号位数应为1~9：" + seqLength);
		}
		// max is 10 to the power seqLength, e.g. 1000 for 3: how many counter values fit in one
		// second.
		long max = 1;
		for (int i = 0; i < seqLength; i++) {
			max *= 10;
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// Once seq reaches max within the same second, the loop checks the clock every 10 ms until
		// the formatted second changes.
		while (now.equals(lastTime) && seq >= max) {
			// 本秒序号已用完
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("生成编号时被中断", e);
			}
			now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		}
		// A new second restarts the counter at 0.
		if (!now.equals(lastTime)) {
			lastTime = now;
			seq = 0;
		}
		String s = String.valueOf(seq++);
		StringBuilder id = new StringBuilder(now);
		// Left-pads the counter with zeros, e.g. seq 7 with length 3 gives "007".
		for (int i = s.length(); i < seqLength; i++) {
			id.append('0');
		}
		id.append(s);
		return id.toString();
	}
}
