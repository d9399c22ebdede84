package com.ralvalor.drs.filter.xss;

import com.ralvalor.drs.util.RequestUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XSS guard for DWR calls (InjectFilter, when waf.xss.switch is on and the URI is not on
 * waf.xss.white.list). HTML-significant characters in the string arguments of a call are turned
 * into entities before DWR sees them, so a value such as {@code <script>} reaches the DWR method
 * as {@code &lt;script&gt;}:
 * <ul>
 * <li>Request parameters (DWR GET calls): every value is escaped.</li>
 * <li>The text/plain body of a DWR POST call ("key=value" lines): only values of type "string:"
 * are escaped, in their URL-encoded form, so the call structure (script, method, references) is
 * left intact. Bodies of other content types (file uploads) pass through unchanged.</li>
 * </ul>
 * Escaped are &lt; &gt; " and '. Other characters, including Chinese text, are kept.
 */
public class DwrXssRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DwrXssRequestWrapper.class);

    private static final String STRING_TYPE_PREFIX = "string:";

    /**
     * URL-encoded forms of the escaped characters, any case: %3C %3E %22 %27.
     */
    private static final Pattern ENCODED_SPECIAL = Pattern.compile("%(3[cC]|3[eE]|22|27)");

    /**
     * Sanitized body, built on the first getInputStream/getReader call.
     */
    private byte[] body;

    public DwrXssRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getParameter(String name) {
        return escape(super.getParameter(name));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        if (values == null) {
            return null;
        }
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = escape(values[i]);
        }
        return escaped;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> source = super.getParameterMap();
        Map<String, String[]> escaped = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : source.entrySet()) {
            String[] values = entry.getValue();
            if (values == null) {
                escaped.put(entry.getKey(), null);
                continue;
            }
            String[] copy = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                copy[i] = escape(values[i]);
            }
            escaped.put(entry.getKey(), copy);
        }
        return Collections.unmodifiableMap(escaped);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (!isPlainTextBody()) {
            return super.getInputStream();
        }
        return RequestUtil.inputStreamOf(sanitizedBody());
    }

    @Override
    public BufferedReader getReader() throws IOException {
        if (!isPlainTextBody()) {
            return super.getReader();
        }
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(sanitizedBody()), charset()));
    }

    /**
     * DWR posts its calls as text/plain; file uploads come as multipart and are left alone.
     */
    private boolean isPlainTextBody() {
        String contentType = getContentType();
        return contentType != null && contentType.toLowerCase().contains("text/plain");
    }

    private Charset charset() {
        String encoding = getCharacterEncoding();
        if (encoding != null) {
            try {
                return Charset.forName(encoding);
            } catch (Exception e) {
                LOGGER.warn("不支持的请求字符集{},按UTF-8处理", encoding);
            }
        }
        return StandardCharsets.UTF_8;
    }

    private synchronized byte[] sanitizedBody() throws IOException {
        if (body == null) {
            Charset charset = charset();
            String raw = new String(IOUtils.toByteArray(super.getInputStream()), charset);
            body = sanitizeDwrBody(raw).getBytes(charset);
        }
        return body;
    }

    /**
     * Escapes the "string:" values of a DWR plain-call body, line by line; line breaks are kept.
     */
    static String sanitizeDwrBody(String raw) {
        StringBuilder out = new StringBuilder(raw.length() + 16);
        int start = 0;
        while (start <= raw.length()) {
            int end = raw.indexOf('\n', start);
            String line = end < 0 ? raw.substring(start) : raw.substring(start, end);
            out.append(sanitizeLine(line));
            if (end < 0) {
                break;
            }
            out.append('\n');
            start = end + 1;
        }
        return out.toString();
    }

    private static String sanitizeLine(String line) {
        int sep = line.indexOf('=');
        if (sep < 0) {
            return line;
        }
        String value = line.substring(sep + 1);
        if (!value.startsWith(STRING_TYPE_PREFIX)) {
            return line;
        }
        String data = value.substring(STRING_TYPE_PREFIX.length());
        return line.substring(0, sep + 1) + STRING_TYPE_PREFIX + escapeEncoded(data);
    }

    /**
     * Escapes an URL-encoded value: raw special characters and their %XX forms both become the
     * URL-encoded entity, e.g. "%3Cb%3E" becomes "%26lt%3Bb%26gt%3B", which DWR decodes to
     * "&lt;b&gt;".
     */
    static String escapeEncoded(String data) {
        Matcher m = ENCODED_SPECIAL.matcher(data);
        StringBuffer sb = new StringBuffer(data.length() + 16);
        while (m.find()) {
            String hex = m.group(1).toUpperCase();
            String replacement;
            if ("3C".equals(hex)) {
                replacement = "%26lt%3B";
            } else if ("3E".equals(hex)) {
                replacement = "%26gt%3B";
            } else if ("22".equals(hex)) {
                replacement = "%26quot%3B";
            } else {
                replacement = "%26%2339%3B";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        String result = sb.toString();
        // Characters the client did not encode
        return result.replace("<", "%26lt%3B").replace(">", "%26gt%3B").replace("\"", "%26quot%3B")
                .replace("'", "%26%2339%3B");
    }

    /**
     * Escapes a decoded value: &lt; &gt; " ' become entities. null stays null.
     */
    static String escape(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        StringBuilder sb = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String replacement;
            switch (c) {
                case '<':
                    replacement = "&lt;";
                    break;
                case '>':
                    replacement = "&gt;";
                    break;
                case '"':
                    replacement = "&quot;";
                    break;
                case '\'':
                    replacement = "&#39;";
                    break;
                default:
                    replacement = null;
                    break;
            }
            if (replacement != null) {
                if (sb == null) {
                    sb = new StringBuilder(value.length() + 16);
                    sb.append(value, 0, i);
                }
                sb.append(replacement);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? value : sb.toString();
    }
}
