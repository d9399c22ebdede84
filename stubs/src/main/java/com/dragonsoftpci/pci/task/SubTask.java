/*
 * Stand-in for the DragonSoft PCI task-bus client library (com.dragonsoftpci.pci.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/.
 */
package com.dragonsoftpci.pci.task;

/**
 * One task on the PCI bus: who sends it, who is to serve it, its kind and name, the request body,
 * and (for a response task) the id of the request task it answers.
 */
public class SubTask {

    private String senderID;
    private String receiverID;
    private int taskType;
    private String taskName;
    private byte[] taskBody;
    private String srcTaskID;

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    /** One of {@link com.dragonsoftpci.pci.message.MessageType}'s constants. */
    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public byte[] getTaskBody() {
        return taskBody;
    }

    public void setTaskBody(byte[] taskBody) {
        this.taskBody = taskBody;
    }

    public String getSrcTaskID() {
        return srcTaskID;
    }

    public void setSrcTaskID(String srcTaskID) {
        this.srcTaskID = srcTaskID;
    }
}
