/*
 * Stand-in for the Qingdao 华南资讯 partner web service (namespace http://actions.partner.example)
 * that the handlers of business.qd.dataws.hnzx reach through qd.util.WSClient: statistics
 * of the police work logs per department (getStatisticsResult) and the work-log writes
 * (getInsertResult, getUpdateResult, getDeleteResult). It starts from its data set
 * (stubs/data/qd/hnzx.json) and keeps what is written.
 */
package stubs.qd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

import standin.StandIns;

/**
 * SOAP 1.1, request body {@code <act:{op}>} with the parameters as children; reply
 * {@code <ns:{op}Response><ns:return>} holding the result document
 * {@code <ROOT><OPERATINGSTATUS>SUCCESS|FAIL</OPERATINGSTATUS>…</ROOT>} (FAIL with ERRORINFO):
 * <ul>
 * <li>getStatisticsResult(deptcode, 6 to 12 digits): one RESULTINFO with DEPTCODE, RZZS (work logs of the department and
 * those under it: DWDM starting with deptcode less its trailing zeros) and MJS (officers among them); an empty
 * RESULTINFO when there are none.</li>
 * <li>getInsertResult(insertString = {@code <ROOT><SYSTEMID/><MJJH/><MJXM/><DWDM/><GZRQ/><GZNR/></ROOT>}, GZRQ as
 * {@code TO_DATE('yyyy-MM-dd HH:mm:ss','YYYY-MM-DD HH24:MI:SS')} as the service puts it into its SQL): stored; FAIL for a
 * missing SYSTEMID, MJJH, DWDM, GZRQ or GZNR, a date that is not one, or a SYSTEMID already stored.</li>
 * <li>getUpdateResult(systemid, updateString = {@code <ROOT>fields</ROOT>}), getDeleteResult(systemid): FAIL for a
 * systemid not stored.</li>
 * </ul>
 */
public final class QdHnzxServer {

    static final String NS = "http://actions.partner.example";
    private static final Pattern TO_DATE = Pattern.compile("(?i)TO_DATE\\('([^']*)','YYYY-MM-DD HH24:MI:SS'\\)");
    private static final String[] REQUIRED = {"SYSTEMID", "MJJH", "DWDM", "GZRQ", "GZNR"};

    /** SYSTEMID → work log (field → value) */
    private final Map<String, Map<String, String>> logs = new LinkedHashMap<String, Map<String, String>>();
    private HttpServer server;

    QdHnzxServer(JSONObject data) {
        for (Object o : data.getJSONArray("logs")) {
            Map<String, String> log = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                log.put(e.getKey(), String.valueOf(e.getValue()));
            }
            logs.put(log.get("SYSTEMID"), log);
        }
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hnzx/services/PartnerService", this::soap);
        server.start();
    }

    /** The work logs now stored, in the order written. */
    public synchronized List<Map<String, String>> logs() {
        return new ArrayList<Map<String, String>>(logs.values());
    }

    private synchronized void soap(HttpExchange ex) throws IOException {
        String op;
        Map<String, String> args = new LinkedHashMap<String, String>();
        Element e = StandIns.soapRequest(ex, NS, args);
        if (e == null) {
            return;
        }
        op = e.getName();
        Document result = DocumentHelper.createDocument();
        Element root = result.addElement("ROOT");
        String error;
        if ("getStatisticsResult".equals(op)) {
            error = statistics(args.get("deptcode"), root);
        } else if ("getInsertResult".equals(op)) {
            error = insert(args.get("insertString"));
        } else if ("getUpdateResult".equals(op)) {
            error = update(args.get("systemid"), args.get("updateString"));
        } else if ("getDeleteResult".equals(op)) {
            error = logs.remove(args.get("systemid")) == null ? "记录[" + args.get("systemid") + "]不存在" : null;
        } else {
            StandIns.soapFault(ex, "no operation " + op);
            return;
        }
        root.addElement("OPERATINGSTATUS").setText(error == null ? "SUCCESS" : "FAIL");
        if (error != null) {
            root.addElement("ERRORINFO").setText(error);
        } else if (!root.elements("RESULTINFO").isEmpty()) {
            // the status first, as the service writes it
            Element status = root.element("OPERATINGSTATUS");
            root.remove(status);
            root.elements().add(0, status);
        }
        Element ret = StandIns.soapBody("soap", QName.get(op + "Response", "ns", NS)).addElement(QName.get("return", "ns", NS));
        ret.setText(result.getRootElement().asXML());
        StandIns.send(ex, 200, "text/xml", ret.getDocument().asXML());
    }

    private String statistics(String deptcode, Element root) {
        if (deptcode == null || !deptcode.matches("\\d{6,12}")) {
            return "单位代码[" + deptcode + "]格式错误";
        }
        String prefix = deptcode.replaceAll("0+$", "");
        int total = 0;
        Set<String> officers = new HashSet<String>();
        for (Map<String, String> log : logs.values()) {
            if (log.get("DWDM").startsWith(prefix)) {
                total++;
                officers.add(log.get("MJJH"));
            }
        }
        Element info = root.addElement("RESULTINFO");
        if (total > 0) {
            info.addElement("DEPTCODE").setText(deptcode);
            info.addElement("RZZS").setText(String.valueOf(total));
            info.addElement("MJS").setText(String.valueOf(officers.size()));
        }
        return null;
    }

    private String insert(String xml) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        String error = fields(xml, f);
        if (error != null) {
            return error;
        }
        for (String r : REQUIRED) {
            if (f.get(r) == null || f.get(r).trim().isEmpty()) {
                return "必填项[" + r + "]为空";
            }
        }
        if (logs.containsKey(f.get("SYSTEMID"))) {
            return "记录[" + f.get("SYSTEMID") + "]已存在";
        }
        logs.put(f.get("SYSTEMID"), f);
        return null;
    }

    private String update(String systemid, String xml) {
        Map<String, String> log = logs.get(systemid);
        if (log == null) {
            return "记录[" + systemid + "]不存在";
        }
        Map<String, String> f = new LinkedHashMap<String, String>();
        String error = fields(xml, f);
        if (error == null) {
            f.remove("SYSTEMID");
            log.putAll(f);
        }
        return error;
    }

    /** The fields of a {@code <ROOT>} document; dates given as TO_DATE(…) are kept as their text. */
    private static String fields(String xml, Map<String, String> f) {
        try {
            for (Object o : DocumentHelper.parseText(xml == null ? "" : xml.trim()).getRootElement().elements()) {
                Element e = (Element) o;
                String v = e.getTextTrim();
                Matcher m = TO_DATE.matcher(v);
                if (v.toUpperCase().startsWith("TO_DATE(")) {
                    if (!m.matches() || !isDate(m.group(1))) {
                        return "字段[" + e.getName() + "]日期格式错误";
                    }
                    v = m.group(1);
                }
                f.put(e.getName().toUpperCase(), v);
            }
            return null;
        } catch (DocumentException e) {
            return "入库报文格式错误";
        }
    }

    private static boolean isDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        try {
            f.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
