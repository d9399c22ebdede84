/*
 * Stand-in for the Hunan police OA web services of one unit (湖南公安 OA: 会议, 流程, 通知通告, 流转状态, 流程加锁,
 * 请示汇报, 安委办, 财务, 指令分解, 文件) that the handlers business.hn.oa.* reach through
 * wsclient.hn.oa.OAClient. It answers from the unit's part of stubs/data/hn2/oa.json and keeps what is written.
 */
package stubs.hn2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
 * SOAP 1.1 at /services/{Service}; GET ?wsdl gives a WSDL whose targetNamespace is {@value #NS}. The request body
 * is {@code <ser:{op}>} with parameters in0..inN; the reply {@code <{op}Response><out>} holds the result text (an XML
 * document, "true"/"false", a file name or content); an unknown record is a SOAP Fault. Services and operations:
 * <ul>
 * <li>MtgService findAll(pid) → {@code <root><mtg>…}, the user's meetings; editMtg(hyid, pid) → {@code <mtg>} with its
 * yiti.</li>
 * <li>InformService findAll(pid) → {@code <root><inform>…}; editInform(tzid, pid) → {@code <inform>} with its fujian.</li>
 * <li>FlowService selectFLow(unitid, pid) → {@code <root><flowtype><flowtypename/><flow>…}, the flows open to the unit;
 * daiBan(pid, page, size) → {@code <root><process>…}, the user's to-do processes, that page.</li>
 * <li>StateService firstState(flowid), getNextStates(processid), getNextStatesByFlowid(flowid, stateid) →
 * {@code <state><stateid/><statename/><formrights>…}.</li>
 * <li>ProcessService lockProcess(processid, pid) → "true" when the process is free or locked by the user (it is then
 * locked by the user), else "false".</li>
 * <li>QshbService, AwService, CwService, ZlcdService (document tag qshb, aw, cw, zlcd): banli(processid, id, pid) →
 * {@code <root><state>…<formrights><fieldcode/></formrights></state><isLaster><islaster/></isLaster><tag>…</tag></root>}
 * (the document as {@code <assignwork>} for aw and cw);
 * newNext(flowid, xml), save/saveQshb(flowid, xml) start a document of a known flow, next(id, xml) and
 * update/updateQshb(id, xml) change one (fields, yijian appended, process/stateid moves it); xml is the escaped
 * document {@code <tag>…</tag>}; "true" when stored, "false" when the flow or document is unknown or the document's
 * root is not the service's tag.</li>
 * <li>FileService uploadFile(base64, type, name, unitid) → the stored name type/unitid_n_name ("err:…" for empty
 * content); downloadFile(type, name) → the content, "*" when there is none.</li>
 * </ul>
 */
public final class OaServer {

    static final String NS = "http://service.oa.hn.com";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final JSONObject unit;
    private HttpServer server;

    OaServer(JSONObject unit) {
        this.unit = unit;
    }

    OaServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/", new Soap());
        server.start();
        return this;
    }

    /** The documents of a kind (qshb, aw, cw, zlcd) as they stand now. */
    public synchronized JSONArray docs(String tag) {
        return unit.getJSONObject("docs").getJSONArray(tag);
    }

    /** A process by its id, or null. */
    public synchronized JSONObject process(String processId) {
        return find(unit.getJSONArray("process"), "processid", processId);
    }

    private final class Soap implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String service = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(ex.getRequestMethod())) {
                Hn2StandIns.send(ex, 200, "text/xml", wsdl(service, ex.getLocalAddress().getPort()), StandardCharsets.UTF_8);
                return;
            }
            String op;
            List<String> in = new ArrayList<String>();
            try {
                Document req = DocumentHelper.parseText(Hn2StandIns.body(ex, StandardCharsets.UTF_8));
                Element call = (Element) req.getRootElement().element("Body").elements().get(0);
                op = call.getName();
                for (int i = 0; call.element("in" + i) != null; i++) {
                    in.add(call.element("in" + i).getText());
                }
            } catch (DocumentException e) {
                reply(ex, null, "unreadable SOAP request: " + e.getMessage());
                return;
            }
            try {
                String out;
                synchronized (OaServer.this) {
                    out = answer(service, op, in);
                }
                reply(ex, op, out);
            } catch (IllegalArgumentException e) {
                reply(ex, null, e.getMessage());
            }
        }
    }

    private static String wsdl(String service, int port) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" targetNamespace=\"" + NS + "\"><wsdl:service name=\""
                + service + "\"><wsdl:port name=\"" + service + "HttpPort\"><soap:address location=\"http://127.0.0.1:" + port
                + "/services/" + service + "\"/></wsdl:port></wsdl:service></wsdl:definitions>";
    }

    /** A reply {@code <op>Response/out} holding out, or a fault (op null) with out as its text. */
    private static void reply(HttpExchange ex, String op, String out) throws IOException {
        Document d = DocumentHelper.createDocument();
        Element body = d.addElement("soap:Envelope", SOAP_NS).addElement("soap:Body", SOAP_NS);
        if (op == null) {
            Element f = body.addElement("soap:Fault", SOAP_NS);
            f.addElement("faultcode").setText("soap:Server");
            f.addElement("faultstring").setText(out);
        } else {
            body.addElement("ns1:" + op + "Response", NS).addElement("ns1:out", NS).setText(out);
        }
        Hn2StandIns.send(ex, op == null ? 500 : 200, "text/xml", d.asXML(), StandardCharsets.UTF_8);
    }

    private String answer(String service, String op, List<String> in) {
        String a0 = in.size() > 0 ? in.get(0) : "";
        String a1 = in.size() > 1 ? in.get(1) : "";
        if ("MtgService".equals(service) || "InformService".equals(service)) {
            boolean mtg = "MtgService".equals(service);
            String tag = mtg ? "mtg" : "inform";
            String sub = mtg ? "yiti" : "fujian";
            JSONArray all = unit.getJSONArray(tag);
            if ("findAll".equals(op)) {
                Element root = DocumentHelper.createElement("root");
                for (Object o : all) {
                    if (Hn2StandIns.listed(((JSONObject) o).getString("users"), a0)) {
                        add(root, tag, (JSONObject) o, "users", sub);
                    }
                }
                return root.asXML();
            }
            if (("editMtg".equals(op) && mtg) || ("editInform".equals(op) && !mtg)) {
                JSONObject rec = find(all, mtg ? "hyid" : "tzid", a0);
                if (rec == null || !Hn2StandIns.listed(rec.getString("users"), a1)) {
                    throw new IllegalArgumentException((mtg ? "会议[" : "通知[") + a0 + "]不存在或用户[" + a1 + "]无权查看");
                }
                return add(DocumentHelper.createElement("x"), tag, rec, "users").asXML();
            }
        } else if ("FlowService".equals(service)) {
            if ("selectFLow".equals(op)) {
                Element root = DocumentHelper.createElement("root");
                for (Object o : unit.getJSONArray("flowtype")) {
                    JSONObject ft = (JSONObject) o;
                    Element e = DocumentHelper.createElement("flowtype");
                    e.addElement("flowtypename").setText(ft.getString("flowtypename"));
                    for (Object f : ft.getJSONArray("flow")) {
                        if (Hn2StandIns.listed(((JSONObject) f).getString("units"), a0)) {
                            add(e, "flow", (JSONObject) f, "units");
                        }
                    }
                    if (e.elements("flow").size() > 0) {
                        root.add(e);
                    }
                }
                return root.asXML();
            }
            if ("daiBan".equals(op)) {
                int page = Integer.parseInt(a1);
                int size = Integer.parseInt(in.get(2));
                Element root = DocumentHelper.createElement("root");
                int n = 0;
                for (Object o : unit.getJSONArray("process")) {
                    JSONObject p = (JSONObject) o;
                    if (a0.equals(p.getString("todo")) && n++ >= (page - 1) * size && root.elements().size() < size) {
                        add(root, "process", p, "todo", "lockedby");
                    }
                }
                return root.asXML();
            }
        } else if ("StateService".equals(service)) {
            JSONObject state;
            if ("firstState".equals(op)) {
                state = states(a0).isEmpty() ? null : states(a0).get(0);
            } else if ("getNextStates".equals(op)) {
                JSONObject p = process(a0);
                state = p == null ? null : next(p.getString("flowid"), p.getString("stateid"));
            } else if ("getNextStatesByFlowid".equals(op)) {
                state = next(a0, a1);
            } else {
                throw new IllegalArgumentException("no operation " + op + " in " + service);
            }
            if (state == null) {
                throw new IllegalArgumentException("没有可流转的节点: " + in);
            }
            return add(DocumentHelper.createElement("x"), "state", state).asXML();
        } else if ("ProcessService".equals(service) && "lockProcess".equals(op)) {
            JSONObject p = process(a0);
            if (p == null || !(p.getString("lockedby") == null || p.getString("lockedby").isEmpty() || a1.equals(p.getString("lockedby")))) {
                return "false";
            }
            p.put("lockedby", a1);
            return "true";
        } else if ("FileService".equals(service)) {
            JSONObject files = unit.getJSONObject("files");
            if ("uploadFile".equals(op)) {
                if (a0.trim().isEmpty()) {
                    return "err:文件内容为空";
                }
                String name = a1 + "/" + in.get(3) + "_" + (files.size() + 1) + "_" + in.get(2);
                files.put(name, a0);
                return name;
            }
            if ("downloadFile".equals(op)) {
                String content = a1.startsWith(a0 + "/") ? files.getString(a1) : null;
                return content == null ? "*" : content;
            }
        } else if (service.endsWith("Service")) {
            String tag = service.substring(0, service.length() - "Service".length()).toLowerCase();
            if (unit.getJSONObject("docs").containsKey(tag)) {
                return doc(tag, op, a0, a1, in);
            }
        }
        throw new IllegalArgumentException("no operation " + op + " in " + service);
    }

    /** The document services: banli, newNext, save(Qshb), next, update(Qshb). */
    private String doc(String tag, String op, String a0, String a1, List<String> in) {
        String idKey = "zlcd".equals(tag) ? "pdid" : tag + "id";
        JSONArray docs = docs(tag);
        if ("banli".equals(op)) {
            JSONObject doc = find(docs, idKey, a1);
            if (doc == null) {
                throw new IllegalArgumentException("文稿[" + a1 + "]不存在");
            }
            Element root = DocumentHelper.createElement("root");
            JSONObject p = process(a0);
            if (p != null && a1.equals(p.getString("docid"))) {
                JSONObject st = find(states(p.getString("flowid")), "stateid", p.getString("stateid"));
                Element s = root.addElement("state");
                s.addElement("stateid").setText(st.getString("stateid"));
                s.addElement("flowid").setText(st.getString("flowid"));
                s.addElement("statename").setText(st.getString("statename"));
                for (Object fr : st.getJSONArray("formrights")) {
                    s.addElement("formrights").addElement("fieldcode").setText(String.valueOf(fr));
                }
                root.addElement("isLaster").addElement("islaster").setText(next(st.getString("flowid"), st.getString("stateid")) == null ? "1" : "0");
            }
            // the anwei and finance services answer their document as <assignwork>
            add(root, "aw".equals(tag) || "cw".equals(tag) ? "assignwork" : tag, doc, "processid");
            return root.asXML();
        }
        Element x;
        try {
            x = DocumentHelper.parseText(a1).getRootElement();
        } catch (DocumentException e) {
            return "false";
        }
        if (!tag.equals(x.getName())) {
            return "false";
        }
        boolean create = "newNext".equals(op) || "save".equals(op) || "saveQshb".equals(op);
        if (!create && !"next".equals(op) && !"update".equals(op) && !"updateQshb".equals(op)) {
            throw new IllegalArgumentException("no operation " + op + " in " + tag);
        }
        JSONObject doc;
        if (create) {
            List<JSONObject> flow = states(a0);
            if (flow.isEmpty()) {
                return "false";
            }
            doc = new JSONObject(true);
            doc.put(idKey, tag.toUpperCase() + "-" + (docs.size() + 1));
            String pid = "P-" + tag + "-" + (docs.size() + 1);
            doc.put("processid", pid);
            JSONObject p = new JSONObject(true);
            p.put("processid", pid);
            p.put("flowid", a0);
            p.put("docid", doc.getString(idKey));
            p.put("stateid", flow.get(0).getString("stateid"));
            p.put("todo", x.elementText("userid"));
            unit.getJSONArray("process").add(p);
            docs.add(doc);
        } else {
            doc = find(docs, idKey, a0);
            if (doc == null) {
                return "false";
            }
        }
        for (Object o : x.elements()) {
            Element e = (Element) o;
            if ("yijian".equals(e.getName())) {
                JSONArray yj = doc.getJSONArray("yijian") == null ? new JSONArray() : doc.getJSONArray("yijian");
                JSONObject y = new JSONObject(true);
                for (Object c : e.elements()) {
                    y.put(((Element) c).getName(), ((Element) c).getText());
                }
                yj.add(y);
                doc.put("yijian", yj);
            } else if ("process".equals(e.getName())) {
                JSONObject p = process(doc.getString("processid"));
                p.put("stateid", e.elementText("stateid"));
                if (e.element("userids") != null) {
                    p.put("todo", e.elementText("userids"));
                }
            } else if (e.elements().isEmpty()) {
                doc.put(e.getName(), e.getText());
            }
        }
        return "true";
    }

    /** The states of a flow in their order. */
    private List<JSONObject> states(String flowId) {
        Map<Integer, JSONObject> m = new TreeMap<Integer, JSONObject>();
        for (Object o : unit.getJSONArray("state")) {
            if (((JSONObject) o).getString("flowid").equals(flowId)) {
                m.put(((JSONObject) o).getInteger("order"), (JSONObject) o);
            }
        }
        return new ArrayList<JSONObject>(m.values());
    }

    /** The state after stateId in its flow, or null. */
    private JSONObject next(String flowId, String stateId) {
        List<JSONObject> s = states(flowId);
        for (int i = 0; i < s.size() - 1; i++) {
            if (s.get(i).getString("stateid").equals(stateId)) {
                return s.get(i + 1);
            }
        }
        return null;
    }

    private static JSONObject find(List<Object> list, String key, String value) {
        for (Object o : list) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject find(Iterable<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    /**
     * Adds {@code <name>} with one child per field of rec (an array gives one child per item, an object its fields),
     * leaving out the fields named in skip; returns the new element.
     */
    private static Element add(Element parent, String name, JSONObject rec, String... skip) {
        Element e = parent.addElement(name);
        outer:
        for (Map.Entry<String, Object> f : rec.entrySet()) {
            for (String s : skip) {
                if (s.equals(f.getKey())) {
                    continue outer;
                }
            }
            if (f.getValue() instanceof JSONArray) {
                for (Object item : (JSONArray) f.getValue()) {
                    if (item instanceof JSONObject) {
                        add(e, f.getKey(), (JSONObject) item);
                    } else {
                        e.addElement(f.getKey()).setText(String.valueOf(item));
                    }
                }
            } else if (f.getValue() instanceof JSONObject) {
                add(e, f.getKey(), (JSONObject) f.getValue());
            } else {
                e.addElement(f.getKey()).setText(f.getValue() == null ? "" : String.valueOf(f.getValue()));
            }
        }
        return e;
    }
}
