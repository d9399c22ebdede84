/*
 * Stand-in for the Qingdao 星河智能查询 web service (namespace http://service.jk.com) that the
 * handler business.qd.dataws.htlx.HtlxAgents reaches through dataws.htlx.WSClient: a
 * global search over people, vehicles and cases by keyword. It answers from its data set
 * (stubs/data/qd/htlx.json).
 */
package stubs.qd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

import standin.StandIns;

/**
 * SOAP 1.1, request body {@code <ser:{op}>} holding the query document (HtlxAgents writes the operation name empty, so
 * the body element reads {@code <ser:>}, which no XML parser takes: the envelope is read as text and the query document
 * alone is parsed); reply {@code <ns1:{op}Response><ns1:out>} holding the URL-encoded (UTF-8) result document:
 * <ul>
 * <li>query {@code <query><keyword/></query>}: {@code <result><count/><record>fields</record>…</result>}, the records
 * any of whose values contains the keyword.</li>
 * <li>a query document that is not one or has no keyword: a SOAP fault with status 500.</li>
 * </ul>
 */
public final class QdHtlxServer {

    static final String NS = "http://service.jk.com";
    private static final Pattern BODY = Pattern.compile("<ser:(\\w*)>(.*)</ser:\\1>", Pattern.DOTALL);

    private final JSONArray records;
    private HttpServer server;

    QdHtlxServer(JSONObject data) {
        records = data.getJSONArray("records");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/htlx/services/AgentService", this::soap);
        server.start();
    }

    private void soap(HttpExchange ex) throws IOException {
        Matcher m = BODY.matcher(StandIns.body(ex));
        if (!m.find()) {
            StandIns.soapFault(ex, "no <ser:…> element in the SOAP body");
            return;
        }
        String keyword;
        try {
            keyword = DocumentHelper.parseText(m.group(2).trim()).getRootElement().elementTextTrim("keyword");
        } catch (DocumentException e) {
            StandIns.soapFault(ex, "unreadable query document: " + e.getMessage());
            return;
        }
        if (keyword == null || keyword.isEmpty()) {
            StandIns.soapFault(ex, "查询关键字[keyword]为空");
            return;
        }
        Element result = DocumentHelper.createElement("result");
        Element count = result.addElement("count");
        int n = 0;
        for (Object o : records) {
            JSONObject r = (JSONObject) o;
            if (r.values().stream().anyMatch(v -> String.valueOf(v).contains(keyword))) {
                Element record = result.addElement("record");
                for (String k : r.keySet()) {
                    record.addElement(k).setText(r.getString(k));
                }
                n++;
            }
        }
        count.setText(String.valueOf(n));
        Element out = StandIns.soapBody("soapenv", QName.get(m.group(1) + "Response", "ns1", NS)).addElement(QName.get("out", "ns1", NS));
        out.setText(URLEncoder.encode(result.asXML(), "UTF-8"));
        StandIns.send(ex, 200, "text/xml", out.getDocument().asXML());
    }
}
