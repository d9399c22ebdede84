/*
 * Produces random identifiers: a 32-character UUID via UUIDUtils, or the current millisecond time
 * followed by SecureRandom digits.
 */
package com.ralvalor.drs.util;

import java.security.SecureRandom;

/**
 * 随机值工具
 */
public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    // 随机数字串中随机部分的位数
    private static final int RANDOM_DIGITS = 6;

    private RandomUtil() {
    }

    /**
     * 随机 UUID（32 位，无“-”），同 {@link UUIDUtils#getUUID()}
     */
    public static String getUUID() {
        return UUIDUtils.getUUID();
    }

    /**
     * 随机数字串，用作主键：当前毫秒时间戳 + 6 位随机数字（共 19 位）
     */
    public static String getRandomNumber() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(System.currentTimeMillis());
        for (int i = 0; i < RANDOM_DIGITS; i++) {
            // Each pass adds one digit 0–9 as a character, so leading zeros are kept and the
            // suffix is always six characters.
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
