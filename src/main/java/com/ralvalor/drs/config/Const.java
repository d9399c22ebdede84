/*
 * Shared string constants: the UTF-8 charset name, Java date and time patterns in compact and
 * friendly forms, the matching Oracle format masks, an XML declaration, and an HTTP header name
 * with its value.
 */
package com.ralvalor.drs.config;

/**
 * 常量
 */
public final class Const {
	
	public static final String UTF_8 = "UTF-8";
	
	public static final String compactDateFormat				= "yyyyMMdd";
    public static final String compactTimeFormat				= "HHmmss";
    public static final String compactDateTimeFormat			= "yyyyMMddHHmmss";
    
    public static final String friendlyDateFormat				= "yyyy-MM-dd";
    public static final String friendlyTimeFormat				= "HH:mm:ss";
    public static final String friendlyDateTimeFormat			= "yyyy-MM-dd HH:mm:ss";
    
    /**
     * These are Oracle masks using hh24 and mi, not Java patterns. Each one matches the Java
     * datetime pattern of the same style above.
     */
    public static final String compactOracleDateTimeFormat		= "yyyyMMddhh24miss";
    public static final String friendlyOracleDateTimeFormat		= "yyyy-MM-dd hh24:mi:ss";
    
	/**
	 * Writes the encoding literally, so it is not tied to UTF_8.
	 */
	public static final String XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";
	
	/**
	 * HTTP Content-type
	 */
	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	
	/**
	 * HTTP 使用的编码方式
	 */
	public static final String HTTP_CHARSET = "text/xml;charset=" + UTF_8;
}
