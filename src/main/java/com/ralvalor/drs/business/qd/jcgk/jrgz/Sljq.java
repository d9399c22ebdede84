/*
 * Plain mutable holder for one daily count row: four counters beside the same id, date strings and
 * organization code as the other summary rows in this package, with getters and setters that do no
 * checking.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

/**
 * 四类警情日汇总的一行(t_sljqhz): 某机构某日的抢劫、抢夺、盗窃、扒窃警情数。
 */
public class Sljq {

	/**
	 * Not generated or checked here; it stays null until setId is called.
	 */
	private String id;
	
	//年
	private String year;
	
	//月
	private String month;
	
	//日
	private String day;
	
	//数据所属机构(部门代码)
	private String org;
	
	//抢劫
	private long qjNum;
	
	//抢夺
	private long qdNum;
	
	//盗窃
	private long dqNum;
	
	//扒窃
	private long pqNum;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	/**
	 * Each count is a primitive long defaulting to 0, so a category that was never set cannot be
	 * told apart from a zero count.
	 */
	public long getQjNum() {
		return qjNum;
	}

	public void setQjNum(long qjNum) {
		this.qjNum = qjNum;
	}

	public long getQdNum() {
		return qdNum;
	}

	public void setQdNum(long qdNum) {
		this.qdNum = qdNum;
	}

	public long getDqNum() {
		return dqNum;
	}

	public void setDqNum(long dqNum) {
		this.dqNum = dqNum;
	}

	public long getPqNum() {
		return pqNum;
	}

	public void setPqNum(long pqNum) {
		this.pqNum = pqNum;
	}
}
