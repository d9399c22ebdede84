package com.ralvalor.drs.httpClient.bean;

public class ResDataType {

	// 返回数据类型 -文本
	public static final int DATATYPE_PLAINTEXT = 0;
	// 返回数据类型 -JSON
	public static final int DATATYPE_JSON = 1;
	// 返回数据类型 -XML
	public static final int DATATYPE_XML = 2;
	// 返回数据类型 -byte
	public static final int DATATYPE_BYTE = 3;

}
