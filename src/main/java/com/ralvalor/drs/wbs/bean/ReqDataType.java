package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>reqDataType complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reqDataType", propOrder = {
	"version",
	"appId",
	"timestamp",
	"nonce",
	"sessionId",
	"userInfo",
	"source",
	"dataObjId",
	"condition",
	"fields",
	"orderBy",
	"page",
	"transaction",
	"operations",
	"appPkg"
})
public class ReqDataType {

	// The propOrder fixes the XML element order for all fifteen elements. The string getters fall
	// back to "" through StringUtil.nvl, while userInfo, source and page come back null when
	// absent.
	@XmlElement(required = false)
	protected String version;
	@XmlElement(required = false)
	protected String appId;
	@XmlElement(required = false)
	protected String timestamp;
	@XmlElement(required = false)
	protected String nonce;
	@XmlElement(required = false)
	protected String sessionId;
	@XmlElement(required = false)
	protected UserInfoType userInfo;
	@XmlElement(required = false)
	protected SourceType source;
	@XmlElement(required = false)
	protected String dataObjId;
	@XmlElement(required = false)
	protected String condition;
	@XmlElement(required = false)
	protected String fields;
	@XmlElement(required = false)
	protected String orderBy;
	// When no page element arrives, page stays null, so the PageType defaults only exist once a
	// pageType element is read or a PageType is set.
	@XmlElement(required = false)
	protected PageType page;
	@XmlElement(required = false)
	protected Integer transaction;
	@XmlElement(required = false)
	protected List<OperationsType> operations;
	@XmlElement(required = false)
	protected String appPkg;

	/**
	 * 获取version属性的值。
	 * 
	 */
	public String getVersion() {
		return StringUtil.nvl(version, "");
	}

	/**
	 * 设置version属性的值。
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * 获取appId属性的值。
	 * 
	 */
	public String getAppId() {
		return StringUtil.nvl(appId, "");
	}

	/**
	 * 设置appId属性的值。
	 * 
	 */
	public void setAppId(String value) {
		this.appId = value;
	}

	/**
	 * 获取timestamp属性的值。
	 * 
	 */
	public String getTimestamp() {
		return StringUtil.nvl(timestamp, "");
	}

	/**
	 * 设置timestamp属性的值。
	 * 
	 */
	public void setTimestamp(String value) {
		this.timestamp = value;
	}

	/**
	 * 获取nonce属性的值。
	 * 
	 */
	public String getNonce() {
		return StringUtil.nvl(nonce, "");
	}

	/**
	 * 设置nonce属性的值。
	 * 
	 */
	public void setNonce(String value) {
		this.nonce = value;
	}

	/**
	 * 获取sessionId属性的值。
	 * 
	 */
	public String getSessionId() {
		return StringUtil.nvl(sessionId, "");
	}

	/**
	 * 设置sessionId属性的值。
	 * 
	 */
	public void setSessionId(String value) {
		this.sessionId = value;
	}

	/**
	 * 获取userInfo属性的值。
	 * 
	 */
	public UserInfoType getUserInfo() {
		return userInfo;
	}

	/**
	 * 设置userInfo属性的值。
	 * 
	 */
	public void setUserInfo(UserInfoType value) {
		this.userInfo = value;
	}

	/**
	 * 获取source属性的值。
	 * 
	 */
	public SourceType getSource() {
		return source;
	}

	/**
	 * 设置source属性的值。
	 * 
	 */
	public void setSource(SourceType value) {
		this.source = value;
	}

	/**
	 * 获取dataObjId属性的值。
	 * 
	 */
	public String getDataObjId() {
		return StringUtil.nvl(dataObjId, "");
	}

	/**
	 * 设置dataObjId属性的值。
	 * 
	 */
	public void setDataObjId(String value) {
		this.dataObjId = value;
	}

	/**
	 * 获取condition属性的值。
	 * 
	 */
	public String getCondition() {
		return StringUtil.nvl(condition, "");
	}

	/**
	 * 设置condition属性的值。
	 * 
	 */
	public void setCondition(String value) {
		this.condition = value;
	}

	/**
	 * 获取fields属性的值。
	 * 
	 */
	public String getFields() {
		return StringUtil.nvl(fields, "");
	}

	/**
	 * 设置fields属性的值。
	 * 
	 */
	public void setFields(String value) {
		this.fields = value;
	}

	/**
	 * 获取orderBy属性的值。
	 * 
	 */
	public String getOrderBy() {
		return StringUtil.nvl(orderBy, "");
	}

	/**
	 * 设置orderBy属性的值。
	 * 
	 */
	public void setOrderBy(String value) {
		this.orderBy = value;
	}

	/**
	 * 获取page属性的值。
	 * 
	 */
	public PageType getPage() {
		return page;
	}

	/**
	 * 设置page属性的值。
	 * 
	 */
	public void setPage(PageType value) {
		this.page = value;
	}

	/**
	 * 获取transaction属性的值。
	 * 
	 */
	public int getTransaction() {
		return transaction;
	}

	/**
	 * 设置transaction属性的值。
	 * 
	 */
	public void setTransaction(int value) {
		this.transaction = value;
	}


	/**
	 * Gets the value of the operations property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the operations property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getOperations().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OperationsType }
	 * 
	 * 
	 */
	public List<OperationsType> getOperations() {
		// The list is created on first use and the live field is returned, so callers get an empty
		// list rather than null when no operations were sent.
		if (operations == null) {
			operations = new ArrayList<OperationsType>();
		}
		return this.operations;
	}

	// Unlike the other string getters, appPkg is returned without the "" fallback, so it may be
	// null.
	public String getAppPkg() {
		return appPkg;
	}

	public void setAppPkg(String appPkg) {
		this.appPkg = appPkg;
	}

}
