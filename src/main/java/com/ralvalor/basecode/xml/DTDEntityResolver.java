package com.ralvalor.basecode.xml;

/**
 * 将外部实体(DTD)解析为类路径下的本地文件,读 XML 时不必联网取 DTD。
 * 实现与 {@link com.ralvalor.drs.util.DTDEntityResolver} 相同,这里只是 basecode 包下的名字。
 */
public class DTDEntityResolver extends com.ralvalor.drs.util.DTDEntityResolver {

	/**
	 * @param dtdFile 类路径下的 DTD 文件,例如 "conf/hibernate-configuration-3.0.dtd"
	 */
	public DTDEntityResolver(String dtdFile) {
		super(dtdFile);
	}
}
