/*
 * Static helpers for plain string handling: defaulting empty values, checking numeric text, taking
 * host and port from a URL, cutting a path after /drs, stripping spaces, and splitting
 * comma-separated text into a list, set or map. They share no state, and convertToSet builds on
 * convertToList.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Title:StringUtil
 * 项目中有关string的公用方法
 * </p>
 */
public class StringUtil {

    /**
     * 判断传入字符串为空或null，若为空或null，则返回传入指定默认值
     * @param in_value 需要判断的字符串
     * @param out_value 指定默认值
     * @return 判断后返回字符串
     */
    public static String nvl(String in_value, String out_value) {
    		if(HelpFunction.isEmpty(in_value)) {
                return out_value;
            }
    		return in_value;
    }

    /**
     * 判断字符串的值是否为数字
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if (HelpFunction.isEmpty(str))
            return false;
        // A dot picks the double parser, so "3.5" passes; otherwise the text must fit an int, so
        // "3000000000" overflows and returns false.
        if (str.indexOf(".") > -1) {
            try {
                Double.parseDouble(str);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                Integer.parseInt(str);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * 通过url获取IP地址和端口号
     */
    public static String[] getIPAndPortByUrl(String url) {
        String[] ipPort = new String[2];
        String regex = "//(.*?):(.*)";// 正则表达式
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.find()) {
            ipPort[0] = m.group(1);// IP地址
            String port = m.group(2);// 端口号
            int index = port.indexOf("/");
            if (index != -1) {
                port = port.substring(0, index);
            }
            ipPort[1] = port;
        }
        return ipPort;
    }
    
    /** 
      * <p>Title:getBackServerPath</p>
      * @方法说明:用于截取地址，保留到/drs为止
      * @param hzjUrl
      * @return
     */
    public static String getBackServerPath(String hzjUrl) {
	if (!StringUtils.isEmpty(hzjUrl)) {
	    String keyWords = "/drs";
	    int start = hzjUrl.indexOf(keyWords);
	    if (start != -1) {
		hzjUrl = hzjUrl.substring(0, start + keyWords.length());
	    }
	}
	return hzjUrl;
    }
    
    public static String lrTrim(String str) {
        if(StringUtils.isBlank(str)) return "";
        // Removes every space, interior ones too, so " a b " gives "ab"; tabs stay, and blank
        // input gives "".
        return str.replaceAll(" ", "");
    }
    
    public static List<String> convertToList(String strs) {
        List<String> result = new ArrayList<String>();
        if (!StringUtils.isEmpty(strs)) {
            // Empty pieces are skipped and the rest are not trimmed, so "a,,b" gives [a, b] and
            // "a, b" keeps " b".
            String[] strArr = strs.split(",");
            for (String str : strArr) {
                if (!StringUtils.isEmpty(str)) {
                    result.add(str);
                }
            }
        }
        return result;
    }
    
    public static Set<String> convertToSet(String strs) {
        Set<String> result = new HashSet<String>();
        result.addAll(convertToList(strs));
        return result;
    }
    
    public static Map<String, String> convertToMap(String strs) {
        Map<String, String> result = new HashMap<String, String>();
        if (!StringUtils.isEmpty(strs)) {
            String[] strArr = strs.split(",");
            for (String str : strArr) {
                if (!StringUtils.isEmpty(str)) {
                    // Each piece maps to itself, so a duplicate just overwrites its own entry.
                    result.put(str, str);
                }
            }
        }
        return result;
    }
}
