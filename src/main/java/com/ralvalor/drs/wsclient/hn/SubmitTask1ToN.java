package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="strSessionID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="strOperateInfoXml" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="byPicA" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="strCondition" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="nTimeOutBySec" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" minOccurs="0"/>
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
@XmlType(name = "", propOrder = { "strSessionID", "strOperateInfoXml", "byPicA", "strCondition",
        "nTimeOutBySec", "lstMatchRet", "nTaskID", "strErrMsg" })
@XmlRootElement(name = "SubmitTask1ToN")
public class SubmitTask1ToN {

  // Field access means JAXB binds these fields directly, so each field name is its XML element
  // name and must appear in propOrder. Renaming a field without updating propOrder makes JAXB
  // reject the class when the context is built. Elements are written in propOrder sequence, which
  // follows the schema sequence.
  protected String strSessionID;
  protected String strOperateInfoXml;
  protected byte[] byPicA;
  protected String strCondition;
  // unsignedInt is held in a long because its range, 0 to 4294967295, does not fit an int. The
  // setter does no range check. Being primitive, it is always written, as 0 when never set, even
  // though the schema marks it optional.
  @XmlSchemaType(name = "unsignedInt")
  protected long nTimeOutBySec;
  // The request also carries the result list, task ID and error message elements. The list and the
  // message are left out when null.
  protected ArrayOfMatchRet lstMatchRet;
  // Same unsignedInt handling as nTimeOutBySec: always written, 0 when never set.
  @XmlSchemaType(name = "unsignedInt")
  protected long nTaskID;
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
    // Keeps the caller's array without copying it, so any change to it before marshalling is what
    // gets sent. JAXB writes it as base64 text.
    this.byPicA = value;
  }

  /**
   * Gets the value of the strCondition property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getStrCondition() {
    return strCondition;
  }

  /**
   * Sets the value of the strCondition property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setStrCondition(String value) {
    this.strCondition = value;
  }

  /**
   * Gets the value of the nTimeOutBySec property.
   * 
   */
  public long getNTimeOutBySec() {
    return nTimeOutBySec;
  }

  /**
   * Sets the value of the nTimeOutBySec property.
   * 
   */
  public void setNTimeOutBySec(long value) {
    this.nTimeOutBySec = value;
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
