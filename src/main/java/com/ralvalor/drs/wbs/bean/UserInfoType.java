package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>标题: 用户信息</p>
 * <p>描述: UserInfoType</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userInfoType", propOrder = {
        "userId",
        "userName",
        "userDeptNo",
        "sn",
        "sfzh",
        "extAttr"
})
public class UserInfoType {

    // propOrder fixes the element order in the XML. The first five fields are required in the
    // schema and extAttr is optional. Every getter passes its field through StringUtil.nvl with ""
    // as default, while the setters store values as given, null included.
    @XmlElement(required = true)
    protected String userId;
    @XmlElement(required = true)
    protected String userName;
    @XmlElement(required = true)
    protected String userDeptNo;
    @XmlElement(required = true)
    protected String sn;
    @XmlElement(required = true)
    protected String sfzh;
    @XmlElement(required = false)
    protected String extAttr;

    /**
     * Gets the value of the userId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUserId() {
        return StringUtil.nvl(userId, "");
    }

    /**
     * Sets the value of the userId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the userName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUserName() {
        return StringUtil.nvl(userName, "");
    }

    /**
     * Sets the value of the userName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the userDeptNo property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUserDeptNo() {
        return StringUtil.nvl(userDeptNo, "");
    }

    /**
     * Sets the value of the userDeptNo property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUserDeptNo(String value) {
        this.userDeptNo = value;
    }

    /**
     * Gets the value of the sn property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSn() {
        return StringUtil.nvl(sn, "");
    }

    /**
     * Sets the value of the sn property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSn(String value) {
        this.sn = value;
    }

    // sfzh follows the same nvl pattern as the fields above.
    public String getSfzh() {
        return StringUtil.nvl(sfzh, "");
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    // extAttr is the only optional element, yet it is read the same way as the required ones.
    public String getExtAttr() {
        return StringUtil.nvl(extAttr, "");
    }

    public void setExtAttr(String extAttr) {
        this.extAttr = extAttr;
    }
}
