package com.ralvalor.drs.dwr;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.DrsTestServer;

import org.junit.BeforeClass;

/**
 * Console DWR calls as the pages make them: logged in as admin, a DWR 3 plain call
 * (POST /dwr/call/plaincall/Script.method.dwr, text/plain body) carrying the CSRF header xCsrfToken
 * that DwrSafeFilter compares with the token of the session.
 */
public abstract class DwrTestBase {

    private static final Pattern REPLY = Pattern.compile(
            "dwr\\.engine\\.remote\\.handle(Callback|Exception)\\(\"\\d+\",\"\\d+\",(.*)\\);\\s*$", Pattern.MULTILINE);

    private static int batchId;
    private static String scriptSession;

    @BeforeClass
    public static void loginAdmin() throws Exception {
        String[] r = DrsTestServer.login("admin", "Admin@123", null);
        if (!r[1].contains("class=\"menu\"")) { // main.jsp with the role's menu
            throw new IllegalStateException("admin login failed: " + r[1]);
        }
        if (scriptSession == null) {
            // as engine.js on a page's first call: a DWR session id from the server, kept in the cookie DWRSESSIONID
            scriptSession = "";
            String reply = dwrRaw("__System", "generateId", false)[1];
            Matcher m = REPLY.matcher(reply);
            if (!m.find()) {
                throw new IllegalStateException("no DWR session id: " + reply);
            }
            String id = JSON.parse(m.group(2)).toString();
            HttpCookie cookie = new HttpCookie("DWRSESSIONID", id);
            cookie.setPath("/drs");
            cookie.setVersion(0);
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(new URI(DrsTestServer.start()), cookie);
            scriptSession = id + "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
    }

    /** Raw reply of one call: {status, body}. Parameters: see {@link #encode}. */
    protected static String[] dwrRaw(String script, String method, boolean csrf, Object... params) throws Exception {
        return dwrRaw(script, method, csrf ? DrsTestServer.csrfToken() : null, params);
    }

    /** The same, sending the given token (null: none) in the CSRF header. */
    protected static String[] dwrRaw(String script, String method, String csrfToken, Object... params) throws Exception {
        Map<String, String> lines = new LinkedHashMap<String, String>();
        lines.put("callCount", "1");
        lines.put("nextReverseAjaxIndex", "0");
        lines.put("c0-scriptName", script);
        lines.put("c0-methodName", method);
        lines.put("c0-id", "0");
        int[] e = {0};
        for (int i = 0; i < params.length; i++) {
            lines.put("c0-param" + i, encode(params[i], lines, e));
        }
        lines.put("batchId", String.valueOf(batchId++));
        lines.put("instanceId", "0");
        lines.put("page", "%2Fdrs%2Fmain.jsp");
        lines.put("scriptSessionId", scriptSession);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> l : lines.entrySet()) {
            body.append(l.getKey()).append('=').append(l.getValue()).append('\n');
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/plain");
        if (csrfToken != null) {
            headers.put("xCsrfToken", csrfToken);
        }
        return DrsTestServer.call("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr", body.toString(), headers);
    }

    /** The value a remote method returned (JSON types; DWR dates become millis); fails on a DWR exception. */
    protected static Object dwr(String script, String method, Object... params) throws Exception {
        String[] r = dwrRaw(script, method, true, params);
        Matcher m = REPLY.matcher(r[1]);
        if (!"200".equals(r[0]) || !m.find()) {
            throw new AssertionError("DWR " + script + "." + method + ": " + r[0] + " " + r[1]);
        }
        if ("Exception".equals(m.group(1))) {
            throw new DwrException(m.group(2));
        }
        String js = m.group(2).replaceAll("new Date\\((-?\\d+)\\)", "$1");
        return JSON.parse(js);
    }

    /** One HTTP exchange with a binary body (cookies of the session apply): {status, body bytes}. */
    protected static Object[] http(String method, String path, byte[] body, Map<String, String> headers) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(DrsTestServer.start() + path).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            c.getOutputStream().close();
        }
        int status = c.getResponseCode();
        java.io.InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : org.apache.commons.io.IOUtils.toByteArray(in);
        return new Object[] {status, bytes};
    }

    /**
     * A DWR call with one file parameter, as engine.js sends it: a multipart form posted to htmlcall;
     * the file goes in as the last parameter.
     */
    protected static Object dwrUpload(String script, String method, String fileName, byte[] file, String... params)
            throws Exception {
        String boundary = "----dwr" + UUID.randomUUID().toString().replace("-", "");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("callCount", "1");
        fields.put("c0-scriptName", script);
        fields.put("c0-methodName", method);
        fields.put("c0-id", "0");
        for (int i = 0; i < params.length; i++) {
            fields.put("c0-param" + i, "string:" + URLEncoder.encode(params[i], "UTF-8").replace("+", "%20"));
        }
        fields.put("batchId", String.valueOf(batchId++));
        fields.put("instanceId", "0");
        fields.put("page", "%2Fdrs%2Fmain.jsp");
        fields.put("scriptSessionId", scriptSession);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n"
                    + f.getValue() + "\r\n").getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"c0-param" + params.length
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        out.write(file);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        headers.put("xCsrfToken", DrsTestServer.csrfToken());
        Object[] r = http("POST", "/dwr/call/htmlcall/" + script + "." + method + ".dwr", out.toByteArray(), headers);
        String reply = new String((byte[]) r[1], "UTF-8");
        // the iframe reply wraps the call's script in a string: dwr.engine._executeScript("...");
        Matcher s = Pattern.compile("_executeScript\\((\".*\")\\);").matcher(reply);
        Matcher m = REPLY.matcher(s.find() ? (String) JSON.parse(s.group(1)) : reply);
        if (!m.find() || "Exception".equals(m.group(1))) {
            throw new AssertionError("DWR upload " + script + "." + method + ": " + r[0] + " " + reply);
        }
        return JSON.parse(m.group(2));
    }

    /** A DWR exception reply, e.g. {javaClassName:'...',message:'...'} */
    protected static class DwrException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        DwrException(String reply) {
            super(reply);
        }
    }

    /**
     * A parameter as engine.js writes it: String, Number, Boolean, null, Map (a bean, members by name),
     * List or array; nested values go into extra lines c0-eN referenced from their parent.
     */
    private static String encode(Object v, Map<String, String> lines, int[] e) throws Exception {
        if (v == null) {
            return "null:null";
        }
        if (v instanceof String) {
            return "string:" + URLEncoder.encode((String) v, "UTF-8").replace("+", "%20");
        }
        if (v instanceof Number) {
            return "number:" + v;
        }
        if (v instanceof Boolean) {
            return "boolean:" + v;
        }
        if (v instanceof Map) {
            StringBuilder s = new StringBuilder("Object_Object:{");
            for (Map.Entry<?, ?> m : ((Map<?, ?>) v).entrySet()) {
                String ref = "c0-e" + (++e[0]);
                lines.put(ref, encode(m.getValue(), lines, e));
                s.append(s.length() > 15 ? ", " : "").append(m.getKey()).append(":reference:").append(ref);
            }
            return s.append('}').toString();
        }
        List<?> items = v instanceof List ? (List<?>) v : java.util.Arrays.asList((Object[]) v);
        List<String> refs = new ArrayList<String>();
        for (Object item : items) {
            String ref = "c0-e" + (++e[0]);
            lines.put(ref, encode(item, lines, e));
            refs.add("reference:" + ref);
        }
        return "Array:[" + String.join(",", refs) + "]";
    }

    /** A bean parameter: name/value pairs. */
    protected static Map<String, Object> bean(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A short unique name for test rows. */
    protected static String uniq(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();
    }

    /** SQL as drs/drs on the given database (e.g. the configuration DB drs, or an outside test DB). */
    protected static void sql(String db, String... statements) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db + "?useUnicode=true&characterEncoding=utf8", "drs", "drs");
        try {
            Statement s = c.createStatement();
            for (String st : statements) {
                s.execute(st);
            }
        } finally {
            c.close();
        }
    }
}
