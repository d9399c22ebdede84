/*
 * When IDURequest writes XML, it skips any column whose name or value is null.
 */
package com.ralvalor.drs.service;

/**
 * 
 * 列记录：列名与列值
 *
 */
public class IfaceColumn {
	private String name;
	private String value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
