package com.ralvalor.basecode.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 常用辅助方法。
 * <p>
 * 实现都在 {@link com.ralvalor.drs.util.HelpFunction},
 * 本类只补充它没有的 {@link #isEmpty(Collection)} 与 {@link #isEmpty(Object)}。
 * </p>
 */
public class HelpFunction extends com.ralvalor.drs.util.HelpFunction {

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
}
