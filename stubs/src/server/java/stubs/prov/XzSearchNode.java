/*
 * Stand-in for the Tibet (西藏) DragonSoft RBSP node's full-text search method SearchForMultiScope,
 * which business.xz.DragonSoftXZ calls through the RBSP client library
 * (com.dragonsoft.node.adapter.comm, wire format in RbspCall) at http://<ds.url>/node. The Query
 * method of an RBSP node is standin.DragonRbspServer; this node only searches. Answers from the
 * scopes of the data set stubs/data/prov/prov.json (xz.scopes).
 */
package stubs.prov;

import static standin.DragonRbspServer.data;
import static standin.DragonRbspServer.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * POST /node with an RBSPMessage whose Method/Name is SearchForMultiScope and items IsSynonym, DataScope, IsContinue,
 * SearchID, StartRow (1-based), RowsNum, Condition (words separated by spaces), RequiredItems (arrayOf_string). Answer:
 * {@code <RBSPMessage><Method><Name/><Items><Item><Name>Result</Name><Value Type="string"><Data>} holding the text of
 * {@code <SearchResult><ReturnCode/><ReturnNum/><SearchID/><Results><ResultScopes><Rows>}: a first Row describing the scope
 * (code, name, hits), then one Row per record of the page: Data scope, key, score, and
 * {@code <ContentItems><Item colName="…">value</Item>…</ContentItems>} with the required items. A record is a hit when
 * every word is part of one of its values. Return codes: 000 ok, 010 unknown scope, 011 unknown required item, 020 empty
 * condition, 030 end user without ID card number. A message that is not XML or not a search, or without a ServiceID,
 * is answered with {@code <Method><Failure><Code/><Comment/>} (100, 105, 101).
 */
final class XzSearchNode {

    private final JSONObject scopes;

    XzSearchNode(JSONObject scopes) {
        this.scopes = scopes;
    }

    void register(HttpServer server) {
        server.createContext("/node", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        StandIns.send(ex, 200, "text/xml", answer(StandIns.body(ex)));
    }

    String answer(String message) {
        Element root;
        try {
            root = DocumentHelper.parseText(message).getRootElement();
        } catch (DocumentException e) {
            return failure("100", "报文不是有效的XML");
        }
        Element method = root.element("Method");
        if (method == null || !"SearchForMultiScope".equals(method.elementTextTrim("Name"))) {
            return failure("105", "不支持的方法");
        }
        if (ProvStandIns.blank(root.elementTextTrim("ServiceID"))) {
            return failure("101", "服务标识为空");
        }
        Map<String, Element> items = new HashMap<String, Element>();
        for (Object o : method.element("Items").elements("Item")) {
            items.put(((Element) o).elementTextTrim("Name"), ((Element) o).element("Value"));
        }
        Element endUser = method.element("EndUser");
        String scopeCode = data(items.get("DataScope"));
        JSONObject scope = scopes.getJSONObject(scopeCode);
        String condition = data(items.get("Condition"));
        if (endUser == null || ProvStandIns.blank(endUser.elementTextTrim("UserIDCard"))) {
            return result("030", null);
        }
        if (scope == null) {
            return result("010", null);
        }
        if (ProvStandIns.blank(condition)) {
            return result("020", null);
        }
        List<String> wanted = new ArrayList<String>();
        Element required = items.get("RequiredItems");
        if (required != null && required.element("Row") != null) {
            for (Object o : required.element("Row").elements("Data")) {
                wanted.add(((Element) o).getTextTrim().toUpperCase());
            }
        }
        JSONObject first = scope.getJSONArray("rows").getJSONObject(0);
        for (String w : wanted) {
            if (!first.containsKey(w)) {
                return result("011", null);
            }
        }
        if (wanted.isEmpty()) {
            wanted.addAll(first.keySet());
        }
        List<JSONObject> hits = SoapServices.search(scope.getJSONArray("rows"), condition.trim().split("\\s+"));
        int start = Math.max(1, Integer.parseInt(data(items.get("StartRow"))));
        int size = Math.max(1, Integer.parseInt(data(items.get("RowsNum"))));

        Element rows = DocumentHelper.createElement("Rows");
        Element head = rows.addElement("Row");
        head.addElement("Data").setText(scopeCode);
        head.addElement("Data").setText(scope.getString("name"));
        head.addElement("Data").setText(String.valueOf(hits.size()));
        head.addElement("Data");
        for (JSONObject hit : hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + size, hits.size()))) {
            Element row = rows.addElement("Row");
            row.addElement("Data").setText(scopeCode);
            row.addElement("Data").setText(hit.getString(scope.getString("key")));
            row.addElement("Data").setText("100");
            Element content = row.addElement("Data").addElement("ContentItems");
            for (String w : wanted) {
                content.addElement("Item").addAttribute("colName", w).setText(hit.getString(w));
            }
        }
        Element r = DocumentHelper.createElement("SearchResult");
        r.addElement("ReturnCode").setText("000");
        r.addElement("ReturnNum").setText(String.valueOf(hits.size()));
        r.addElement("SearchID").setText(String.valueOf(data(items.get("SearchID"))));
        r.addElement("Results").addElement("ResultScopes").add(rows);
        return result("000", r);
    }

    private static String result(String code, Element searchResult) {
        if (searchResult == null) {
            searchResult = DocumentHelper.createElement("SearchResult");
            searchResult.addElement("ReturnCode").setText(code);
            searchResult.addElement("ReturnNum").setText("0");
        }
        Document doc = message();
        Element method = doc.getRootElement().addElement("Method");
        method.addElement("Name").setText("SearchForMultiScope");
        Element item = method.addElement("Items").addElement("Item");
        item.addElement("Name").setText("Result");
        item.addElement("Value").addAttribute("Type", "string").addElement("Data").setText(searchResult.asXML());
        return doc.asXML();
    }

    private static String failure(String code, String comment) {
        Document doc = message();
        Element f = doc.getRootElement().addElement("Method").addElement("Failure");
        f.addElement("Code").setText(code);
        f.addElement("Comment").setText(comment);
        return doc.asXML();
    }
}
