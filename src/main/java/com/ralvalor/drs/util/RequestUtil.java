/*
 * Reads data from servlet requests: the request bound to the current thread, the client IP,
 * headers, the admin token and the body. getIp walks IP_HEADERS in order before it falls back to
 * the socket address. getRequestDataString and MyHttpRequest.getReader both use charsetOf to
 * decode. MyHttpRequest keeps the body in memory and hands out fresh streams built by
 * inputStreamOf, so code given the wrapper can read the body more than once.
 */
package com.ralvalor.drs.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * HTTP 请求工具
 */
public class RequestUtil {

    // 未知 IP 时代理头的取值
    private static final String UNKNOWN = "unknown";

    /**
     * 依次检查的代理头，取第一个有效值；都没有时取 request.getRemoteAddr()
     */
    private static final String[] IP_HEADERS = {
            "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP",
            "HTTP_X_FORWARDED_FOR", "X-Real-IP"};

    // 管理接口令牌的请求头/参数名
    private static final String TOKEN_NAME = "token";

    private RequestUtil() {
    }

    /**
     * 当前线程的请求：Spring MVC 请求取自 RequestContextHolder，DWR 调用取自 WebContextFactory。
     * @return 当前请求，当前线程没有绑定请求时返回 null
     */
    public static HttpServletRequest getRequest() {
        // Spring's holder is checked first, so a thread bound to both a Spring and a DWR request
        // gets the Spring one; only ServletRequestAttributes carries a servlet request, and other
        // RequestAttributes types fall through to DWR.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        WebContext webContext = WebContextFactory.get();
        if (webContext != null) {
            return webContext.getHttpServletRequest();
        }
        return null;
    }

    /**
     * 当前请求的客户端 IP
     * @return IP，当前线程没有绑定请求时返回 null
     * @see #getIp(HttpServletRequest)
     */
    public static String getIp() {
        HttpServletRequest request = getRequest();
        // Gives null when no request is bound, instead of passing null into getIp.
        return request == null ? null : getIp(request);
    }

    /**
     * 客户端 IP：优先取代理头（X-Forwarded-For 等，多个地址时取第一个），否则取 remoteAddr。
     * 代理头由客户端或代理写入，只宜用于记录日志。
     */
    public static String getIp(HttpServletRequest request) {
        for (String header : IP_HEADERS) {
            String ip = request.getHeader(header);
            // A header that is blank, or the word unknown in any case, is skipped and the next
            // header is tried.
            if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip.trim())) {
                // Example: X-Forwarded-For "a, b" returns a, the first hop. Because the test is
                // comma > 0, a value that starts with a comma is returned whole after trimming.
                int comma = ip.indexOf(',');
                return (comma > 0 ? ip.substring(0, comma) : ip).trim();
            }
        }
        // With none of the headers set, the connection's peer address is used, which behind a
        // proxy is the proxy's own address.
        return request.getRemoteAddr();
    }

    /**
     * 读取请求头
     * @return 请求头的值，不存在时返回 null
     */
    public static String getHeaderData(HttpServletRequest request, String name) {
        return request.getHeader(name);
    }

    /**
     * 管理接口（/admin/*）的访问令牌：先取请求头 token，没有时取请求参数 token（用于无法设置请求头的下载链接）
     * @return 令牌，都没有时返回 null
     */
    public static String getToken(HttpServletRequest request) {
        String token = request.getHeader(TOKEN_NAME);
        // A blank header falls back to the parameter just as a missing one does; the result is
        // trimmed, and a blank value from both sources gives null.
        if (StringUtils.isBlank(token)) {
            token = request.getParameter(TOKEN_NAME);
        }
        return StringUtils.isBlank(token) ? null : token.trim();
    }

    /**
     * 以字符串读取请求体，按请求声明的字符集解码，未声明时按 UTF-8
     * @throws IOException 读取失败
     */
    public static String getRequestDataString(HttpServletRequest request) throws IOException {
        // Consumes the request stream, so on a plain request a second call finds it already read;
        // on MyHttpRequest each call rereads the cached body.
        return IOUtils.toString(request.getInputStream(), charsetOf(request));
    }

    /**
     * 请求是否为 HTTPS：容器判定为安全连接，或前置代理以 X-Forwarded-Proto: https 转发
     */
    public static boolean isHttps(HttpServletRequest request) {
        // X-Forwarded-Proto is compared ignoring case, so HTTPS also counts; a missing header
        // compares as false.
        return request.isSecure() || "https".equalsIgnoreCase(request.getHeader("X-Forwarded-Proto"));
    }

    private static Charset charsetOf(HttpServletRequest request) {
        String encoding = request.getCharacterEncoding();
        // A blank or unsupported encoding name falls back to UTF-8, so a Content-Type with no
        // charset decodes as UTF-8.
        if (StringUtils.isNotBlank(encoding) && Charset.isSupported(encoding)) {
            return Charset.forName(encoding);
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * 从头读取给定字节的请求体流（已在内存中的请求体），不支持异步读取
     */
    public static ServletInputStream inputStreamOf(byte[] body) {
        // Each call wraps its own ByteArrayInputStream over the same array, so every returned
        // stream starts at byte 0 and reads on its own.
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                // Returns -1 once all bytes are read, as InputStream requires.
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                // An empty array counts as finished at once; available() reaches 0 exactly when
                // every byte has been read.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The data is already in memory, so a read never blocks.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException("请求体已缓存, 不支持异步读取");
            }
        };
    }

    /**
     * 可重复读取请求体的请求包装。
     * <p>
     * 第一次调用 getInputStream()/getReader() 时把原请求体读入内存，之后每次都返回从头开始的新流，
     * 因此过滤器、拦截器和控制器可以各自读取请求体。未读取请求体时不消耗原请求的流。
     * 请求体被缓存后，容器无法再从中解析表单参数，所以表单请求应先取参数再读请求体。
     */
    public static class MyHttpRequest extends HttpServletRequestWrapper {

        /**
         * Null until the body is first requested; after that it holds the whole body, a
         * zero-length array for an empty one, so the original stream is read at most once.
         */
        private byte[] body;

        public MyHttpRequest(HttpServletRequest request) {
            super(request);
        }

        private byte[] body() throws IOException {
            if (body == null) {
                // super.getInputStream() is the wrapped request's stream; reading it to the end
                // here is the only place the original body is consumed.
                body = IOUtils.toByteArray(super.getInputStream());
            }
            return body;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            return inputStreamOf(body());
        }

        @Override
        public BufferedReader getReader() throws IOException {
            // Goes through getInputStream, so the reader and the stream share the cache and both
            // can be used on one request; charsetOf(this) uses the wrapped request's declared
            // encoding.
            return new BufferedReader(new InputStreamReader(getInputStream(), charsetOf(this)));
        }
    }
}
