package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MatchResultWithPerson complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MatchResultWithPerson">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="nTaskID" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
 *         &lt;element name="nTemplateID" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
 *         &lt;element name="fSimi" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="byPhoto" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="sfzh" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="zwxm" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="csrq" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="xb" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="hkszd" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="zpbs" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="glzt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="libId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MatchResultWithPerson", propOrder = {
        "nTaskID",
        "nTemplateID",
        "fSimi",
        "byPhoto",
        "sfzh",
        "zwxm",
        "csrq",
        "xb",
        "hkszd",
        "zpbs",
        "glzt",
        "libId"
})
public class MatchResultWithPerson {

    // The schema type is xs:unsignedInt (0 to 4294967295), which overflows a Java int, so a long
    // holds it; 4294967295 read into an int would become -1.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // Held as a long for the same unsignedInt range as nTaskID.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTemplateID;
    // A primitive float, so this is never null: an unset value goes out as 0.0, matching the
    // schema's required element.
    protected float fSimi;
    // JAXB carries byte[] as base64 text. A null array leaves the optional element out, and an
    // absent element reads back as null.
    protected byte[] byPhoto;
    // With FIELD access, JAXB binds each field by name and writes elements in propOrder. Renaming
    // a field without updating propOrder makes the JAXB context fail when it is built. Every
    // String field here is optional, so null means the element is absent.
    protected String sfzh;
    protected String zwxm;
    protected String csrq;
    protected String xb;
    protected String hkszd;
    protected String zpbs;
    protected String glzt;
    protected String libId;

    /**
     * Gets the value of the nTaskID property.
     *
     */
    public long getNTaskID() {
        // 0 both when the element carried 0 and when nothing was ever set; the primitive cannot
        // tell the two apart.
        return nTaskID;
    }

    /**
     * Sets the value of the nTaskID property.
     *
     */
    public void setNTaskID(long value) {
        // The schema holds only 0 to 4294967295, but nothing here checks the range; a negative
        // value or a larger one is stored as given.
        this.nTaskID = value;
    }

    /**
     * Gets the value of the nTemplateID property.
     *
     */
    public long getNTemplateID() {
        return nTemplateID;
    }

    /**
     * Sets the value of the nTemplateID property.
     *
     */
    public void setNTemplateID(long value) {
        this.nTemplateID = value;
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
     * Gets the value of the byPhoto property.
     *
     * @return possible object is byte[]
     */
    public byte[] getByPhoto() {
        // Returns the stored array itself, so changes through it also change this object.
        return byPhoto;
    }

    /**
     * Sets the value of the byPhoto property.
     *
     * @param value allowed object is byte[]
     */
    public void setByPhoto(byte[] value) {
        // Keeps the caller's array reference, so later changes by the caller show up here.
        this.byPhoto = value;
    }

    /**
     * Gets the value of the sfzh property.
     *
     * @return possible object is {@link String }
     */
    public String getSfzh() {
        return sfzh;
    }

    /**
     * Sets the value of the sfzh property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSfzh(String value) {
        this.sfzh = value;
    }

    /**
     * Gets the value of the zwxm property.
     *
     * @return possible object is {@link String }
     */
    public String getZwxm() {
        return zwxm;
    }

    /**
     * Sets the value of the zwxm property.
     *
     * @param value allowed object is {@link String }
     */
    public void setZwxm(String value) {
        this.zwxm = value;
    }

    /**
     * Gets the value of the csrq property.
     *
     * @return possible object is {@link String }
     */
    public String getCsrq() {
        return csrq;
    }

    /**
     * Sets the value of the csrq property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCsrq(String value) {
        this.csrq = value;
    }

    /**
     * Gets the value of the xb property.
     *
     * @return possible object is {@link String }
     */
    public String getXb() {
        return xb;
    }

    /**
     * Sets the value of the xb property.
     *
     * @param value allowed object is {@link String }
     */
    public void setXb(String value) {
        this.xb = value;
    }

    /**
     * Gets the value of the hkszd property.
     *
     * @return possible object is {@link String }
     */
    public String getHkszd() {
        return hkszd;
    }

    /**
     * Sets the value of the hkszd property.
     *
     * @param value allowed object is {@link String }
     */
    public void setHkszd(String value) {
        this.hkszd = value;
    }

    /**
     * Gets the value of the zpbs property.
     *
     * @return possible object is {@link String }
     */
    public String getZpbs() {
        return zpbs;
    }

    /**
     * Sets the value of the zpbs property.
     *
     * @param value allowed object is {@link String }
     */
    public void setZpbs(String value) {
        this.zpbs = value;
    }

    /**
     * Gets the value of the glzt property.
     *
     * @return possible object is {@link String }
     */
    public String getGlzt() {
        return glzt;
    }

    /**
     * Sets the value of the glzt property.
     *
     * @param value allowed object is {@link String }
     */
    public void setGlzt(String value) {
        this.glzt = value;
    }

    /**
     * Gets the value of the libId property.
     *
     * @return possible object is {@link String }
     */
    public String getLibId() {
        return libId;
    }

    /**
     * Sets the value of the libId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLibId(String value) {
        this.libId = value;
    }

}
