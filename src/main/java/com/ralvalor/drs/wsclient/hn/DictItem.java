/*
 * Binds one DictItem entry, a numeric nID paired with a strName. ArrayOfDictItem holds a list of
 * these, and JAXB fills each one field by field.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>DictItem complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DictItem", propOrder = {
    "nid",
    "strName"
})
public class DictItem {

    // The element is spelled nID while the field is nid, so the name attribute keeps the two
    // apart. A long holds unsignedInt values up to 4294967295.
    @XmlElement(name = "nID")
    @XmlSchemaType(name = "unsignedInt")
    protected long nid;
    protected String strName;

    /**
     * 获取nid属性的值。
     * 
     */
    public long getNID() {
        return nid;
    }

    /**
     * 设置nid属性的值。
     * 
     */
    public void setNID(long value) {
        this.nid = value;
    }

    /**
     * 获取strName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrName() {
        return strName;
    }

    /**
     * 设置strName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrName(String value) {
        this.strName = value;
    }

}
