/*
 * Static string helpers: HTML escaping that keeps CJK ideographs readable, regex checks for
 * integers and Chinese text, comma splitting into a list, set or map, parsing with a fallback
 * default, and pretty JSON through fastjson. The parsing helpers return the given default instead
 * of throwing on malformed input.
 */
package com.ralvalor.drs.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.util.StringUtils;

public class StringUtil {

    /**
     * The anchors make find() match only the whole string: "+12" and "-7" match, "1.5" and "" do
     * not; digit count is unbounded, so twelve digits match even though they exceed the int range.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("^[+-]?[0-9]+$");

    /**
     * A single character in U+4E00..U+9FA5, the same range that customEscape() keeps unescaped.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 转化并保留中文字符
     *
     * @param str
     * @return
     */
    public static String customEscape(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        // Characters in the range are kept as they are; every other char is HTML-escaped on its
        // own, so "<中>" becomes "&lt;中&gt;".
        for (char one : str.toCharArray()) {
            if ((one >= 0x4e00) && (one <= 0x9fa5)) {
                sb.append(one);
            } else {
                sb.append(StringEscapeUtils.escapeHtml(String.valueOf(one)));
            }
        }
        return sb.toString();
    }

    /**
     * 转化回来
     *
     * @param str
     * @return
     */
    public static String customUnescape(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        // Unescapes entities anywhere in the string, so it reverses customEscape() and any other
        // HTML escaping.
        return StringEscapeUtils.unescapeHtml(str);
    }

    /**
     * 判断是不是整形数字
     *
     * @param inputString
     * @return
     */
    public static boolean isInteger(String inputString) {
        // A null argument makes matcher() throw NullPointerException.
        Matcher mer = NUMBER_PATTERN.matcher(inputString);
        return mer.find();
    }

    /**
     * 判断是不是包含中文
     *
     * @param str
     * @return
     */
    public static boolean isContainChinese(String str) {
        // find() succeeds on any one such character anywhere, so "abc中" is true.
        Matcher m = CHINESE_PATTERN.matcher(str);
        return m.find();
    }

    /**
     * @param strs
     * @return
     */
    public static List<String> convertToList(String strs) {
        List<String> result = new ArrayList<String>();
        if (!StringUtils.isEmpty(strs)) {
            // "a,,b," splits into ["a","","b"], and the empty entry is skipped, giving [a,b];
            // spaces are kept, so "a, b" gives "a" and " b".
            String[] strArr = strs.split(",");
            for (String str : strArr) {
                if (!StringUtils.isEmpty(str)) {
                    result.add(str);
                }
            }
        }
        return result;
    }

    /**
     * @param strs
     * @return
     */
    public static Set<String> convertToSet(String strs) {
        Set<String> result = new HashSet<String>();
        // Duplicates collapse and the order of the list is lost.
        result.addAll(convertToList(strs));
        return result;
    }

    /**
     * @param strs
     * @return
     */
    public static Map<String, String> convertToMap(String strs) {
        Map<String, String> result = new HashMap<>();
        if (!StringUtils.isEmpty(strs)) {
            String[] strArr = strs.split(",");
            for (String str : strArr) {
                if (!StringUtils.isEmpty(str)) {
                    // Each token maps to itself, so the map serves as a lookup set.
                    result.put(str, str);
                }
            }
        }
        return result;
    }

    /**
     * 转Int类型
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static int getInteger(String value, int defaultValue) {
        try {
            // null, "12.0" or " 5" all make parseInt throw, so the default comes back.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 转过来long类型
     *
     * @param value
     * @param defValue
     * @return
     */
    public static long getLong(String value, long defValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 转换布尔类型
     *
     * @param value
     * @param defValue
     * @return
     */
    public static boolean getBoolean(String value, boolean defValue) {
        // Only null and "" count as empty here.
        if (StringUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            // "true" or "false" in any case; other text gives the default.
            return "true".equalsIgnoreCase(value) || !"false".equalsIgnoreCase(value) && defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 转换double类型
     *
     * @param value
     * @param defValue
     * @return
     */
    public static double getDouble(String value, double defValue) {
        try {
            // Double.valueOf trims surrounding whitespace and accepts "1e3" as 1000.0.
            return Double.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 转换string 类型
     *
     * @param value
     * @param defValue
     * @return
     */
    public static String getString(String value, String defValue) {
        // Only null and "" fall back to the default; " " is returned as it is.
        if (StringUtils.isEmpty(value)) {
            return defValue;
        } else {
            return value;
        }
    }

    /**
     * String转Boolean类型
     *
     * @param value
     * @param defValue
     * @return
     */
    public static Boolean getBoolean(String value, Boolean defValue) {
        if (StringUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            // Unlike the primitive overload, this can return null when defValue is null.
            return "true".equalsIgnoreCase(value) ? Boolean.TRUE : "false".equalsIgnoreCase(value) ? Boolean.FALSE : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 格式化json
     *
     * @param o
     */
    public static String formatJson(Object o) {
        String retJson = null;
        try {
            // PrettyFormat indents the output, WriteMapNullValue keeps fields whose value is null,
            // and WriteDateUseDateFormat writes dates as formatted text rather than epoch
            // milliseconds; a failure yields "".
            retJson = JSON.toJSONString(o, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat);
            return retJson;
        } catch (Exception e) {
            return "";
        }
    }
}
