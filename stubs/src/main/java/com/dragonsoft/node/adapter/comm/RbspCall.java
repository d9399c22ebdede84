/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.node.adapter.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One call of an RBSP method on a DragonSoft node.
 *
 * <p>Wire format: {@code POST <url>} (the caller gives e.g. {@code http://host:port/node}) with
 * {@code Content-Type: text/xml; charset=UTF-8} and this body:
 * <pre>
 * &lt;RBSPMessage&gt;
 *   &lt;Version&gt;02&lt;/Version&gt;&lt;SenderID&gt;sender&lt;/SenderID&gt;&lt;ServiceID&gt;service&lt;/ServiceID&gt;
 *   &lt;TimeStamp&gt;yyyyMMddHHmmssSSS&lt;/TimeStamp&gt;&lt;Validity&gt;timeout seconds&lt;/Validity&gt;
 *   &lt;Method&gt;
 *     &lt;EndUser&gt;&lt;UserName/&gt;&lt;UserIDCard/&gt;&lt;UserDept/&gt;&lt;UserCertID/&gt;&lt;/EndUser&gt;
 *     &lt;Name&gt;method&lt;/Name&gt;
 *     &lt;Items&gt;
 *       &lt;Item&gt;&lt;Name&gt;key&lt;/Name&gt;&lt;Value Type="string"&gt;&lt;Data&gt;value&lt;/Data&gt;&lt;/Value&gt;&lt;/Item&gt;
 *       &lt;Item&gt;&lt;Name&gt;key&lt;/Name&gt;&lt;Value Type="arrayOf_string"&gt;&lt;Row&gt;&lt;Data&gt;v1&lt;/Data&gt;…&lt;/Row&gt;&lt;/Value&gt;&lt;/Item&gt;
 *     &lt;/Items&gt;
 *   &lt;/Method&gt;
 * &lt;/RBSPMessage&gt;
 * </pre>
 * One Item per parameter, in the map's order; arrays and collections become arrayOf_string, any
 * other value its String form, null an empty Data. A 200 reply's body (the node's RBSPMessage
 * answer, UTF-8) is returned as it is; the node reports business errors inside it
 * (Method/Failure). Any other status, or a transport failure, throws {@link RbspException}
 * (with the reply header {@code X-RBSP-ErrorCode} as error code when present).
 */
public class RbspCall {

    private static final String CHARSET = "UTF-8";

    private final RbspService service;
    private String url;
    private String method;
    private int timeoutSeconds = 60;

    RbspCall(RbspService service) {
        this.service = service;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /** Validity of the request and read time-out of the call, in seconds (default 60). */
    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Sends the method with its parameters and returns the node's answer document.
     * @throws RbspException when the node cannot be reached or answers with an HTTP error
     */
    public String invoke(Map<String, Object> params) {
        if (url == null || url.trim().length() == 0) {
            throw new RbspException(null, "RBSP call has no url");
        }
        if (method == null || method.trim().length() == 0) {
            throw new RbspException(null, "RBSP call has no method");
        }
        byte[] body;
        try {
            body = buildMessage(params).asXML().getBytes(CHARSET);
        } catch (IOException e) {
            throw new RbspException(null, "cannot encode RBSP request: " + e.getMessage(), e);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(timeoutSeconds > 0 ? timeoutSeconds * 1000 : 60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RbspException(conn.getHeaderField("X-RBSP-ErrorCode"),
                        "RBSP " + method + " at " + url + " failed, HTTP " + status + ": " + read(conn.getErrorStream()));
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            throw new RbspException(null, "RBSP " + method + " at " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Document buildMessage(Map<String, Object> params) {
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding(CHARSET);
        Element root = doc.addElement("RBSPMessage");
        root.addElement("Version").setText("02");
        root.addElement("SenderID").setText(nvl(service.getSenderId()));
        root.addElement("ServiceID").setText(nvl(service.getServiceId()));
        root.addElement("TimeStamp").setText(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        root.addElement("Validity").setText(String.valueOf(timeoutSeconds));
        Element m = root.addElement("Method");
        Element endUser = m.addElement("EndUser");
        endUser.addElement("UserName").setText(nvl(service.getUserName()));
        endUser.addElement("UserIDCard").setText(nvl(service.getUserCardId()));
        endUser.addElement("UserDept").setText(nvl(service.getUserDept()));
        endUser.addElement("UserCertID").setText(nvl(service.getUserCertId()));
        m.addElement("Name").setText(method);
        Element items = m.addElement("Items");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Element item = items.addElement("Item");
                item.addElement("Name").setText(e.getKey());
                Element value = item.addElement("Value");
                Object v = e.getValue();
                if (v != null && (v.getClass().isArray() || v instanceof Collection)) {
                    value.addAttribute("Type", "arrayOf_string");
                    Element row = value.addElement("Row");
                    if (v instanceof Collection) {
                        for (Object o : (Collection<?>) v) {
                            row.addElement("Data").setText(o == null ? "" : String.valueOf(o));
                        }
                    } else {
                        for (int i = 0; i < Array.getLength(v); i++) {
                            Object o = Array.get(v, i);
                            row.addElement("Data").setText(o == null ? "" : String.valueOf(o));
                        }
                    }
                } else {
                    value.addAttribute("Type", "string");
                    value.addElement("Data").setText(v == null ? "" : String.valueOf(v));
                }
            }
        }
        return doc;
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return in == null ? "" : IOUtils.toString(i, CHARSET);
        }
    }

    /** A failed RBSP call; the error code is the node's, or null for transport failures. */
    public static class RbspException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final String errorCode;

        public RbspException(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public RbspException(String errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }
}
