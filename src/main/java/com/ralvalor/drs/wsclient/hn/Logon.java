package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the Logon request. propOrder writes strLicenceXml, strSessionID and strErrMsg
 * in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "strLicenceXml", "strSessionID", "strErrMsg" })
@XmlRootElement(name = "Logon")
public class Logon {

	// The licence XML is a string, so it is escaped as text rather than nested as elements.
	protected String strLicenceXml;
	// strSessionID and strErrMsg also appear in LogonResponse. When left null here they are
	// omitted from the XML.
	protected String strSessionID;
	protected String strErrMsg;

	/**
	 * Gets the value of the strLicenceXml property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStrLicenceXml() {
		return strLicenceXml;
	}

	/**
	 * Sets the value of the strLicenceXml property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStrLicenceXml(String value) {
		this.strLicenceXml = value;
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
