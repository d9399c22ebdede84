package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfDictItem complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDictItem", propOrder = {
    "dictItem"
})
public class ArrayOfDictItem {

    // The XML element is named DictItem, capitalised unlike the field. Because it is nillable,
    // unmarshalled lists may contain null entries.
    @XmlElement(name = "DictItem", nillable = true)
    protected List<DictItem> dictItem;

    /**
     * Gets the value of the dictItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dictItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDictItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DictItem }
     * 
     * 
     */
    public List<DictItem> getDictItem() {
        // Lazy creation means callers never see null. Adding to the returned list is the only way
        // to populate it, since there is no setter.
        if (dictItem == null) {
            dictItem = new ArrayList<DictItem>();
        }
        return this.dictItem;
    }

}
