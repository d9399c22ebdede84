/*
 * Produces a random UUID with its four hyphens removed, 36 characters becoming 32.
 */
package com.ralvalor.drs.util;

import java.util.UUID;

/**
 * UUID 工具
 */
public class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * 随机 UUID，去掉“-”后的 32 位小写十六进制字符串
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
