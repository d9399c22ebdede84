package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfMatchResultWithPerson complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfMatchResultWithPerson", propOrder = {
    "matchResultWithPerson"
})
public class ArrayOfMatchResultWithPerson {

    // The list is bound to MatchResultWithPerson elements. Because the element is nillable, code
    // that iterates it must handle null entries and not assume every item is populated.
    @XmlElement(name = "MatchResultWithPerson", nillable = true)
    protected List<MatchResultWithPerson> matchResultWithPerson;

    /**
     * Gets the value of the matchResultWithPerson property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the matchResultWithPerson property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMatchResultWithPerson().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MatchResultWithPerson }
     * 
     * 
     */
    public List<MatchResultWithPerson> getMatchResultWithPerson() {
        // This getter never returns null. The same list object comes back on every call, so edits
        // made through it are what gets sent or read.
        if (matchResultWithPerson == null) {
            matchResultWithPerson = new ArrayList<MatchResultWithPerson>();
        }
        return this.matchResultWithPerson;
    }

}
