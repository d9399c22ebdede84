/*
 * Stand-in for the Dragon (巨龙) RBSP service platform that DRS reaches for outside data objects of
 * type 2: both its PCI task bus (client com.dragonsoftpci.pci.api.impl.TaskInvokeAdapter, used by
 * DragonWSAdapter) and an RBSP node (client com.dragonsoft.node.adapter.*, used by
 * DragonWSAdapterSL). It answers "Query" messages from its data set (stubs/data/dragon-rbsp.json).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Wire format (the clients' class comments give the request side):
 * <ul>
 * <li>{@code POST /pci/sendTask?SenderID&ReceiverID&TaskType=1&TaskName} with the RBSPMessage as
 * body: the bus takes the task for the node named by ReceiverID, has it answered, and replies with
 * the new task id. {@code POST /pci/receiveTask?…&TaskType=2&SrcTaskID=id} returns the answer
 * document (once; "" while pending). Bus errors are HTTP 4xx with header X-PCI-ErrorCode:
 * 101 unknown receiver, 102 unknown task id, 103 wrong task type, 104 missing sender.</li>
 * <li>{@code POST /node} with an RBSPMessage whose ServiceID names the node: the answer document
 * comes back directly.</li>
 * </ul>
 * Answer: {@code <RBSPMessage><Version>02</Version><ServiceID/><TimeStamp/><Method><Name>Query</Name>
 * <Items><Item><Name>Result</Name><Value Type="arrayOf_arrayOf_string">} with row 0 = return code
 * and text, row 1 = the column names returned, rows 2.. = the matching records. Return codes (texts
 * in config/dragon-err-desc.xml): 000 ok, 010 unknown data object, 011 unknown required item, 020
 * bad condition, 030 end user without ID card number. A message that is not an RBSP "Query", or a
 * node the platform does not know, is answered with {@code <Method><Failure><Code/><Comment/>}
 * (100 not XML, 101 unknown node, 105 not a Query).
 */
public final class DragonRbspServer {

    /** node (service) id → data object code → object {columns, rows} */
    private final Map<String, JSONObject> nodes = new HashMap<String, JSONObject>();
    /** task id → answer, kept until it is fetched */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final AtomicLong taskSeq = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    /** messages answered through the bus ("pci") and through the node ("node") */
    private final Map<String, AtomicLong> served = new ConcurrentHashMap<String, AtomicLong>();
    private HttpServer server;

