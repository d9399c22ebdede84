/*
 * Stand-in for the face identification client library (com.ralvalor.detectFace.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/. A plain client: the
 * matching itself is done by the server.
 */
package com.ralvalor.detectFace.bean;

/** One candidate of a 1:N search: the library (logic DB) id, the face feature id and the score. */
public class ArrCandidate {

    private String strLogicDBID;
    private String strFeatureID;
    private String nScore;

    public String getStrLogicDBID() {
        return strLogicDBID;
    }

    public void setStrLogicDBID(String strLogicDBID) {
        this.strLogicDBID = strLogicDBID;
    }

    public String getStrFeatureID() {
        return strFeatureID;
    }

    public void setStrFeatureID(String strFeatureID) {
        this.strFeatureID = strFeatureID;
    }

    public String getNScore() {
        return nScore;
    }

    public void setNScore(String nScore) {
        this.nScore = nScore;
    }
}
