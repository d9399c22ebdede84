/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.node.adapter.info;

/**
 * Parameters of one "Query" on a DragonSoft node: target node URL, sender and receiver (service)
 * ids, data object code, condition, the comma-separated return fields, code mode, time-out
 * (seconds, as text) and protocol version.
 */
public class QueryParam {

    private String dataObjectCode;
    private String destUrl;
    private String infoCodeMode;
    private String receiverID;
    private String returnFields;
    private String senderid;
    private String strCondition;
    private String timeOut;
    private String version;

    public String getDataObjectCode() {
        return dataObjectCode;
    }

    public void setDataObjectCode(String dataObjectCode) {
        this.dataObjectCode = dataObjectCode;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public String getInfoCodeMode() {
        return infoCodeMode;
    }

    public void setInfoCodeMode(String infoCodeMode) {
        this.infoCodeMode = infoCodeMode;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    /** Field names separated by ",". */
    public String getReturnFields() {
        return returnFields;
    }

    public void setReturnFields(String returnFields) {
        this.returnFields = returnFields;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getStrCondition() {
        return strCondition;
    }

    public void setStrCondition(String strCondition) {
        this.strCondition = strCondition;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
