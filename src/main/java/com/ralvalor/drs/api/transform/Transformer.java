package com.ralvalor.drs.api.transform;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.util.Const;

/** 
 * @Description:标注转换接口
 * @param <K>
 * @param <V>
 */
public interface Transformer<K,V> {
	/**此处用来判断当前对象类型是否是当前的转化器可以支持的类型**/
	public boolean support(HandlerContext context,Object scope);
	/**把一种类型--转换成---另一种类型**/
	public V transform(HandlerContext context,K scope)throws TransformException;

	/** The version is a numeric minimum, 20180523; a version that is no number is too low. */
	static boolean isVersionTooLow(String version) {
		try {
			return Long.parseLong(Const.VERSION) > Long.parseLong(version);
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
