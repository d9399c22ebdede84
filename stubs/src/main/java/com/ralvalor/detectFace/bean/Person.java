/*
 * Stand-in for the face identification client library (com.ralvalor.detectFace.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/. A plain client: the
 * matching itself is done by the server.
 */
package com.ralvalor.detectFace.bean;

/**
 * The person a face feature belongs to. Every field is a String with a getter: callers read all
 * declared fields through their getters, so only such fields may be declared here.
 */
public class Person {

    private String strFeatureID;
    private String strLogicDBID;
    private String strName;
    private String strSex;
    private String strBirthday;
    private String strIDCard;
    private String strAddress;
    /** The face photo, base64. */
    private String strImageInfo;

    public String getStrFeatureID() {
        return strFeatureID;
    }

    public void setStrFeatureID(String strFeatureID) {
        this.strFeatureID = strFeatureID;
    }

    public String getStrLogicDBID() {
        return strLogicDBID;
    }

    public void setStrLogicDBID(String strLogicDBID) {
        this.strLogicDBID = strLogicDBID;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrSex() {
        return strSex;
    }

    public void setStrSex(String strSex) {
        this.strSex = strSex;
    }

    public String getStrBirthday() {
        return strBirthday;
    }

    public void setStrBirthday(String strBirthday) {
        this.strBirthday = strBirthday;
    }

    public String getStrIDCard() {
        return strIDCard;
    }

    public void setStrIDCard(String strIDCard) {
        this.strIDCard = strIDCard;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getStrImageInfo() {
        return strImageInfo;
    }

    public void setStrImageInfo(String strImageInfo) {
        this.strImageInfo = strImageInfo;
    }
}
