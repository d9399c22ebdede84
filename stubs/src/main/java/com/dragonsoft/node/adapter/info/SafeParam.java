/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.node.adapter.info;

/**
 * Identity of the end user a query is made for (name, ID card number, unit code, PKI id).
 */
public class SafeParam {

    private String pkiId;
    private String userName;
    private String userCardId;
    private String userDept;

    public String getPkiId() {
        return pkiId;
    }

    public void setPkiId(String pkiId) {
        this.pkiId = pkiId;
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
}