    DragonRbspServer(File data) throws IOException {
        JSONObject all = JSON.parseObject(StandIns.read(data)).getJSONObject("nodes");
        for (String id : all.keySet()) {
            nodes.put(id, all.getJSONObject(id).getJSONObject("objects"));
        }
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pci/", new Bus());
        server.createContext("/node", new Node());
        server.setExecutor(null);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** How many messages were answered through the bus ("pci") or the node ("node"). */
    public long served(String way) {
        AtomicLong n = served.get(way);
        return n == null ? 0 : n.get();
    }

    private void count(String way) {
        served.putIfAbsent(way, new AtomicLong());
        served.get(way).incrementAndGet();
    }

    private final class Bus implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String body = StandIns.body(ex);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String op = ex.getRequestURI().getPath().substring("/pci/".length());
            if (isBlank(q.get("SenderID"))) {
                busError(ex, 400, "104", "SenderID is missing");
            } else if ("sendTask".equals(op)) {
                if (!"1".equals(q.get("TaskType"))) {
                    busError(ex, 400, "103", "sendTask takes a request task (TaskType 1), got " + q.get("TaskType"));
                } else if (!nodes.containsKey(q.get("ReceiverID"))) {
                    busError(ex, 404, "101", "no node " + q.get("ReceiverID") + " on the bus");
                } else {
                    String id = "T" + taskSeq.incrementAndGet();
                    count("pci");
                    answers.put(id, answer(q.get("ReceiverID"), body));
                    StandIns.send(ex, 200, "text/plain", id);
                }
            } else if ("receiveTask".equals(op)) {
                String answer = q.get("SrcTaskID") == null ? null : answers.remove(q.get("SrcTaskID"));
                if (!"2".equals(q.get("TaskType"))) {
                    busError(ex, 400, "103", "receiveTask takes a response task (TaskType 2), got " + q.get("TaskType"));
                } else if (answer == null) {
                    busError(ex, 404, "102", "no task " + q.get("SrcTaskID"));
                } else {
                    StandIns.send(ex, 200, "text/xml", answer);
                }
            } else {
                StandIns.send(ex, 404, "text/plain", "no operation " + op);
            }
        }
    }

    private final class Node implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String body = StandIns.body(ex);
            String service = null;
            try {
                service = DocumentHelper.parseText(body).getRootElement().elementTextTrim("ServiceID");
            } catch (DocumentException e) {
                // answered as a failure below
            }
            count("node");
            StandIns.send(ex, 200, "text/xml", answer(service, body));
        }
    }

    /** The node's answer to one RBSP message. */
    String answer(String nodeId, String message) {
        Element method;
        try {
            method = DocumentHelper.parseText(message).getRootElement().element("Method");
        } catch (DocumentException e) {
            return failure("100", "报文不是有效的XML: " + e.getMessage());
        }
        if (method == null || !"Query".equals(method.elementTextTrim("Name"))) {
            return failure("105", "不支持的方法");
        }
        JSONObject objects = nodeId == null ? null : nodes.get(nodeId);
        if (objects == null) {
            return failure("101", "服务[" + nodeId + "]不存在");
        }
        Element endUser = method.element("EndUser");
        if (endUser == null || isBlank(endUser.elementTextTrim("UserIDCard"))) {
            return result("030", null, null);
        }
        Map<String, Element> items = new HashMap<String, Element>();
        for (Object o : method.element("Items").elements("Item")) {
            Element item = (Element) o;
            items.put(item.elementTextTrim("Name"), item.element("Value"));
        }
        JSONObject object = objects.getJSONObject(data(items.get("DataObjectCode")));
        if (object == null) {
            return result("010", null, null);
        }
        List<String> columns = object.getJSONArray("columns").toJavaList(String.class);
        List<String> wanted = new ArrayList<String>();
        Element required = items.get("RequiredItems");
        if (required != null && required.element("Row") != null) {
            for (Object o : required.element("Row").elements("Data")) {
                String name = ((Element) o).getTextTrim().toUpperCase();
                if (!columns.contains(name)) {
                    return result("011", null, null);
                }
                wanted.add(name);
            }
        }
        if (wanted.isEmpty()) {
            wanted.addAll(columns);
        }
        List<List<String>> found = new ArrayList<List<String>>();
        try {
            SqlWhere where = SqlWhere.parse(data(items.get("Condition")));
            JSONArray rows = object.getJSONArray("rows");
            for (int i = 0; i < rows.size(); i++) {
                List<String> values = rows.getJSONArray(i).toJavaList(String.class);
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int c = 0; c < columns.size(); c++) {
                    row.put(columns.get(c), values.get(c));
                }
                if (where.matches(row)) {
                    List<String> out = new ArrayList<String>();
                    for (String w : wanted) {
                        out.add(row.get(w));
                    }
                    found.add(out);
                }
            }
        } catch (IllegalArgumentException e) {
            return result("020", null, null);
        }
        return result("000", wanted, found);
    }

    /** The Data text of an RBSP item value (null for none). */
    public static String data(Element value) {
        return value == null ? null : value.elementTextTrim("Data");
    }

    /** An empty RBSPMessage (version 02, stamped now). */
    public static Document message() {
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("RBSPMessage");
        root.addElement("Version").setText("02");
        root.addElement("TimeStamp").setText(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        return doc;
    }

    private String result(String code, List<String> columns, List<List<String>> rows) {
        Document doc = message();
        Element method = doc.getRootElement().addElement("Method");
        method.addElement("Name").setText("Query");
        Element value = method.addElement("Items").addElement("Item");
        value.addElement("Name").setText("Result");
        value = value.addElement("Value").addAttribute("Type", "arrayOf_arrayOf_string");
        Element status = value.addElement("Row");
        status.addElement("Data").setText(code);
        status.addElement("Data").setText("000".equals(code) ? "查询成功" : "查询失败");
        if (columns != null) {
            Element head = value.addElement("Row");
            for (String c : columns) {
                head.addElement("Data").setText(c);
            }
            for (List<String> r : rows) {
                Element row = value.addElement("Row");
                for (String v : r) {
                    row.addElement("Data").setText(v == null ? "" : v);
                }
            }
        }
        return doc.asXML();
    }

    private String failure(String code, String comment) {
        Document doc = message();
        Element f = doc.getRootElement().addElement("Method").addElement("Failure");
        f.addElement("Code").setText(code);
        f.addElement("Comment").setText(comment);
        return doc.asXML();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) {
                    q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void busError(HttpExchange ex, int status, String code, String message) throws IOException {
        ex.getResponseHeaders().set("X-PCI-ErrorCode", code);
        StandIns.send(ex, status, "text/plain", message);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
