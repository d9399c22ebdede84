/*
 * Plain holder of an id, the owning station's org code and three long counts, with getters and
 * setters that store and return values as given and do no checks.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

public class Xfjccs {
	
	private String id;
	
	//数据所属派出所
	private String orgSspcs;
	
	/**
	 * Primitive longs, so every count reads 0 until set.
	 */
	private long csNum;
	
	private long csWjcNum;
	
	private long csCzwtNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgSspcs() {
		return orgSspcs;
	}

	public void setOrgSspcs(String orgSspcs) {
		this.orgSspcs = orgSspcs;
	}

	public long getCsNum() {
		return csNum;
	}

	public void setCsNum(long csNum) {
		this.csNum = csNum;
	}

	public long getCsWjcNum() {
		return csWjcNum;
	}

	public void setCsWjcNum(long csWjcNum) {
		this.csWjcNum = csWjcNum;
	}

	public long getCsCzwtNum() {
		return csCzwtNum;
	}

	public void setCsCzwtNum(long csCzwtNum) {
		this.csCzwtNum = csCzwtNum;
	}
}
