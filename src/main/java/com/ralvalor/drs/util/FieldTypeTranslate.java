/*
 * Converts a string value into the Java value stored in a column of the given type. BLOB and RAW
 * types become base64-decoded bytes, date and time types become a date value, and any other type
 * keeps the unchanged string.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字段类型转换
 */
public class FieldTypeTranslate {
    /**
     * Matches a single whitespace character, and replaceAll removes every one of them.
     */
    private static Pattern pattern = Pattern.compile("\\s");
    /**
     * 按字段类型把字符串值转换为目标字段值
     */
    public static Object getTargetFieldValue(String type, String value, String dateTimeFormat)
            throws ServiceException {
        Object tarVal = null;
        // type must not be null, because toUpperCase throws for it. Any type containing RAW, for
        // example "LONG RAW", takes this branch, and "blob" matches regardless of case.
        if ("BLOB".equalsIgnoreCase(type) || type.toUpperCase().indexOf("RAW") > -1) {
            // 大字段类型
            //去掉所有空白字符后按base64解码
            value = pattern.matcher(value).replaceAll("");
            tarVal = HelpFunction.base64ToBytes(value);
        } else if ("date".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type)
                || "datetime".equalsIgnoreCase(type) || "timestamp".equalsIgnoreCase(type)) {
            try {
                //先尝试自动识别日期格式
                tarVal = DateTimeUtil.getDate(value);
                if (tarVal == null) {
                    try {
                        //按照指定的格式来转化
                        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
                        Date date = sdf.parse(value);
                        tarVal = new Timestamp(date.getTime());
                    } catch (NullPointerException e) {
                        throw new ServiceException(
                                "无法自动识别当前日期时间格式【" + value + "】,请指定格式");
                    } catch (IllegalArgumentException e) {
                        throw new ServiceException(
                                "指定的日期时间格式【" + dateTimeFormat + "】错误");
                    } catch (ParseException e) {
                        throw new ServiceException(
                                "使用指定的格式【" + dateTimeFormat + "】无法格式化日期时间【" + value + "】，请修正");
                    }
                }
            } catch (ParseException e) {
                throw new ServiceException("错误的日期时间格式【" + value + "】");
            }
        } else {
            tarVal = value;
        }
        return tarVal;
    }
}
