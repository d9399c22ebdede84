/*
 * Stand-in for the sl traffic-police (交管) query web service that business.sl.TrafficeQuery
 * calls through wsclient.sl.TrafficClient: GET ?wsdl gives a WSDL whose targetNamespace the client
 * reads; POST takes queryObjectOut(jkid, queryXmlDoc) and answers from the interfaces of the data set
 * stubs/data/misc/misc.json (sl).
 */
package stubs.misc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.StandIns;

/**
 * Request: SOAP 1.1 body {@code <x:queryObjectOut><x:jkid/><x:queryXmlDoc>} (any prefix) with the query document
 * {@code <root><QueryCondition><field>value</field>…</QueryCondition></root>}. Reply: {@code <ns:queryObjectOutResponse>
 * <ns:queryObjectOutReturn>} holding the result document {@code <root><head><code>1</code><message/><rownum/></head>
 * <body><veh id=>fields, values URL-encoded (UTF-8)</veh>…</body></root>} with the rows whose fields equal every
 * condition; code -1 with errorMsg for an unknown interface, a condition it does not take, or no condition.
 */
final class SlTrafficServer {

    static final String NS = "http://service.trff.sl.com";

    private SlTrafficServer() {
    }

    static void start(int port, JSONObject data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/trff/services/TrffService", ex -> {
            if ("GET".equals(ex.getRequestMethod())) {
                // Any GET on this path returns the WSDL, whether or not the query string is ?wsdl;
                // its soap:address points at the port this server was started on.
                StandIns.send(ex, 200, "text/xml", wsdl(port));
                return;
            }
            String reply;
            try {
                Element op = (Element) DocumentHelper.parseText(StandIns.body(ex)).getRootElement().element("Body").elements().get(0);
                reply = answer(data, op.elementTextTrim("jkid"), DocumentHelper.parseText(op.elementText("queryXmlDoc")));
            } catch (Exception e) {
                reply = head("-1", "请求报文错误:" + e.getMessage(), null) + "</root>";
            }
            StandIns.send(ex, 200, "text/xml", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soapenv:Body><ns:queryObjectOutResponse xmlns:ns=\"" + NS + "\"><ns:queryObjectOutReturn>" + MiscStandIns.esc(reply)
                    + "</ns:queryObjectOutReturn></ns:queryObjectOutResponse></soapenv:Body></soapenv:Envelope>");
        });
        server.start();
    }

    private static String head(String code, String msg, Integer rownum) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?><root><head><code>" + code + "</code>"
                + ("1".equals(code) ? "<message>" + msg + "</message>" : "<errorMsg>" + MiscStandIns.esc(msg) + "</errorMsg>")
                + (rownum == null ? "" : "<rownum>" + rownum + "</rownum>") + "</head>";
    }

    private static String answer(JSONObject data, String jkid, Document query) throws UnsupportedEncodingException {
        JSONObject jk = data.getJSONObject(jkid);
        if (jk == null) {
            return head("-1", "接口[" + jkid + "]不存在", null) + "</root>";
        }
        Map<String, String> cond = new LinkedHashMap<String, String>();
        Element qc = query.getRootElement().element("QueryCondition");
        for (Object o : qc == null ? new ArrayList<Object>() : qc.elements()) {
            Element c = (Element) o;
            if (!jk.getJSONArray("conditions").contains(c.getName())) {
                return head("-1", "接口[" + jkid + "]不支持查询条件[" + c.getName() + "]", null) + "</root>";
            }
            cond.put(c.getName(), c.getTextTrim());
        }
        if (cond.isEmpty()) {
            return head("-1", "查询条件为空", null) + "</root>";
        }
        List<JSONObject> rows = StandIns.rowsWhere(jk.getJSONArray("rows"), cond);
        StringBuilder b = new StringBuilder(head("1", "查询成功", rows.size())).append("<body>");
        for (int i = 0; i < rows.size(); i++) {
            b.append("<veh id=\"").append(i + 1).append("\">");
            for (String k : rows.get(i).keySet()) {
                b.append('<').append(k).append('>').append(URLEncoder.encode(rows.get(i).getString(k), "UTF-8")).append("</").append(k).append('>');
            }
            b.append("</veh>");
        }
        return b.append("</body></root>").toString();
    }

    private static String wsdl(int port) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:impl=\"" + NS + "\" targetNamespace=\"" + NS + "\">"
                + "<wsdl:message name=\"queryObjectOutRequest\"><wsdl:part name=\"jkid\" type=\"xsd:string\"/>"
                + "<wsdl:part name=\"queryXmlDoc\" type=\"xsd:string\"/></wsdl:message>"
                + "<wsdl:message name=\"queryObjectOutResponse\"><wsdl:part name=\"queryObjectOutReturn\" type=\"xsd:string\"/></wsdl:message>"
                + "<wsdl:portType name=\"TrffService\"><wsdl:operation name=\"queryObjectOut\"><wsdl:input message=\"impl:queryObjectOutRequest\"/>"
                + "<wsdl:output message=\"impl:queryObjectOutResponse\"/></wsdl:operation></wsdl:portType>"
                + "<wsdl:service name=\"TrffServiceService\"><wsdl:port name=\"TrffService\" binding=\"impl:TrffServiceSoapBinding\">"
                + "<soap:address location=\"http://127.0.0.1:" + port + "/trff/services/TrffService\"/></wsdl:port></wsdl:service>"
                + "</wsdl:definitions>";
    }
}
