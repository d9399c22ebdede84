/*
 * Serializable holder that pairs a numeric id with a class's fully qualified name and a Chinese
 * description. The fastjson @JSONType orders attribute writes id, classFullName and cnDesc to JSON
 * in that order.
 */
package com.ralvalor.drs.model;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**动态类 */
@JSONType(orders = { "id", "classFullName" ,"cnDesc"})
public class DynamicClass implements Serializable{

private static final long serialVersionUID = 7984168849913095353L;
private long id;
private String classFullName;//类全限定性名称
private String cnDesc;//中文描述

public long getId() {
	return id;
}
public void setId(long id) {
	this.id = id;
}
public String getClassFullName() {
	return classFullName;
}
public void setClassFullName(String classFullName) {
	this.classFullName = classFullName;
}
public String getCnDesc() {
	return cnDesc;
}
public void setCnDesc(String cnDesc) {
	this.cnDesc = cnDesc;
}


	
}
