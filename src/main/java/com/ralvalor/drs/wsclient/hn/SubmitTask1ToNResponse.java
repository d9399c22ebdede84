package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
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
 *         &lt;element name="SubmitTask1ToNResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="lstMatchRet" type="{http://tempuri.org/}ArrayOfMatchRet" minOccurs="0"/>
 *         &lt;element name="nTaskID" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "submitTask1ToNResult", "lstMatchRet", "nTaskID", "strErrMsg" })
@XmlRootElement(name = "SubmitTask1ToNResponse")
public class SubmitTask1ToNResponse {

  // The name must match the capitalised element exactly. Otherwise the element is skipped on
  // unmarshal, and the primitive keeps its default of false.
  @XmlElement(name = "SubmitTask1ToNResult")
  protected boolean submitTask1ToNResult;
  // Null when the element is absent, so check for null before reading the list.
  protected ArrayOfMatchRet lstMatchRet;
  // Missing element gives 0, the same as a returned ID of 0. long is used so values above the int
  // range still fit.
  @XmlSchemaType(name = "unsignedInt")
  protected long nTaskID;
  protected String strErrMsg;

  /**
   * Gets the value of the submitTask1ToNResult property.
   * 
   */
  public boolean isSubmitTask1ToNResult() {
    return submitTask1ToNResult;
  }

  /**
   * Sets the value of the submitTask1ToNResult property.
   * 
   */
  public void setSubmitTask1ToNResult(boolean value) {
    this.submitTask1ToNResult = value;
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
   * Gets the value of the nTaskID property.
   * 
   */
  public long getNTaskID() {
    return nTaskID;
  }

  /**
   * Sets the value of the nTaskID property.
   * 
   */
  public void setNTaskID(long value) {
    this.nTaskID = value;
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
