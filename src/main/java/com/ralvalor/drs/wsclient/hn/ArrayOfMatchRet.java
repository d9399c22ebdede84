package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfMatchRet complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfMatchRet", propOrder = {
    "matchRet"
})
public class ArrayOfMatchRet {

    // The list is bound to MatchRet elements. Because the element is nillable, entries may be null
    // after unmarshalling.
    @XmlElement(name = "MatchRet", nillable = true)
    protected List<MatchRet> matchRet;

    /**
     * Gets the value of the matchRet property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the matchRet property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMatchRet().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MatchRet }
     * 
     * 
     */
    public List<MatchRet> getMatchRet() {
        // Lazy creation keeps the getter from returning null. The returned list is the live field,
        // not a copy.
        if (matchRet == null) {
            matchRet = new ArrayList<MatchRet>();
        }
        return this.matchRet;
    }

}
