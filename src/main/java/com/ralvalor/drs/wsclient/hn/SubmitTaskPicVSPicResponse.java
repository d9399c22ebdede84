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
 *         &lt;element name="SubmitTaskPicVSPicResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="fSimi" type="{http://www.w3.org/2001/XMLSchema}float"/>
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
@XmlType(name = "", propOrder = { "submitTaskPicVSPicResult", "fSimi", "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSPicResponse")
public class SubmitTaskPicVSPicResponse {

  // Maps the capitalised element to the lower-case field. Without it the element is ignored and
  // the flag stays false.
  @XmlElement(name = "SubmitTaskPicVSPicResult")
  protected boolean submitTaskPicVSPicResult;
  // A missing fSimi element leaves 0.0, the same as a returned score of 0, so read it together
  // with the result flag.
  protected float fSimi;
  protected String strErrMsg;

  /**
   * Gets the value of the submitTaskPicVSPicResult property.
   * 
   */
  public boolean isSubmitTaskPicVSPicResult() {
    return submitTaskPicVSPicResult;
  }

  /**
   * Sets the value of the submitTaskPicVSPicResult property.
   * 
   */
  public void setSubmitTaskPicVSPicResult(boolean value) {
    this.submitTaskPicVSPicResult = value;
  }

  /**
   * Gets the value of the fSimi property.
   * 
   */
  public float getFSimi() {
    return fSimi;
  }

  /**
   * Sets the value of the fSimi property.
   * 
   */
  public void setFSimi(float value) {
    this.fSimi = value;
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
