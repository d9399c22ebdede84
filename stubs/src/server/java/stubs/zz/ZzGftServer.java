/*
 * Stand-in for the Zhengzhou "GFT" resource web service (ASP.NET SOAP 1.1, namespace
 * http://tempuri.org/) that business.zz GetCityList, GetResouceInfoSimple, GetResourceCount
 * and GetResourceInfoDetail post hand-built envelopes to through util.ServiceClient. Each reply
 * carries its inner result document as text of <op>Response/<op>Result; data from
 * stubs/data/zz/zz.json ("gft"). An unknown city code or table is answered with a SOAP fault.
 */
package stubs.zz;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.StandIns;

public final class ZzGftServer {

    private final JSONObject data;

    ZzGftServer(JSONObject data) {
        this.data = data;
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The "/" context sends every request path on this port to handle, not only the .asmx
        // address in ZzStandIns.GFT_URL. handle picks the operation from the first Body child and
        // never reads the SOAPAction header. An ASP.NET .asmx service serves only its own .asmx
        // path and, by default, routes on the SOAPAction header.
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Element op;
        try {
            Document req = DocumentHelper.parseText(new String(StandIns.bytes(ex), StandardCharsets.UTF_8));
            Element body = child(req.getRootElement(), "Body");
            op = (Element) body.elements().get(0);
        } catch (Exception e) {
            StandIns.send(ex, 500, "text/xml", ZzStandIns.fault("请求报文无法解析"));
            return;
        }
        String name = op.getName();
        try {
            String inner;
            if ("GetCityList".equals(name)) {
                inner = cityList(text(op, "CityCode"));
            } else if ("GetResouceInfoSimple".equals(name)) {
                inner = simple(text(op, "TableName"), text(op, "StrQuery"), text(op, "CityCode"));
            } else if ("GetResourceCount".equals(name)) {
                inner = count(text(op, "CityCode"), text(op, "strCityCodes"), text(op, "strQuery"));
            } else if ("GetResouceInfoDetail".equals(name)) {
                inner = detail(text(op, "TableName"), text(op, "ID"), text(op, "CityCode"));
            } else {
                throw new IllegalArgumentException("未知的操作" + name);
            }
            StandIns.send(ex, 200, "text/xml", ZzStandIns.envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name
                    + "Result>" + ZzStandIns.escape(inner) + "</" + name + "Result></" + name + "Response>"));
        } catch (IllegalArgumentException e) {
            StandIns.send(ex, 500, "text/xml", ZzStandIns.fault(e.getMessage()));
        }
    }

    /** the cities under a code: 410100 covers 4101xx, 410000 covers 41xxxx */
    private String cityList(String code) {
        StringBuilder b = new StringBuilder("<ROOT>");
        for (Object o : data.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").startsWith(prefix(code))) {
                b.append("<CITY><C_ID>").append(c.getString("id")).append("</C_ID><C_CSMC>").append(c.getString("csmc"))
                        .append("</C_CSMC></CITY>");
            }
        }
        return b.append("</ROOT>").toString();
    }

    private String simple(String table, String query, String city) {
        StringBuilder b = new StringBuilder("<root>");
        for (JSONObject r : records(table, prefix(city), query)) {
            b.append("<simple><ID>").append(r.getString("id")).append("</ID><content>").append(ZzStandIns.escape(r.getString("content")))
                    .append("</content></simple>");
        }
        return b.append("</root>").toString();
    }

    private String count(String city, String cities, String query) {
        prefix(city);
        StringBuilder b = new StringBuilder("<root><ciyt id=\"" + city + "\">");
        int id = 0;
        for (Map.Entry<String, Object> t : data.getJSONObject("resources").entrySet()) {
            int n = 0;
            for (String c : cities.split("[,;]")) {
                n += records(t.getKey(), prefix(c.trim()), query).size();
            }
            b.append("<resource id=\"").append(++id).append("\" name=\"").append(((JSONObject) t.getValue()).getString("name"))
                    .append("\" tablename=\"").append(t.getKey()).append("\" count=\"").append(n).append("\"/>");
        }
        return b.append("</ciyt></root>").toString();
    }

    private String detail(String table, String id, String city) {
        StringBuilder b = new StringBuilder("<root>");
        for (JSONObject r : records(table, prefix(city), "")) {
            if (r.getString("id").equals(id)) {
                b.append("<detail><id>").append(id).append("</id><content>").append(ZzStandIns.escape(r.getString("content")))
                        .append("</content></detail>");
            }
        }
        return b.append("</root>").toString();
    }

    /** records of a table in the cities starting with prefix whose content holds query */
    private List<JSONObject> records(String table, String prefix, String query) {
        JSONObject t = data.getJSONObject("resources").getJSONObject(table);
        if (t == null) {
            throw new IllegalArgumentException("资源表" + table + "不存在");
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray rs = t.getJSONArray("records");
        for (int i = 0; i < rs.size(); i++) {
            JSONObject r = rs.getJSONObject(i);
            if (r.getString("city").startsWith(prefix) && r.getString("content").contains(query)) {
                out.add(r);
            }
        }
        return out;
    }

    /** a city code without its trailing "00" pairs; a code that names no known city is refused */
    private String prefix(String code) {
        boolean known = false;
        for (Object o : data.getJSONArray("cities")) {
            known |= ((JSONObject) o).getString("id").equals(code);
        }
        if (!known && !code.matches("\\d{2}0000")) {
            throw new IllegalArgumentException("城市代码" + code + "不存在");
        }
        String p = code;
        while (p.endsWith("00")) {
            p = p.substring(0, p.length() - 2);
        }
        return p;
    }

    private static Element child(Element parent, String local) {
        for (Object o : parent.elements()) {
            if (((Element) o).getName().equals(local)) {
                return (Element) o;
            }
        }
        throw new IllegalArgumentException("缺少" + local);
    }

    private static String text(Element op, String local) {
        return child(op, local).getTextTrim();
    }
}
