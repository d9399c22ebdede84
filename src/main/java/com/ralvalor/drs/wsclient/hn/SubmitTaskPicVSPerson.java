package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="strSessionID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="strOperateInfoXml" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="byPicA" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="strLibraryID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="strPersonID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="lstMatchRet" type="{http://tempuri.org/}ArrayOfMatchRet" minOccurs="0"/>
 *         &lt;element name="strErrMsg" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "strSessionID", "strOperateInfoXml", "byPicA", "strLibraryID",
        "strPersonID", "lstMatchRet", "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSPerson")
public class SubmitTaskPicVSPerson {

  // Field access makes each field name its element name, and propOrder must list every one of
  // them, or JAXB refuses the class when the context is created. Output follows propOrder.
  protected String strSessionID;
  protected String strOperateInfoXml;
  // Sent as base64 text. The setter keeps the caller's array itself, so later edits to it are
  // marshalled.
  protected byte[] byPicA;
  // The library and person IDs are optional in the schema. A null value is simply left out of the
  // request.
  protected String strLibraryID;
  protected String strPersonID;
  // The request also holds the result list and error message. Both are written only when non-null.
  protected ArrayOfMatchRet lstMatchRet;
  protected String strErrMsg;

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
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrSessionID(String value) {
    this.strSessionID = value;
  }

  /**
   * Gets the value of the strOperateInfoXml property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getStrOperateInfoXml() {
    return strOperateInfoXml;
  }

  /**
   * Sets the value of the strOperateInfoXml property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrOperateInfoXml(String value) {
    this.strOperateInfoXml = value;
  }

  /**
   * Gets the value of the byPicA property.
   * 
   * @return possible object is byte[]
   */
  public byte[] getByPicA() {
    return byPicA;
  }

  /**
   * Sets the value of the byPicA property.
   * 
   * @param value allowed object is byte[]
   */
  public void setByPicA(byte[] value) {
    this.byPicA = value;
  }

  /**
   * Gets the value of the strLibraryID property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getStrLibraryID() {
    return strLibraryID;
  }

  /**
   * Sets the value of the strLibraryID property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrLibraryID(String value) {
    this.strLibraryID = value;
  }

  /**
   * Gets the value of the strPersonID property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getStrPersonID() {
    return strPersonID;
  }

  /**
   * Sets the value of the strPersonID property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrPersonID(String value) {
    this.strPersonID = value;
  }

  /**
   * Gets the value of the lstMatchRet property.
   * 
   * @return possible object is {@link ArrayOfMatchRet }
   * 
   */
  public ArrayOfMatchRet getLstMatchRet() {
    return lstMatchRet;
  }

  /**
   * Sets the value of the lstMatchRet property.
   * 
   * @param value allowed object is {@link ArrayOfMatchRet }
   * 
   */
  public void setLstMatchRet(ArrayOfMatchRet value) {
    this.lstMatchRet = value;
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
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrErrMsg(String value) {
    this.strErrMsg = value;
  }

}
