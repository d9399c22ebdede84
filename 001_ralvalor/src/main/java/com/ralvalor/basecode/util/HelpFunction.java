package com.ralvalor.basecode.util;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 常用辅助方法。
 * <p>
 * 实现都在 {@link com.ralvalor.drs.util.HelpFunction}(该类为 final,不能继承,这里逐个转调),
 * 本类只补充它没有的 {@link #isEmpty(Collection)} 与 {@link #isEmpty(Object)}。
 * </p>
 */
public final class HelpFunction {

	private HelpFunction() {
	}

	//---------------------------- 空值判断 ----------------------

	/**
	 * @return null、""、空白串或 "null"(不区分大小写)时为 true
	 */
	public static boolean isEmpty(String str) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(str);
	}

	/**
	 * @return null、空白或 "null"(不区分大小写)时为 true
	 */
	public static boolean isEmpty(StringBuilder str) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(str);
	}

	public static boolean isEmpty(int[] arr) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(arr);
	}

	public static boolean isEmpty(Object[] arr) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(arr);
	}

	public static boolean isEmpty(List<?> list) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(list);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return com.ralvalor.drs.util.HelpFunction.isEmpty(map);
	}

	/**
	 * @return null 或没有元素时为 true
	 */
	public static boolean isEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}

	/**
	 * 按运行时类型判断:字符序列同 {@link #isEmpty(String)},集合、Map、数组(含基本类型数组)按元素个数,
	 * 其他对象只判断是否为 null。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return isEmpty(obj.toString());
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	//---------------------------- 转调 drs.util.HelpFunction ----------------------

	public static String getCurrentDateString(String dateFormat) {
		return com.ralvalor.drs.util.HelpFunction.getCurrentDateString(dateFormat);
	}

	public static int getInt(String value, int defaultValue) {
		return com.ralvalor.drs.util.HelpFunction.getInt(value, defaultValue);
	}

	public static long getLong(String value, long defValue) {
		return com.ralvalor.drs.util.HelpFunction.getLong(value, defValue);
	}

	public static boolean getBoolean(String value, boolean defValue) {
		return com.ralvalor.drs.util.HelpFunction.getBoolean(value, defValue);
	}

	public static boolean ping(String urlAddress) {
		return com.ralvalor.drs.util.HelpFunction.ping(urlAddress);
	}

	public static String leftTrim(String str, char ch) {
		return com.ralvalor.drs.util.HelpFunction.leftTrim(str, ch);
	}

	public static String rightTrim(String str, char ch) {
		return com.ralvalor.drs.util.HelpFunction.rightTrim(str, ch);
	}

	public static byte[] base64ToBytes(String base64) {
		return com.ralvalor.drs.util.HelpFunction.base64ToBytes(base64);
	}

	public static SimpleDateFormat getSimpleDateFormat(String dateFormat) {
		return com.ralvalor.drs.util.HelpFunction.getSimpleDateFormat(dateFormat);
	}

	public static String arrToString(String[] arr) {
		return com.ralvalor.drs.util.HelpFunction.arrToString(arr);
	}

	public static void beanToXml(Object convertBean, List<Class<?>> classes, StringBuilder appendXml) {
		com.ralvalor.drs.util.HelpFunction.beanToXml(convertBean, classes, appendXml);
	}

	public static String nvl(String inValue, String outValue) {
		return com.ralvalor.drs.util.HelpFunction.nvl(inValue, outValue);
	}
}
