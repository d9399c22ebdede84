/*
 * Tests whether one char belongs to the Unicode Han script, like a plate's leading province
 * character.
 */
package com.ralvalor.drs.util;

/**
 * 字符/正则判断工具
 */
public class RegexUtils {

    private RegexUtils() {
    }

    /**
     * 是否汉字（Unicode 汉字书写系统，含扩展区和兼容区），如车牌号首位的省份简称
     */
    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
