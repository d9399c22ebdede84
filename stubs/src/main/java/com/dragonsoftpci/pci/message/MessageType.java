/*
 * Stand-in for the DragonSoft PCI task-bus client library (com.dragonsoftpci.pci.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/.
 */
package com.dragonsoftpci.pci.message;

/**
 * Kinds of task a SubTask carries. A request is sent with sendTask; the same SubTask is then
 * marked as a response (pointing at the returned task id) and handed to receiveTask.
 * The value travels as the TaskType parameter of the PCI wire format (see TaskInvokeAdapter).
 */
public final class MessageType {

    /** A request task (sendTask). */
    public static final int MSG_REQUEST = 1;

    /** A response task (receiveTask), paired with its request by SrcTaskID. */
    public static final int MSG_RESPONSE = 2;

    private MessageType() {
    }
}
