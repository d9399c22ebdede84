/*
 * Holds four String properties with plain getters and setters that store and return values
 * unchanged, each null until set.
 */
package com.ralvalor.drs.service;

public class IfaceLocTabs {
	private String locTabName;

	private String tabDesc;

	/**
	 * Stored as one String; nothing here splits it or checks it against colsDesc.
	 */
	private String cols;

	private String colsDesc;

	public String getLocTabName() {
		return locTabName;
	}

	public void setLocTabName(String locTabName) {
		this.locTabName = locTabName;
	}

	public String getTabDesc() {
		return tabDesc;
	}

	public void setTabDesc(String tabDesc) {
		this.tabDesc = tabDesc;
	}

	public String getCols() {
		return cols;
	}

	public void setCols(String cols) {
		this.cols = cols;
	}

	public String getColsDesc() {
		return colsDesc;
	}

	public void setColsDesc(String colsDesc) {
		this.colsDesc = colsDesc;
	}
}
