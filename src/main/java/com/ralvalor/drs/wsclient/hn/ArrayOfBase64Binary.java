package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfBase64Binary complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfBase64Binary", propOrder = {
    "base64Binary"
})
public class ArrayOfBase64Binary {

    // Each entry is marshalled as one base64Binary element. Because the element is nillable, a nil
    // element in the XML becomes a null array in this list, so readers must allow null entries.
    @XmlElement(nillable = true)
    protected List<byte[]> base64Binary;

    /**
     * Gets the value of the base64Binary property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the base64Binary property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBase64Binary().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link byte[]}
     * 
     * 
     */
    public List<byte[]> getBase64Binary() {
        // The list is created on first access, so this getter never returns null. An instance that
        // is never read keeps a null field and marshals no child elements.
        if (base64Binary == null) {
            base64Binary = new ArrayList<byte[]>();
        }
        return this.base64Binary;
    }

}
