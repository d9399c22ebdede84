/*
 * JPA entity for one row of T_DRS_WS_ACCOUNT, keyed by the account string and pairing it with the
 * IP text stored for it; both values are kept as plain strings without parsing or checks.
 */
package com.ralvalor.powermanager.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Web服务调用账号：请求参数userid须为已登记的账号，且请求来源IP须与登记的IP一致。
 */
@Entity
@Table(name = "T_DRS_WS_ACCOUNT")
public class WsAccount implements Serializable {
    private static final long serialVersionUID = -2160880383409611232L;

    /** 账号ID */
    @Id
    @Column(name = "C_USER_ID")
    private String userID;

    /** 允许调用的IP */
    @Column(name = "C_USER_IP")
    private String userIP;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserIP() {
        return userIP;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
    }
}
