package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfFloat complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFloat", propOrder = {
    "_float"
})
public class ArrayOfFloat {

    // The field name carries a leading underscore because float is a Java keyword, while the XML
    // name stays float. Entries are boxed, so code that unboxes them must guard against null.
    @XmlElement(name = "float", type = Float.class)
    protected List<Float> _float;

    /**
     * Gets the value of the float property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the float property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFloat().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Float }
     * 
     * 
     */
    public List<Float> getFloat() {
        // A null field is replaced by an empty list on first call. Every later call returns that
        // same live list.
        if (_float == null) {
            _float = new ArrayList<Float>();
        }
        return this._float;
    }

}
