/*
 * Bean for one local code dictionary: its id, which GydmItem.id refers to, and its display name.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**本地字典（公用代码）表（T_GYDM_TABLE）*/
public class GydmTable implements Serializable {

	private static final long serialVersionUID = -4808467005419294190L;

	/**
	 * 字典ID，新增时取sql_getDictTableNextId，从5001起
	 */
	private String id;
	private String name;//字典名称
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
