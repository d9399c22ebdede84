/*
 * Serializable configuration for one sensitive-word entry tied to a local table. It holds the word
 * content, an enable flag, the response result and a case-sensitivity flag. Every field, the flags
 * included, is a plain String returned as stored with no validation, so callers decide how to read
 * the flag values and must handle null.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**敏感词配置 */
public class Sensitive implements Serializable{
	

	private static final long serialVersionUID = -2458263090176368232L;
	
	private String id;
	private String localtablename;
	private String content;
	private String enable;
	private String responseResult;
	private String caseSensitive;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLocaltablename() {
		return localtablename;
	}
	public void setLocaltablename(String localtablename) {
		this.localtablename = localtablename;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	public String getResponseResult() {
		return responseResult;
	}
	public void setResponseResult(String responseResult) {
		this.responseResult = responseResult;
	}
	public String getCaseSensitive() {
		return caseSensitive;
	}
	public void setCaseSensitive(String caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	
	
}
