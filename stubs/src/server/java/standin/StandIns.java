/*
 * Stand-in for the outside servers DRS talks to over HTTP: starts the SOD catalog server and the
 * credential server on 127.0.0.1 at the fixed ports that datasource.properties names (sod.url,
 * certificate.url). Used by the tests (start() once per JVM); by hand, main starts every stand-in.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public final class StandIns {

    /** port of the SOD catalog server: sod.url = http://127.0.0.1:18461/sod */
    public static final int SOD_PORT = 18461;
    /** port of the credential server: certificate.url = http://127.0.0.1:18462/ppc/certificate/check */
    public static final int CREDENTIAL_PORT = 18462;

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static boolean started;

    private StandIns() {
    }

    /** Starts both servers on the first call. */
    public static synchronized void start() throws IOException {
        if (!started) {
            SodCatalogServer.start(SOD_PORT, dataFile("sod-catalog.json"));
            CredentialServer.start(CREDENTIAL_PORT, dataFile("credentials.json"));
            started = true;
        }
    }

    /** Starts every stand-in server of stubs/ (the README's one command); the tests start each group they need. */
    public static void main(String[] args) throws Exception {
        start();
        AdapterStandIns.start();
        stubs.hn.HnStandIns.start();
        stubs.hn2.Hn2StandIns.start();
        stubs.misc.MiscStandIns.start();
        stubs.prov.ProvStandIns.start();
        stubs.qd.QdStandIns.start();
        stubs.zz.ZzStandIns.start();
        stubs.wf.WfStandIns.start();
        System.out.println("stand-ins started: SOD catalog http://127.0.0.1:" + SOD_PORT + "/sod, credential server http://127.0.0.1:"
                + CREDENTIAL_PORT + "/ppc/certificate/check, and the servers of stubs.hn, hn2, misc, prov, qd, zz, wf"
                + "; the program trusts the HTTPS AR gateway with -Djavax.net.ssl.trustStore=" + trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + KEY_PASSWORD);
        Thread.currentThread().join();
    }

    /** password of {@link #keyStore()} and of its key */
    public static final String KEY_PASSWORD = "changeit";

    /**
     * The stand-ins' HTTPS key: a PKCS12 key store (target/standin-key.p12) holding one self-signed key for 127.0.0.1 and
     * localhost, made with the JDK's keytool when missing; the HTTPS stand-ins serve it.
     */
    public static synchronized File keyStore() throws IOException, InterruptedException {
        File ks = new File("target/standin-key.p12");
        if (!ks.isFile()) {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).redirectErrorStream(true).start();
            String out = new String(IOUtils.toByteArray(p.getInputStream()), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
        }
        return ks;
    }

    /**
     * A trust store for the program (target/standin-trust.p12, password KEY_PASSWORD): the JDK's trusted certificates and
     * the certificate of {@link #keyStore()}, made when missing.
     */
    public static synchronized File trustStore() throws Exception {
        File ts = new File("target/standin-trust.p12");
        if (!ts.isFile()) {
            KeyStore key = KeyStore.getInstance("PKCS12");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            try (InputStream k = new FileInputStream(keyStore());
                    InputStream jdk = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
                key.load(k, KEY_PASSWORD.toCharArray());
                trust.load(jdk, "changeit".toCharArray());
            }
            trust.setCertificateEntry("standin", key.getCertificate("standin"));
            try (OutputStream out = new FileOutputStream(ts)) {
                trust.store(out, KEY_PASSWORD.toCharArray());
            }
        }
        return ts;
    }

    /** A TLS server context that serves the key of {@link #keyStore()}. */
    public static SSLContext serverSsl() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            ks.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** stubs/data/&lt;name&gt; under the folder named by -Dstandin.data, else under the working folder */
    public static File dataFile(String name) {
        String dir = System.getProperty("standin.data", "stubs/data");
        return new File(dir, name);
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The request body as sent. */
    public static byte[] bytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** The request body as UTF-8 text. */
    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** Replies with the bytes under the given content type (no body when there are none). */
    public static void send(HttpExchange ex, int status, String contentType, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Replies with the text in UTF-8; contentType is given without its charset. */
    public static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        send(ex, status, contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json", json);
    }

    /** a=1&amp;b=x+y (a query string or form body) as a map, values URL-decoded as UTF-8, in order */
    public static Map<String, String> form(String query) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query != null && query.length() > 0) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    /**
     * The operation of a SOAP request, the first element in its Body, with its arguments (child name → text) put into
     * args; null, after a fault is sent, for a request that is no SOAP envelope or an operation not in namespace ns
     * (ns null: any namespace).
     */
    public static Element soapRequest(HttpExchange ex, String ns, Map<String, String> args) throws IOException {
        Element op;
        try {
            op = (Element) DocumentHelper.parseText(body(ex)).getRootElement().element("Body").elements().get(0);
        } catch (DocumentException | RuntimeException e) {
            soapFault(ex, "unreadable SOAP request: " + e);
            return null;
        }
        if (ns != null && !ns.equals(op.getNamespaceURI())) {
            soapFault(ex, "operation " + op.getName() + " is not in namespace " + ns);
            return null;
        }
        for (Object o : op.elements()) {
            args.put(((Element) o).getName(), ((Element) o).getText());
        }
        return op;
    }

    /** A new SOAP 1.1 envelope, its namespace under the given prefix, whose Body holds one element named payload; that element. */
    public static Element soapBody(String prefix, QName payload) {
        Namespace soap = new Namespace(prefix, SOAP_NS);
        return DocumentHelper.createDocument().addElement(new QName("Envelope", soap)).addElement(new QName("Body", soap))
                .addElement(payload);
    }

    /** Replies with a SOAP 1.1 Client fault, status 500. */
    public static void soapFault(HttpExchange ex, String text) throws IOException {
        Element f = soapBody("soap", QName.get("Fault", "soap", SOAP_NS));
        f.addElement("faultcode").setText("soap:Client");
        f.addElement("faultstring").setText(text);
        send(ex, 500, "text/xml", f.getDocument().asXML());
    }

    /** The rows whose fields named in cond all hold the value cond gives them. */
    public static List<JSONObject> rowsWhere(JSONArray rows, Map<String, String> cond) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            boolean ok = true;
            for (Map.Entry<String, String> c : cond.entrySet()) {
                ok &= c.getValue().equals(r.getString(c.getKey()));
            }
            if (ok) {
                found.add(r);
            }
        }
        return found;
    }
}
