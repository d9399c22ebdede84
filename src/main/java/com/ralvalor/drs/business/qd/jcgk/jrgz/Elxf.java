/*
 * Plain mutable holder for one daily count row: year, month and day kept as separate strings, an
 * organization code, and two counters, all read and written through getters and setters with no
 * checks or derived values.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

/**
 * 二类消防日汇总的一行(t_elxfhz): 某机构某日的放火、爆炸警情数。
 */
public class Elxf {

	private String id;
	
	//年
	private String year;
	
	//月
	private String month;
	
	//日
	private String day;
	
	//数据所属机构(部门代码)
	private String org;
	
	//放火
	private long fhNum;
	
	//爆炸
	private long bzNum;
	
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
	 * Counts are primitive long, so one never set reads as 0, not null.
	 */
	public long getFhNum() {
		return fhNum;
	}

	public void setFhNum(long fhNum) {
		this.fhNum = fhNum;
	}

	public long getBzNum() {
		return bzNum;
	}

	public void setBzNum(long bzNum) {
		this.bzNum = bzNum;
	}
}
