/*
 * JAXB bean for the detail request element. It has four string children, in0 to in3, written in
 * that order. Each is required and nillable, so a null field is sent as an explicit nil element
 * and never left out.
 */
package com.ralvalor.drs.wsclient.xn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the detail operation (详情请求: 用户名, 密码, 记录id, 表名). XFire style: positional children
 * in0..inN, qualified in the package namespace (see package-info), in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"in0", "in1", "in2", "in3"})
@XmlRootElement(name = "detail")
public class Detail {

    // Wire order comes from propOrder, not from field order. Renaming a field without updating
    // propOrder makes JAXB reject the class.
    @XmlElement(required = true, nillable = true)
    protected String in0;
    @XmlElement(required = true, nillable = true)
    protected String in1;
    @XmlElement(required = true, nillable = true)
    protected String in2;
    @XmlElement(required = true, nillable = true)
    protected String in3;

    public String getIn0() {
        return in0;
    }

    public void setIn0(String value) {
        this.in0 = value;
    }

    public String getIn1() {
        return in1;
    }

    public void setIn1(String value) {
        this.in1 = value;
    }

    public String getIn2() {
        return in2;
    }

    public void setIn2(String value) {
        this.in2 = value;
    }

    public String getIn3() {
        return in3;
    }

    public void setIn3(String value) {
        this.in3 = value;
    }
}
