package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Named schema type, nested in other messages rather than used as a root element. propOrder writes
 * nLibraryID before strLibraryName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LibraryInfo", propOrder = {"nLibraryID", "strLibraryName"})
public class LibraryInfo {

	// unsignedInt in the schema, so it is held in a long. When unset it is 0.
	@XmlSchemaType(name = "unsignedInt")
	protected long nLibraryID;
	protected String strLibraryName;

	/**
	 * Gets the value of the nLibraryID property.
	 * 
	 */
	public long getNLibraryID() {
		return nLibraryID;
	}

	/**
	 * Sets the value of the nLibraryID property.
	 * 
	 */
	public void setNLibraryID(long value) {
		this.nLibraryID = value;
	}

	/**
	 * Gets the value of the strLibraryName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStrLibraryName() {
		return strLibraryName;
	}

	/**
	 * Sets the value of the strLibraryName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStrLibraryName(String value) {
		this.strLibraryName = value;
	}

}
