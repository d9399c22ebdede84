package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>ArrayOfLibraryInfo complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfLibraryInfo", propOrder = {
    "libraryInfo"
})
public class ArrayOfLibraryInfo {

    // The list is bound to LibraryInfo elements. Because the element is nillable, a nil element in
    // the XML becomes a null entry here.
    @XmlElement(name = "LibraryInfo", nillable = true)
    protected List<LibraryInfo> libraryInfo;

    /**
     * Gets the value of the libraryInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the libraryInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLibraryInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LibraryInfo }
     * 
     * 
     */
    public List<LibraryInfo> getLibraryInfo() {
        // The first call swaps a null field for an empty list. Repeated calls return the same
        // instance, so changes made through it are what gets marshalled.
        if (libraryInfo == null) {
            libraryInfo = new ArrayList<LibraryInfo>();
        }
        return this.libraryInfo;
    }

}
