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
 *         &lt;element name="byPicBList" type="{http://tempuri.org/}ArrayOfBase64Binary" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "strSessionID", "strOperateInfoXml", "byPicA", "byPicBList",
        "fSimiList", "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSMulPic")
public class SubmitTaskPicVSMulPic {

  // JAXB reads and writes these fields directly, so each name is its element name and must stay in
  // propOrder, or creating the context fails. Elements are emitted in propOrder sequence.
  protected String strSessionID;
  protected String strOperateInfoXml;
  protected byte[] byPicA;
  // A wrapper type rather than a Java list. It is omitted from the request when null.
  protected ArrayOfBase64Binary byPicBList;
  // The request also carries a similarity list and an error message. Each is written only when
  // non-null.
  protected ArrayOfFloat fSimiList;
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
    // No defensive copy: the field shares the caller's array until it is marshalled as base64.
    this.byPicA = value;
  }

  /**
   * Gets the value of the byPicBList property.
   * 
   * @return possible object is {@link ArrayOfBase64Binary }
   * 
   */
  public ArrayOfBase64Binary getByPicBList() {
    return byPicBList;
  }

  /**
   * Sets the value of the byPicBList property.
   * 
   * @param value allowed object is {@link ArrayOfBase64Binary }
   * 
   */
  public void setByPicBList(ArrayOfBase64Binary value) {
    this.byPicBList = value;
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
