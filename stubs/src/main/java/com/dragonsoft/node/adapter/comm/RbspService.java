/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.node.adapter.comm;

/**
 * One RBSP service on a DragonSoft node: the sender (requesting system) id, the service id, and
 * the identity of the end user on whose behalf calls are made. Calls are made through
 * {@link #createCall()}; see {@link RbspCall} for the wire format.
 */
public class RbspService {

    private final String senderId;
    private final String serviceId;
    private String userName;
    private String userCardId;
    private String userDept;
    private String userCertId;

    public RbspService(String senderId, String serviceId) {
        this.senderId = senderId;
        this.serviceId = serviceId;
    }

    /** A new call on this service; url and method are set on the call. */
    public RbspCall createCall() {
        return new RbspCall(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(String userCardId) {
        this.userCardId = userCardId;
    }

    public String getUserDept() {
        return userDept;
    }

    public void setUserDept(String userDept) {
        this.userDept = userDept;
    }

    /** The end user's certificate (PKI) id, sent as UserCertID. */
    public String getUserCertId() {
        return userCertId;
    }

    public void setUserCertId(String userCertId) {
        this.userCertId = userCertId;
    }
}
