/*
 * Plain mutable holder for one daily count row with five counters, sharing the id, date-string and
 * organization fields of the other summary rows here; nothing is validated or computed.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

/**
 * 五类案件日汇总的一行(t_wlajhz): 某机构某日的杀人、故意伤害、强奸、绑架、诈骗案件数。
 */
public class Wlaj {

	private String id;
	
	//年
	private String year;
	
	//月
	private String month;
	
	//日
	private String day;
	
	//数据所属机构(部门代码)
	private String org;
	
	//杀人
	private long srNum;
	
	//故意伤害
	private long gyshNum;
	
	//强奸
	private long qjNum;
	
	//绑架
	private long bjNum;
	
	//诈骗
	private long zpNum;
	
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
	 * Unset counts read as 0 because every counter is a primitive long.
	 */
	public long getSrNum() {
		return srNum;
	}

	public void setSrNum(long srNum) {
		this.srNum = srNum;
	}

	public long getGyshNum() {
		return gyshNum;
	}

	public void setGyshNum(long gyshNum) {
		this.gyshNum = gyshNum;
	}

	/**
	 * qjNum here is a different count from the Sljq field of the same name, so values must not be
	 * copied between the two row types by property name.
	 */
	public long getQjNum() {
		return qjNum;
	}

	public void setQjNum(long qjNum) {
		this.qjNum = qjNum;
	}

	public long getBjNum() {
		return bjNum;
	}

	public void setBjNum(long bjNum) {
		this.bjNum = bjNum;
	}

	public long getZpNum() {
		return zpNum;
	}

	public void setZpNum(long zpNum) {
		this.zpNum = zpNum;
	}
}
