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
 *         &lt;element name="SubmitTaskPicVSMulPicResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="fSimiList" type="{http://tempuri.org/}ArrayOfFloat" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "submitTaskPicVSMulPicResult", "fSimiList", "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSMulPicResponse")
public class SubmitTaskPicVSMulPicResponse {

  // Needed because the element name is capitalised and the field is not. Without it the result is
  // never read and stays false.
  @XmlElement(name = "SubmitTaskPicVSMulPicResult")
  protected boolean submitTaskPicVSMulPicResult;
  // Null when the response has no fSimiList element, which can happen whatever the result flag
  // says.
  protected ArrayOfFloat fSimiList;
  protected String strErrMsg;

  /**
   * Gets the value of the submitTaskPicVSMulPicResult property.
   * 
   */
  public boolean isSubmitTaskPicVSMulPicResult() {
    return submitTaskPicVSMulPicResult;
  }

  /**
   * Sets the value of the submitTaskPicVSMulPicResult property.
   * 
   */
  public void setSubmitTaskPicVSMulPicResult(boolean value) {
    this.submitTaskPicVSMulPicResult = value;
  }

  /**
   * Gets the value of the fSimiList property.
   * 
   * @return possible object is {@link ArrayOfFloat }
   * 
   */
  public ArrayOfFloat getFSimiList() {
    return fSimiList;
  }

  /**
   * Sets the value of the fSimiList property.
   * 
   * @param value allowed object is {@link ArrayOfFloat }
   * 
   */
  public void setFSimiList(ArrayOfFloat value) {
    this.fSimiList = value;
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
