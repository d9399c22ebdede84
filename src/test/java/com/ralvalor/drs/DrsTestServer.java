package com.ralvalor.drs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.util.AESUtil;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import redis.clients.jedis.Jedis;

/**
 * The program started in process, once per test run: embedded Jetty over the webapp folder and the
 * built classes, at /drs, against the MariaDB and Redis that scripts/services.sh starts.
 */
public final class DrsTestServer {

    private static Server server;
    private static String base;

    private DrsTestServer() {
    }

    /** Starts the program on the first call; returns its base URL, e.g. http://127.0.0.1:12345/drs */
    public static synchronized String start() throws Exception {
        if (server == null) {
            CookieHandler.setDefault(new CookieManager());
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            Configuration.ClassList.setServerDefault(server).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
            // the webapp as the war lays it out: its folder, with the built classes in WEB-INF/classes
            File webapp = new File("target/drs-test");
            FileUtils.deleteDirectory(webapp);
            FileUtils.copyDirectory(new File("001_ralvalor/src/main/webapp"), webapp);
            FileUtils.copyDirectory(new File("target/classes"), new File(webapp, "WEB-INF/classes"));
            WebAppContext app = new WebAppContext(webapp.getPath(), "/drs");
            app.setParentLoaderPriority(true);
            app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
            app.setThrowUnavailableOnStartupException(true);
            server.setHandler(app);
            server.start();
            base = "http://127.0.0.1:" + connector.getLocalPort() + "/drs";
        }
        return base;
    }

    /** The image code of the current console session, as the person reads it off the image. */
    public static String imageCode() throws Exception {
        call("GET", "/verifyCode", null, null);
        String session = null;
        for (HttpCookie c : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
            if ("SESSION".equals(c.getName())) {
                session = c.getValue();
            }
        }
        Jedis jedis = new Jedis("127.0.0.1", 6379);
        try {
            byte[] v = jedis.hget(("spring:session:sessions:" + session).getBytes("UTF-8"),
                    "sessionAttr:vertificationCode".getBytes("UTF-8"));
            return (String) new ObjectInputStream(new ByteArrayInputStream(v)).readObject();
        } finally {
            jedis.close();
        }
    }

    /** Posts the console login form as index.jsp does; code null reads the right image code. */
    public static String[] login(String user, String password, String code) throws Exception {
        String shown = imageCode();
        String token = JSON.parseObject(call("GET", "/public/getCsrfToken.do", null, null)[1]).getString("_token");
        String typed = code == null ? shown : code;
        String command = AESUtil.AESEncrypt(password, shown + shown + shown + shown);
        String form = "code=" + URLEncoder.encode(user, "UTF-8") + "&command=" + URLEncoder.encode(command, "UTF-8")
                + "&verificatecode=" + URLEncoder.encode(typed, "UTF-8") + "&_token=" + URLEncoder.encode(token, "UTF-8");
        return call("POST", "/Login", form, Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"));
    }

    /** One HTTP call: method, path under /drs, body (or null), headers; returns the status and the body. */
    public static String[] call(String method, String path, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        String location = c.getHeaderField("Location");
        return new String[] {String.valueOf(status), buf.toString("UTF-8"), location};
    }
}
