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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.util.AESUtil;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import redis.clients.jedis.Jedis;

import standin.StandIns;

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
            // the program checks HTTPS servers against the JVM's trust store: trust the stand-ins' key, as the README's start does
            System.setProperty("javax.net.ssl.trustStore", StandIns.trustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", StandIns.KEY_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // the webapp as the war lays it out: its folder, with the built classes in WEB-INF/classes
            File webapp = new File("target/drs-test");
            FileUtils.deleteDirectory(webapp);
            FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
            FileUtils.copyDirectory(new File("target/classes"), new File(webapp, "WEB-INF/classes"));
            server = jetty(webapp);
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/drs";
        }
        return base;
    }

    /** Embedded Jetty on a free port of 127.0.0.1 over the webapp folder, at /drs, started. */
    private static Server jetty(File webapp) throws Exception {
        Server s = new Server();
        ServerConnector connector = new ServerConnector(s);
        connector.setHost("127.0.0.1");
        s.addConnector(connector);
        Configuration.ClassList.setServerDefault(s).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
        WebAppContext app = new WebAppContext(webapp.getPath(), "/drs");
        app.setParentLoaderPriority(true);
        app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        app.setThrowUnavailableOnStartupException(true);
        s.setHandler(app);
        s.start();
        return s;
    }

    /**
     * A second instance of the program in a JVM of its own, started by {@link #startInstance}: base URL and stop().
     */
    public static final class Instance {
        public final String base;
        private final Process process;

        Instance(String base, Process process) {
            this.base = base;
            this.process = process;
        }

        public void stop() throws InterruptedException {
            process.destroy();
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * Starts another instance of the program in its own JVM (java with this JVM's class path and the --add-opens flags
     * of pom.xml's jdk17.opens) and waits until it answers. Its working folder target/instances/NAME holds the webapp
     * at src/main/webapp (the place app.properties' base path names relative to the working folder, so
     * its WEB-INF/drs/sysConfig.xml and jg.xml are this instance's own) and its own datasource.properties (system
     * property datasource.properties); settings maps an element of either XML file, or else a key of the properties
     * file, to its value. configDb null: the instance shares the configuration database drs; otherwise it uses that database
     * (its tables created empty like drs's when missing; the caller fills in the rows it needs). Its output is in
     * the working folder's out.log.
     */
    public static Instance startInstance(String name, Map<String, String> settings, String configDb) throws Exception {
        File root = new File("").getAbsoluteFile();
        File work = new File(root, "target/instances/" + name);
        FileUtils.deleteDirectory(work);
        File webapp = new File(work, "src/main/webapp");
        FileUtils.copyDirectory(new File(root, "src/main/webapp"), webapp);
        FileUtils.copyDirectory(new File(root, "target/classes"), new File(webapp, "WEB-INF/classes"));
        File drs = new File(webapp, "WEB-INF/drs");
        // the key/value configuration (SystemConfig, data source): the instance's own copy, named by the system property
        File props = new File(work, "datasource.properties");
        String url = "3306/" + configDb + "?";
        String text = FileUtils.readFileToString(new File(root, "target/classes/datasource.properties"), "UTF-8");
        FileUtils.write(props, configDb == null ? text : text.replace("3306/drs?", url), "UTF-8");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (!setElement(new File(drs, "sysConfig.xml"), e.getKey(), e.getValue()) && !setElement(new File(drs, "jg.xml"), e.getKey(), e.getValue())
                    && !setProperty(props, e.getKey(), e.getValue())) {
                throw new IllegalArgumentException("neither sysConfig.xml nor jg.xml nor datasource.properties has " + e.getKey());
            }
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        Matcher opens = Pattern.compile("<jdk17.opens>(.*?)</jdk17.opens>").matcher(FileUtils.readFileToString(new File(root, "pom.xml"), "UTF-8"));
        if (opens.find()) {
            cmd.addAll(Arrays.asList(opens.group(1).trim().split("\\s+")));
        }
        for (String k : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            if (System.getProperty(k) != null) {
                cmd.add("-D" + k + "=" + System.getProperty(k));
            }
        }
        cmd.add("-Ddatasource.properties=" + props.getPath());
        String cp = System.getProperty("java.class.path");
        if (configDb != null) {
            configDatabase(configDb);
            // Hibernate's default schema comes from the class path's conf/hibernate.cfg.xml, so a folder ahead of the
            // class path holds this instance's copy
            File over = new File(work, "classpath");
            String cfg = FileUtils.readFileToString(new File(root, "target/classes/conf/hibernate.cfg.xml"), "UTF-8").replace("3306/drs?", url);
            String schema = "\"hibernate.default_schema\">";
            if (!cfg.contains(schema + "drs<")) {
                throw new IllegalStateException("conf/hibernate.cfg.xml names no default schema drs");
            }
            FileUtils.write(new File(over, "conf/hibernate.cfg.xml"), cfg.replace(schema + "drs<", schema + configDb + "<"), "UTF-8");
            cp = over.getPath() + File.pathSeparator + cp;
        }
        cmd.add("-cp");
        cmd.add(cp);
        cmd.add(DrsTestServer.class.getName());
        File log = new File(work, "out.log");
        final Process p = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroyForcibly));
        File started = new File(work, "base.url");
        for (long until = System.currentTimeMillis() + 240000; !started.isFile(); Thread.sleep(300)) {
            if (!p.isAlive() || System.currentTimeMillis() > until) {
                p.destroyForcibly();
                String out = FileUtils.readFileToString(log, "UTF-8");
                throw new IllegalStateException("instance " + name + " did not start:\n" + out.substring(Math.max(0, out.length() - 4000)));
            }
        }
        Instance i = new Instance(FileUtils.readFileToString(started, "UTF-8").trim(), p);
        callAt(i.base, "GET", "/", null, null);
        return i;
    }

    /** Entry of a second instance (see startInstance): the webapp under the working folder; its base URL into base.url. */
    public static void main(String[] args) throws Exception {
        Server s = jetty(new File("src/main/webapp").getAbsoluteFile());
        int port = ((ServerConnector) s.getConnectors()[0]).getLocalPort();
        FileUtils.write(new File("base.url.tmp"), "http://127.0.0.1:" + port + "/drs", "UTF-8");
        new File("base.url.tmp").renameTo(new File("base.url"));
        s.join();
    }

    /** Sets the text of the element in the XML file; false when the file has no such element. */
    private static boolean setElement(File xml, String element, String value) throws Exception {
        String text = FileUtils.readFileToString(xml, "UTF-8");
        Matcher m = Pattern.compile("<" + Pattern.quote(element) + ">[^<]*</" + Pattern.quote(element) + ">").matcher(text);
        if (!m.find()) {
            return false;
        }
        String v = value.replace("&", "&amp;").replace("<", "&lt;");
        FileUtils.write(xml, text.substring(0, m.start()) + "<" + element + ">" + v + "</" + element + ">" + text.substring(m.end()), "UTF-8");
        return true;
    }

    /** Sets the value of key in the properties file; false when the file has no such key. */
    private static boolean setProperty(File file, String key, String value) throws Exception {
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(key) + "[ \\t]*=.*$").matcher(FileUtils.readFileToString(file, "UTF-8"));
        if (!m.find()) {
            return false;
        }
        FileUtils.write(file, m.replaceFirst(Matcher.quoteReplacement(key + "=" + value)), "UTF-8");
        return true;
    }

    /** Makes the database a configuration database: each table of drs that it lacks, created empty like drs's. */
    public static void configDatabase(String db) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "drs", "drs");
        try {
            Statement s = c.createStatement();
            s.execute("create database if not exists " + db + " default character set utf8mb4");
            ResultSet t = s.executeQuery("select table_name from information_schema.tables where table_schema = 'drs' and table_type = 'BASE TABLE'");
            List<String> tables = new ArrayList<String>();
            while (t.next()) {
                tables.add(t.getString(1));
            }
            for (String table : tables) {
                s.execute("create table if not exists " + db + "." + table + " like drs." + table);
            }
        } finally {
            c.close();
        }
    }

    /** The image code of the current console session, as the person reads it off the image. */
    public static String imageCode() throws Exception {
        call("GET", "/verifyCode", null, null);
        return (String) sessionAttribute("vertificationCode");
    }

    /** An attribute of the current console session, as Spring Session keeps it in redis. */
    public static Object sessionAttribute(String name) throws Exception {
        String session = null;
        for (HttpCookie c : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
            if ("SESSION".equals(c.getName())) {
                session = c.getValue();
            }
        }
        Jedis jedis = new Jedis("127.0.0.1", 6379);
        try {
            byte[] v = jedis.hget(("spring:session:sessions:" + session).getBytes("UTF-8"),
                    ("sessionAttr:" + name).getBytes("UTF-8"));
            return new ObjectInputStream(new ByteArrayInputStream(v)).readObject();
        } finally {
            jedis.close();
        }
    }

    /** The current console session's CSRF token, as index.jsp and common.jsp fetch it. */
    public static String csrfToken() throws Exception {
        return JSON.parseObject(call("GET", "/public/getCsrfToken.do", null, null)[1]).getString("_token");
    }

    /** Posts the console login form as index.jsp does; code null reads the right image code. */
    public static String[] login(String user, String password, String code) throws Exception {
        String shown = imageCode();
        String token = csrfToken();
        String typed = code == null ? shown : code;
        String command = AESUtil.AESEncrypt(password, shown + shown + shown + shown);
        String form = "code=" + URLEncoder.encode(user, "UTF-8") + "&command=" + URLEncoder.encode(command, "UTF-8")
                + "&verificatecode=" + URLEncoder.encode(typed, "UTF-8") + "&_token=" + URLEncoder.encode(token, "UTF-8");
        return call("POST", "/Login", form, Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"));
    }

    /** One HTTP call: method, path under /drs, body (or null), headers; returns the status and the body. */
    public static String[] call(String method, String path, String body, Map<String, String> headers) throws Exception {
        return callAt(start(), method, path, body, headers);
    }

    /** The same as call, to the program at the given base URL (e.g. a second instance's). */
    public static String[] callAt(String base, String method, String path, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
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
