/*
 * Stand-in for the Jilin AR gateway that business.jl.JlArBusiness calls over HTTPS
 * (util.HttpClientNewUtil.httpsPostJson): an HTTPS server on 127.0.0.1 (MiscStandIns.AR_PORT) with
 * the key the caller gives (the tests make a self-signed one), answering from the records of
 * stubs/data/misc/misc.json (ar).
 */
package stubs.misc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.StandIns;

/**
 * POST /ar/query, JSON {userName, userCode, userDepart, staffCode, appCode, devId, devAddress, thirdBS, CONDITION, COLUMNS}.
 * Reply {resultCode, resultMsg, resultData}: 10000 with resultData an RBSPMessage whose
 * {@code Method/Items/Item/Value/Row} are a status Row (000 and the count), a Row of the column names, then one Row per
 * matching record; 10001 unknown thirdBS, 10002 no user id number, 10003 bad condition or unknown column.
 */
final class ArGateway {

    private ArGateway() {
    }

    static void start(int port, SSLContext ssl, JSONObject data) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ar/query", ex -> {
            JSONObject req = JSON.parseObject(StandIns.body(ex));
            JSONObject reply = new JSONObject(true);
            if (!data.getJSONArray("thirdBS").contains(req.getString("thirdBS"))) {
                reply.put("resultCode", "10001");
                reply.put("resultMsg", "第三方标识[" + req.getString("thirdBS") + "]未授权");
            } else if (req.getString("userCode") == null || req.getString("userCode").isEmpty()) {
                reply.put("resultCode", "10002");
                reply.put("resultMsg", "用户身份证号为空");
            } else {
                try {
                    reply.put("resultData", rows(data, req.getString("CONDITION"), req.getString("COLUMNS")));
                    reply.put("resultCode", "10000");
                    reply.put("resultMsg", "成功");
                } catch (IllegalArgumentException e) {
                    reply.put("resultCode", "10003");
                    reply.put("resultMsg", e.getMessage());
                }
            }
            StandIns.send(ex, 200, "application/json", reply.toJSONString());
        });
        server.start();
    }

    private static String rows(JSONObject data, String condition, String columns) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray("rows")) {
            if (MiscStandIns.matches((JSONObject) o, condition)) {
                found.add((JSONObject) o);
            }
        }
        StringBuilder b = new StringBuilder("<Row><Data>000</Data><Data>").append(found.size()).append("</Data></Row><Row>");
        String[] cols = columns.split(",");
        for (String c : cols) {
            if (!data.getJSONArray("rows").getJSONObject(0).containsKey(c)) {
                throw new IllegalArgumentException("字段[" + c + "]不存在");
            }
            b.append("<Data>").append(c).append("</Data>");
        }
        b.append("</Row>");
        for (JSONObject r : found) {
            b.append("<Row>");
            for (String c : cols) {
                b.append("<Data>").append(MiscStandIns.esc(r.getString(c))).append("</Data>");
            }
            b.append("</Row>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RBSPMessage><ServiceID>AR</ServiceID><Method><Name>Query</Name><Items><Item><Value>"
                + b + "</Value></Item></Items></Method></RBSPMessage>";
    }
}
