/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop;

import iop.model.IopException;
import iop.model.PostParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * The SDK's own configuration and HTTP plumbing. Settings come from the class-path resource
 * {@code iop.properties}; a Java system property of the same name overrides it:
 * <ul>
 * <li>{@code iop.oauth.url}: token endpoint (client-credentials grant)</li>
 * <li>{@code iop.client.id}, {@code iop.client.secret}: the application's credentials</li>
 * <li>{@code iop.api.url}: base URL that relative service URLs are resolved against</li>
 * <li>{@code iop.timeout}: connect/read time-out in seconds (default 30)</li>
 * </ul>
 */
final class IopConfig {

    static final String CHARSET = "UTF-8";
    private static final Properties FILE = load();

    private IopConfig() {
    }

    private static Properties load() {
        Properties p = new Properties();
        InputStream in = IopConfig.class.getClassLoader().getResourceAsStream("iop.properties");
        if (in != null) {
            try {
                p.load(in);
            } catch (IOException e) {
                // an unreadable file counts as absent; get() then reports the missing key
            } finally {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // nothing to do
                }
            }
        }
        return p;
    }

    static String get(String key) throws IopException {
        String v = System.getProperty(key, FILE.getProperty(key));
        if (v == null || v.trim().length() == 0) {
            throw new IopException("IOP setting " + key + " is missing (iop.properties or -D" + key + ")");
        }
        return v.trim();
    }

    static int timeoutMillis() {
        String v = System.getProperty("iop.timeout", FILE.getProperty("iop.timeout", "30"));
        try {
            return Integer.parseInt(v.trim()) * 1000;
        } catch (NumberFormatException e) {
            return 30000;
        }
    }

    static String form(List<PostParameter> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (PostParameter p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    /** Sends the request; a non-null form body is posted as application/x-www-form-urlencoded. */
    static String http(String method, String url, String formBody) throws IopException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMillis());
            conn.setReadTimeout(timeoutMillis());
            conn.setRequestMethod(method);
            if (formBody != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(formBody.getBytes(CHARSET));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IopException("IOP " + method + " " + url + " failed, HTTP " + status + ": " + read(conn.getErrorStream()));
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            throw new IopException("IOP " + method + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return in == null ? "" : IOUtils.toString(i, CHARSET);
        }
    }
}
