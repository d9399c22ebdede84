/*
 * JAXB bean for the countResponse reply element. Its only child, out, is required and nillable, so
 * a reply with an explicit nil is read back as null.
 */
package com.ralvalor.drs.wsclient.xn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of the count operation: the reply XML text in "out".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"out"})
@XmlRootElement(name = "countResponse")
public class CountResponse {

    @XmlElement(required = true, nillable = true)
    protected String out;

    public String getOut() {
        return out;
    }

    public void setOut(String value) {
        this.out = value;
    }
}
