/*
 * Data holder for one per-station summary row: an id, the sspcs key and three long counts (total,
 * unchecked, with problems). Getters and setters pass values through without checks, and the
 * counts stay 0 until set.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

/**
 * 消防检查日汇总对象
 */
public class Xfjcwbp {

	/** 主键ID */
	private String id;
	/** 所属派出所 */
	private String orgSspcs;
	/** 数量 */
	private long wbpNum;
	/** 未检查数量 */
	private long wbpWjcNum;
	/** 存在问题数量 */
	private long wbpCzwtNum;
	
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
	
	public long getWbpNum() {
		return wbpNum;
	}
	
	public void setWbpNum(long wbpNum) {
		this.wbpNum = wbpNum;
	}
	
	public long getWbpWjcNum() {
		return wbpWjcNum;
	}
	
	public void setWbpWjcNum(long wbpWjcNum) {
		this.wbpWjcNum = wbpWjcNum;
	}
	
	public long getWbpCzwtNum() {
		return wbpCzwtNum;
	}
	
	public void setWbpCzwtNum(long wbpCzwtNum) {
		this.wbpCzwtNum = wbpCzwtNum;
	}
}
