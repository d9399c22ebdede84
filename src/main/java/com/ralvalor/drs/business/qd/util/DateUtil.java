package com.ralvalor.drs.business.qd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具: 取某日所在月份的第一天和最后一天, 格式 yyyy-MM-dd。
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd";

	/**
	 * 所在月份的第一天, 如 2015-08-19 得 2015-08-01
	 * @param date 日期
	 * @return yyyy-MM-dd
	 */
	public static String getFirstdayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat(PATTERN).format(c.getTime());
	}

	/**
	 * 所在月份的最后一天, 如 2016-02-03 得 2016-02-29
	 * @param date 日期
	 * @return yyyy-MM-dd
	 */
	public static String getLastdayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat(PATTERN).format(c.getTime());
	}
}
