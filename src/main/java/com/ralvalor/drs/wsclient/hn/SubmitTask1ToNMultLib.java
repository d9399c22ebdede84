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
@XmlType(name = "", propOrder = { "strSessionID", "strOperateInfoXml", "byPicA", "strCondition",
        "nTimeOutBySec", "lstResult1ToN", "nTaskID", "strErrMsg" })
@XmlRootElement(name = "SubmitTask1ToNMultLib")
public class SubmitTask1ToNMultLib {

  // Field access means JAXB binds these fields directly, so a field name is its element name and
  // must stay listed in propOrder. A name missing from propOrder, or one left in it, makes JAXB
  // fail when the context is created. Output order follows propOrder, not field order.
  protected String strSessionID;
  protected String strOperateInfoXml;
  protected byte[] byPicA;
  protected String strCondition;
  // long covers the whole unsignedInt range of 0 to 4294967295, which an int cannot. Nothing here
  // rejects negative or larger values. A primitive is never omitted, so 0 is sent when no timeout
  // was set.
  @XmlSchemaType(name = "unsignedInt")
  protected long nTimeOutBySec;
  // This result list goes out in the request too, and it is written only when non-null.
  protected ArrayOfMatchResultWithPerson lstResult1ToN;
  // Always written, as 0 if not set, like nTimeOutBySec.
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
    // Stores the given array itself rather than a copy; it is base64-encoded only at marshal time.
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
