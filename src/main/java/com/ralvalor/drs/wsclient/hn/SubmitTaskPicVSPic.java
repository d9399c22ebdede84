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
 *         &lt;element name="byPicB" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "strSessionID", "strOperateInfoXml", "byPicA", "byPicB", "fSimi",
        "strErrMsg" })
@XmlRootElement(name = "SubmitTaskPicVSPic")
public class SubmitTaskPicVSPic {

  // JAXB binds fields directly, so field names are element names and must match propOrder, or
  // context creation fails. Elements go out in propOrder sequence.
  protected String strSessionID;
  protected String strOperateInfoXml;
  protected byte[] byPicA;
  protected byte[] byPicB;
  // The schema makes fSimi required, and a primitive float is always written, as 0.0 when never
  // set.
  protected float fSimi;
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
    // Both images are kept by reference, not copied, and are written as base64 only when
    // marshalled.
    this.byPicA = value;
  }

  /**
   * Gets the value of the byPicB property.
   * 
   * @return possible object is byte[]
   */
  public byte[] getByPicB() {
    return byPicB;
  }

  /**
   * Sets the value of the byPicB property.
   * 
   * @param value allowed object is byte[]
   */
  public void setByPicB(byte[] value) {
    this.byPicB = value;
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
