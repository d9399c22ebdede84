package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response to Logon. It holds the boolean outcome, the session ID that Logoff and the other
 * requests carry in strSessionID, and the error text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "logonResult", "strSessionID", "strErrMsg" })
@XmlRootElement(name = "LogonResponse")
public class LogonResponse {

	// Maps the capitalised LogonResult element. A missing element reads as false, the same as a
	// failed logon.
	@XmlElement(name = "LogonResult")
	protected boolean logonResult;
	protected String strSessionID;
	protected String strErrMsg;

	/**
	 * Gets the value of the logonResult property.
	 * 
	 */
	public boolean isLogonResult() {
		return logonResult;
	}

	/**
	 * Sets the value of the logonResult property.
	 * 
	 */
	public void setLogonResult(boolean value) {
		this.logonResult = value;
	}

	/**
	 * Gets the value of the strSessionID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStrSessionID() {
		return strSessionID;
	}

	/**
	 * Sets the value of the strSessionID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStrSessionID(String value) {
		this.strSessionID = value;
	}

	/**
	 * Gets the value of the strErrMsg property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStrErrMsg() {
		return strErrMsg;
	}

	/**
	 * Sets the value of the strErrMsg property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStrErrMsg(String value) {
		this.strErrMsg = value;
	}

}
