/*
 * Stand-in for the Dragon (巨龙) HTTP+JSON resource service that DRS reaches for outside data
 * objects of type 7 (workflow.business.dragon.DragonHttpJsonAdapter). It answers the
 * RequestParam body from its data set (stubs/data/dragon-httpjson.json).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code POST /dragon/resource} with the headers timestamp, sender_id, service_id and
 * end_user.{name,id_card,department,certificate,device_id} (URL-encoded UTF-8) and the body
 * {@code {"From","To","MessageSequence","RequestParam":{"Condition","ResourceInfos":[{"ResourceName",
 * "DataItems":[{"Name","Fmt"}]}],"OtherCondition":{"MaxReturnNum",…}}}}.
 * <p>Answer (HTTP 200): {@code {"MessageStatus","MessageSequence","Remark","ResponseParam":
 * {"ResourceInfos":[{"ResourceName","DataItems":[{"Name","Fmt"}],"DataInfo":[[v,…],…]}]}}}, one
 * DataInfo row per matching record (at most MaxReturnNum), values in the order of the requested
 * DataItems, which are echoed as sent. MessageStatus 0200 = ok; 0400 bad request (body, unknown
 * data item, bad condition), 0401 sender or end user missing, 0403 service_id and To differ,
 * 0404 unknown service or resource.</p>
 */
public final class DragonHttpJsonServer {

    /** service id → resource name → {items, rows} */
    private final JSONObject services;
    private HttpServer server;

    DragonHttpJsonServer(File data) throws IOException {
        services = JSON.parseObject(StandIns.read(data)).getJSONObject("services");
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dragon/resource", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = StandIns.body(ex);
                JSONObject reply = answer(header(ex, "sender_id"), header(ex, "service_id"),
                        header(ex, "end_user.id_card"), body);
                StandIns.send(ex, 200, "application/json", reply.toJSONString());
            }
        });
        server.setExecutor(null);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    JSONObject answer(String sender, String serviceId, String idCard, String body) {
        JSONObject req;
        try {
            req = JSON.parseObject(body);
        } catch (RuntimeException e) {
            return status("0400", "请求报文不是有效的JSON", null, null);
        }
        String seq = req == null ? null : req.getString("MessageSequence");
        if (req == null || req.getJSONObject("RequestParam") == null) {
            return status("0400", "缺少RequestParam", seq, null);
        }
        if (isBlank(sender) || isBlank(idCard)) {
            return status("0401", "发送方或终端用户身份证号为空", seq, null);
        }
        if (serviceId == null || !serviceId.equals(decode(req.getString("To")))) {
            return status("0403", "请求头service_id与报文To不一致", seq, null);
        }
        JSONObject service = services.getJSONObject(serviceId);
        if (service == null) {
            return status("0404", "服务[" + serviceId + "]不存在", seq, null);
        }
        JSONObject param = req.getJSONObject("RequestParam");
        JSONArray infos = param.getJSONArray("ResourceInfos");
        if (infos == null || infos.isEmpty()) {
            return status("0400", "缺少ResourceInfos", seq, null);
        }
        JSONObject info = infos.getJSONObject(0);
        JSONObject resource = service.getJSONObject("resources").getJSONObject(info.getString("ResourceName"));
        if (resource == null) {
            return status("0404", "资源[" + info.getString("ResourceName") + "]不存在", seq, null);
        }
        List<String> items = resource.getJSONArray("items").toJavaList(String.class);
        JSONArray wanted = info.getJSONArray("DataItems");
        for (int i = 0; i < wanted.size(); i++) {
            if (!items.contains(wanted.getJSONObject(i).getString("Name").toUpperCase())) {
                return status("0400", "数据项[" + wanted.getJSONObject(i).getString("Name") + "]不存在", seq, null);
            }
        }
        int max = Integer.MAX_VALUE;
        JSONObject other = param.getJSONObject("OtherCondition");
        if (other != null && !isBlank(other.getString("MaxReturnNum"))) {
            max = Integer.parseInt(other.getString("MaxReturnNum").trim());
        }
        JSONArray dataInfo = new JSONArray();
        try {
            SqlWhere where = SqlWhere.parse(param.getString("Condition"));
            JSONArray rows = resource.getJSONArray("rows");
            for (int r = 0; r < rows.size() && dataInfo.size() < max; r++) {
                Map<String, String> row = new HashMap<String, String>();
                for (int c = 0; c < items.size(); c++) {
                    row.put(items.get(c), rows.getJSONArray(r).getString(c));
                }
                if (where.matches(row)) {
                    List<String> out = new ArrayList<String>();
                    for (int i = 0; i < wanted.size(); i++) {
                        out.add(row.get(wanted.getJSONObject(i).getString("Name").toUpperCase()));
                    }
                    dataInfo.add(out);
                }
            }
        } catch (IllegalArgumentException e) {
            return status("0400", "查询条件错误: " + e.getMessage(), seq, null);
        }
        JSONObject result = new JSONObject(true);
        result.put("ResourceName", info.getString("ResourceName"));
        result.put("DataItems", wanted);
        result.put("DataInfo", dataInfo);
        return status("0200", "查询成功，返回" + dataInfo.size() + "条", seq, result);
    }

    private static JSONObject status(String code, String remark, String seq, JSONObject resource) {
        JSONObject o = new JSONObject(true);
        o.put("MessageStatus", code);
        o.put("MessageSequence", seq);
        o.put("Remark", remark);
        if (resource != null) {
            JSONArray infos = new JSONArray();
            infos.add(resource);
            JSONObject rp = new JSONObject(true);
            rp.put("ResourceInfos", infos);
            o.put("ResponseParam", rp);
        }
        return o;
    }

    private static String header(HttpExchange ex, String name) {
        return decode(ex.getRequestHeaders().getFirst(name));
    }

    private static String decode(String v) {
        try {
            return v == null ? null : URLDecoder.decode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return v;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
