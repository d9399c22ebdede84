/*
 * Mutable holder for one search request's conditions: a session id (field named seeionId),
 * library, sfzh, xblist, birth range, threshold, TopN result count, raw picture bytes and a task
 * id. Nothing is parsed or validated here. Numeric-looking values such as threshold and
 * resultCount are kept as strings, so whoever reads them must parse them and handle null or
 * malformed text.
 */
package com.ralvalor.drs.bean;

public class ConditionBean {
	private String seeionId;
	  
    private String library;
	    
    private String sfzh;
	    
    private String xblist;
    
    private String birthrange;
    
    private String threshold;
    
    private String resultCount;//TopN返回结果数 
    
    /**
     * The setter stores the caller's array reference itself, so later changes to that array are
     * seen through getPicData.
     */
    private byte[] picData;
    
    /**
     * Boxed Long, so an unset task id is null rather than zero.
     */
    private Long taskId;

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getXblist() {
		return xblist;
	}

	public void setXblist(String xblist) {
		this.xblist = xblist;
	}

	public String getBirthrange() {
		return birthrange;
	}

	public void setBirthrange(String birthrange) {
		this.birthrange = birthrange;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getResultCount() {
		return resultCount;
	}

	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}

	public String getSeeionId() {
		return seeionId;
	}

	public void setSeeionId(String seeionId) {
		this.seeionId = seeionId;
	}

	public byte[] getPicData() {
		return picData;
	}

	public void setPicData(byte[] picData) {
		this.picData = picData;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	
}
