/*
 * Stand-in for the DragonSoft PCI task-bus client library (com.dragonsoftpci.pci.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/.
 */
package com.dragonsoftpci.pci.api.impl;

import com.dragonsoftpci.pci.exception.InvokeServiceException;
import com.dragonsoftpci.pci.task.SubTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Client of the PCI task bus at ip:port. A request task is posted with {@link #sendTask}, which
 * returns the bus's task id; the answer is fetched with {@link #receiveTask}, which returns ""
 * while the answer is not there yet (the caller polls).
 *
 * <p>Wire format (HTTP/1.1, UTF-8):
 * <ul>
 * <li>{@code POST http://<ip>:<port>/pci/sendTask?SenderID=..&ReceiverID=..&TaskType=..&TaskName=..&SrcTaskID=..}
 * with the task body as the request body ({@code Content-Type: text/xml; charset=UTF-8}).
 * Reply 200: the body is the new task id (text).</li>
 * <li>{@code POST http://<ip>:<port>/pci/receiveTask?<same parameters>} with an empty body; SrcTaskID
 * is the id returned by sendTask and TaskType is 2 (response). Reply 200: the body is the answer
 * document (text, UTF-8), or empty while the answer is pending.</li>
 * <li>Any other status is a failure: the reply header {@code X-PCI-ErrorCode} (if any) becomes the
 * exception's error code and the body its message.</li>
 * </ul>
 * Parameters that are null are left out of the query string; TaskType is the number of
 * {@link com.dragonsoftpci.pci.message.MessageType}.
 */
public final class TaskInvokeAdapter {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final String CHARSET = "UTF-8";

    private TaskInvokeAdapter() {
    }

    /**
     * Posts the task to the bus.
     * @return the task id the bus gave the task
     */
    public static String sendTask(SubTask subTask, String ip, String port) throws InvokeServiceException {
        String body = call("sendTask", subTask, ip, port, subTask.getTaskBody());
        return body.trim();
    }

    /**
     * Asks the bus for the answer to the task named by subTask's SrcTaskID.
     * @return the answer document, or "" when it is not there yet
     */
    public static String receiveTask(SubTask subTask, String ip, String port) throws InvokeServiceException {
        return call("receiveTask", subTask, ip, port, null);
    }

    private static String call(String op, SubTask task, String ip, String port, byte[] body)
            throws InvokeServiceException {
        if (task == null) {
            throw new InvokeServiceException(null, "SubTask is null");
        }
        String address;
        try {
            address = "http://" + ip.trim() + ":" + port.trim() + "/pci/" + op + "?" + query(task);
        } catch (Exception e) {
            throw new InvokeServiceException(null, "bad PCI address " + ip + ":" + port, e);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                if (body != null) {
                    out.write(body);
                }
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String err = read(conn.getErrorStream());
                throw new InvokeServiceException(conn.getHeaderField("X-PCI-ErrorCode"),
                        "PCI " + op + " failed, HTTP " + status + ": " + err);
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            throw new InvokeServiceException(null, "PCI " + op + " to " + ip + ":" + port + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String query(SubTask t) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        param(sb, "SenderID", t.getSenderID());
        param(sb, "ReceiverID", t.getReceiverID());
        param(sb, "TaskType", String.valueOf(t.getTaskType()));
        param(sb, "TaskName", t.getTaskName());
        param(sb, "SrcTaskID", t.getSrcTaskID());
        return sb.toString();
    }

    private static void param(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=').append(URLEncoder.encode(value, CHARSET));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return in == null ? "" : IOUtils.toString(i, CHARSET);
        }
    }
}
