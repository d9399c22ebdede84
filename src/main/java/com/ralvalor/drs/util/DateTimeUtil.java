/*
 * Turns date and time text into java.sql Date, Time or Timestamp values using parallel pattern and
 * format tables in Const, and formats the current time as a 14-digit string.
 */
package com.ralvalor.drs.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeUtil {
	/**
	 * 
	 * @param dateTime
	 * @return 正则匹配为空返回null，格式错误时抛出异常
	 * @throws ParseException 
	 */
	public static Object getDate(String dateTime) throws ParseException {
		SimpleDateFormat sdf = null;
		// Patterns are tried in table order using find, so the first regex that matches anywhere
		// in the text picks the format at the same index; if none match, the result is null.
		for(int x = 0; x < Const.datePattern.length; x++) {
			Pattern p = Pattern.compile(Const.datePattern[x], Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(dateTime);
			if (matcher.find()) {
				sdf = new SimpleDateFormat(Const.dateFormat[x]);
				Date ud = sdf.parse(dateTime);
				// The index picks the type: 0–3 give java.sql.Date, 4–7 and 12–15 give Timestamp,
				// and 8–11 and 16 onward give Time.
				if(x < 4) {
					return new java.sql.Date(ud.getTime());
				} else if(x < 8) {
					return new Timestamp(ud.getTime());
				} else if(x < 12) {
					return new Time(ud.getTime());
				} else if(x < 16) {
					return new Timestamp(ud.getTime());
				} else {
					return new Time(ud.getTime());
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前系统时间
	 * @return yyyyMMddHHmmss格式的字符串
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		// Built on every call because SimpleDateFormat is not thread-safe; HH gives the hour in
		// 24-hour form.
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(date);
	}
}
