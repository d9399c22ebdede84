/*
 * Stand-in for the Jilin data service platform (DSP) query web service, operation QueryToXml
 * (namespace http://server.webservice.dsp.dm.com), that business.jl.JLBDCXBusiness calls
 * through wsclient.jl.JLQueryClientUtil (Axis2 RPCServiceClient). Answers from the data sets of
 * stubs/data/misc/misc.json (dsp).
 */
package stubs.misc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.StandIns;

/**
 * Request: SOAP 1.1 body {@code <QueryToXml>} with the seven array arguments as Axis2 RPC writes them, each array item
 * one element named item0…item6: sender, service id, end user (name, id number, name, unit code), data set code,
 * condition, required fields, extra parameters. Reply: {@code <ns:QueryToXmlResponse><ns:return>} holding
 * {@code <RBSPMessage><Method><Items><Item><Value>} with a first Row of Data status and Data total (or message), a
 * second Row of the field names, then one Row per matching record (all of them). Status 000 ok; 001 unknown sender,
 * 002 end user without name or id number, 003 unknown service or data set, 004 bad condition or unknown field.
 */
final class DspQueryServer {

    private DspQueryServer() {
    }

    static void start(int port, JSONObject data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dsp/services/QueryService", ex -> {
            String rbsp;
            try {
                Element op = (Element) DocumentHelper.parseText(StandIns.body(ex)).getRootElement().element("Body").elements().get(0);
                rbsp = answer(data, op);
            } catch (Exception e) {
                rbsp = status("004", "请求报文错误:" + e.getMessage());
            }
            StandIns.send(ex, 200, "text/xml", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns:QueryToXmlResponse xmlns:ns=\"http://server.webservice.dsp.dm.com\"><ns:return>" + MiscStandIns.esc(rbsp)
                    + "</ns:return></ns:QueryToXmlResponse></soapenv:Body></soapenv:Envelope>");
        });
        server.start();
    }

    private static List<String> items(Element op, int i) {
        List<String> v = new ArrayList<String>();
        for (Object o : op.elements("item" + i)) {
            v.add(((Element) o).getText());
        }
        return v;
    }

    private static String rbsp(String rows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RBSPMessage><Method><Name>QueryToXml</Name><Items><Item><Value>" + rows
                + "</Value></Item></Items></Method></RBSPMessage>";
    }

    private static String status(String code, String msg) {
        return rbsp("<Row><Data>" + code + "</Data><Data>" + MiscStandIns.esc(msg) + "</Data></Row>");
    }

    private static String answer(JSONObject data, Element op) {
        List<String> user = items(op, 2);
        if (!data.getJSONArray("senders").contains(items(op, 0).get(0))) {
            return status("001", "发送方未授权");
        } else if (user.size() < 4 || user.get(0).trim().isEmpty() || user.get(1).trim().isEmpty()) {
            return status("002", "请求用户信息不全");
        }
        JSONArray set = data.getJSONObject("datasets").getJSONArray(items(op, 1).get(0) + "/" + items(op, 3).get(0));
        if (set == null) {
            return status("003", "服务或数据集不存在");
        }
        List<String> fields = items(op, 5);
        StringBuilder rows = new StringBuilder("<Row>");
        for (String f : fields) {
            if (!set.getJSONObject(0).containsKey(f)) {
                return status("004", "字段[" + f + "]不存在");
            }
            rows.append("<Data>").append(f).append("</Data>");
        }
        rows.append("</Row>");
        int n = 0;
        try {
            for (Object o : set) {
                JSONObject r = (JSONObject) o;
                if (MiscStandIns.matches(r, items(op, 4).get(0))) {
                    n++;
                    rows.append("<Row>");
                    for (String f : fields) {
                        rows.append("<Data>").append(MiscStandIns.esc(r.getString(f))).append("</Data>");
                    }
                    rows.append("</Row>");
                }
            }
        } catch (IllegalArgumentException e) {
            return status("004", "查询条件错误:" + e.getMessage());
        }
        return rbsp("<Row><Data>000</Data><Data>" + n + "</Data></Row>" + rows);
    }
}
