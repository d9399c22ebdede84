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
 *         &lt;element name="SubmitTask1ToNMultLibResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="lstResult1ToN" type="{http://tempuri.org/}ArrayOfMatchResultWithPerson" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "submitTask1ToNMultLibResult", "lstResult1ToN", "nTaskID",
        "strErrMsg" })
@XmlRootElement(name = "SubmitTask1ToNMultLibResponse")
public class SubmitTask1ToNMultLibResponse {

  // The explicit name is needed because the element begins with an upper-case letter and the field
  // does not. Without it JAXB would expect a lower-case element, and the flag would always read as
  // false.
  @XmlElement(name = "SubmitTask1ToNMultLibResult")
  protected boolean submitTask1ToNMultLibResult;
  // Null when the response has no lstResult1ToN element.
  protected ArrayOfMatchResultWithPerson lstResult1ToN;
  // An absent nTaskID element leaves 0, so a missing ID and an ID of 0 look the same. long holds
  // the full unsignedInt range.
  @XmlSchemaType(name = "unsignedInt")
  protected long nTaskID;
  protected String strErrMsg;

  /**
   * Gets the value of the SubmitTask1ToNMultLibResult property.
   * 
   */
  public boolean isSubmitTask1ToNMultLibResult() {
    return submitTask1ToNMultLibResult;
  }

  /**
   * Sets the value of the SubmitTask1ToNMultLibResult property.
   * 
   */
  public void setSubmitTask1ToNMultLibResult(boolean value) {
    this.submitTask1ToNMultLibResult = value;
  }

  /**
   * Gets the value of the lstResult1ToN property.
   * 
   * @return possible object is {@link ArrayOfMatchResultWithPerson }
   * 
   */
  public ArrayOfMatchResultWithPerson getLstResult1ToN() {
    return lstResult1ToN;
  }

  /**
   * Sets the value of the lstResult1ToN property.
   * 
   * @param value allowed object is {@link ArrayOfMatchResultWithPerson }
   * 
   */
  public void setLstResult1ToN(ArrayOfMatchResultWithPerson value) {
    this.lstResult1ToN = value;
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
