/*
 * Serializable pair of a source id and a strategy, both held as strings. The plain accessors apply
 * no checks, so either value may be null.
 */
package com.ralvalor.drs.bean.req.query;

import java.io.Serializable;

public class SourceBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String sourceId;
	private String strategy;
	
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getStrategy() {
		return strategy;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	
	
	
}
