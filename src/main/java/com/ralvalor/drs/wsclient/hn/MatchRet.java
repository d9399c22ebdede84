package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MatchRet complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MatchRet">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="nTemplateID" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
 *         &lt;element name="fSimi" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MatchRet", propOrder = {
        "nTemplateID",
        "fSimi"
})
public class MatchRet {

    // A long because xs:unsignedInt runs up to 4294967295, past the range of a Java int.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTemplateID;
    // Required by the schema; as a primitive it defaults to 0.0 and can never be absent when
    // written.
    protected float fSimi;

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

}
