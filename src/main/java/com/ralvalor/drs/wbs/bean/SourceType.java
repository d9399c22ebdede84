package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>标题: 资源对象</p>
 * <p>描述: 资源对象</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sourceType", propOrder = {
    "sourceId"
})
public class SourceType {

    // required only shapes the generated schema. The getter still passes a missing sourceId
    // through StringUtil.nvl with "" as default.
    @XmlElement(required = true)
    protected String sourceId;

    /**
     * Gets the value of the sourceId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceId() {
        return StringUtil.nvl(sourceId, "");
    }

    /**
     * Sets the value of the sourceId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceId(String value) {
        this.sourceId = value;
    }

}
