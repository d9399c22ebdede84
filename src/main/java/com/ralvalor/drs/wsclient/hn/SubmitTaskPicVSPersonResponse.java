package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element name="SubmitTaskPicVSPersonResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
@XmlType(name = "", propOrder = { "submitTaskPicVSPersonResult", "lstMatchRet", "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSPersonResponse")
public class SubmitTaskPicVSPersonResponse {

  // The capitalised element name differs from the field name. Without this mapping the flag is
  // never filled and reads as false.
  @XmlElement(name = "SubmitTaskPicVSPersonResult")
  protected boolean submitTaskPicVSPersonResult;
  // Null when no lstMatchRet element came back, so check it before iterating.
  protected ArrayOfMatchRet lstMatchRet;
  protected String strErrMsg;

  /**
   * Gets the value of the submitTaskPicVSPersonResult property.
   * 
   */
  public boolean isSubmitTaskPicVSPersonResult() {
    return submitTaskPicVSPersonResult;
  }

  /**
   * Sets the value of the submitTaskPicVSPersonResult property.
   * 
   */
  public void setSubmitTaskPicVSPersonResult(boolean value) {
    this.submitTaskPicVSPersonResult = value;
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
