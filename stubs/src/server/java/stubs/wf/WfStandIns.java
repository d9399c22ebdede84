/*
 * Stand-in for the outside services of the program's own type-4 processing classes, on 127.0.0.1:18700 with
 * the data set stubs/data/wf/wf.json:
 * - /common: the generic HTTP JSON interface of workflow.business.CommonHttpInterFaceAdapter (query
 *   {beginNo, pageSize, conditions "f=v&f2=v2"} answered with the matching rows; writes {type A/U/D,
 *   condition, columnName, data} applied to its rows; replies {state, msg, data}).
 * - /pn: the PN system's SOAP broadcast service of business.pn.PushNewsOrNotice (answers "0" when the
 *   broadcast content has a title, else its error text).
 * - /tmri: the traffic "request service" of workflow.business.traffice6in1.TrafficControl6in1ReqServiceAdapter
 *   (form POST; params SM2-encrypted with this server's public key, whose private key is the data set's
 *   trafficPrivateKey (hex) and which sysConfig.xml's traffic_public_key ships; md5jyw the SM3 digest of
 *   jkxlh+jkid+fwsj+version+params cut to 32 hex digits; answers {code, message, data} with the first
 *   record of the jkid whose fields match every parameter).
 * Used by the tests (start() once per JVM) and by hand (main).
 */
package stubs.wf;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.StandIns;

public final class WfStandIns {

    public static final int PORT = 18700;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static WfStandIns self;

    private final List<String> columns = new ArrayList<String>();
    private final List<List<String>> rows = new ArrayList<List<String>>();
    private final JSONObject trafficData;
    private final List<Map<String, String>> broadcasts = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> trafficCalls = new ArrayList<Map<String, String>>();
    private final AsymmetricCipherKeyPair sm2;

    private WfStandIns(JSONObject data) {
        JSONObject common = data.getJSONObject("common");
        columns.addAll(common.getJSONArray("columns").toJavaList(String.class));
        for (Object r : common.getJSONArray("rows")) {
            rows.add(new ArrayList<String>(((JSONArray) r).toJavaList(String.class)));
        }
        trafficData = data.getJSONObject("trafficReq");
        X9ECParameters sm2p = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(sm2p.getCurve(), sm2p.getG(), sm2p.getN());
        BigInteger d = new BigInteger(data.getString("trafficPrivateKey"), 16);
        sm2 = new AsymmetricCipherKeyPair(new ECPublicKeyParameters(sm2p.getG().multiply(d).normalize(), domain),
                new ECPrivateKeyParameters(d, domain));
    }

    /** Starts the server on the first call; the running one. */
    public static synchronized WfStandIns start() throws IOException {
        if (self == null) {
            WfStandIns s = new WfStandIns(JSON.parseObject(StandIns.read(StandIns.dataFile("wf/wf.json"))));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/common", ex -> StandIns.send(ex, 200, "application/json", s.common(StandIns.body(ex))));
            // Replies with a bare text/plain body ("0", or "1:" and a message) and no SOAP
            // envelope, and reports bad input that way rather than as a SOAP fault. A SOAP
            // service, by the SOAP standard, answers with an envelope in text/xml (SOAP 1.1) or
            // application/soap+xml (SOAP 1.2).
            server.createContext("/pn", ex -> StandIns.send(ex, 200, "text/plain", s.broadcast(StandIns.body(ex))));
            server.createContext("/tmri", ex -> StandIns.send(ex, 200, "application/json", s.traffic(StandIns.form(StandIns.body(ex)))));
            server.start();
            self = s;
        }
        return self;
    }

    /** The public key of the traffic request service: the encoded point in upper-case hex. */
    public String trafficPublicKey() {
        return Hex.toHexString(((ECPublicKeyParameters) sm2.getPublic()).getQ().getEncoded(false)).toUpperCase();
    }

    /** The rows of the generic interface now, as "id:name:age" joined by " ". */
    public synchronized String commonRows() {
        StringBuilder b = new StringBuilder();
        for (List<String> r : rows) {
            b.append(String.join(":", r)).append(' ');
        }
        return b.toString().trim();
    }

    /** The PN broadcasts received so far (element → text). */
    public synchronized List<Map<String, String>> broadcasts() {
        return new ArrayList<Map<String, String>>(broadcasts);
    }

    /** The form fields of each traffic call so far, with "plain" = the decrypted params. */
    public synchronized List<Map<String, String>> trafficCalls() {
        return new ArrayList<Map<String, String>>(trafficCalls);
    }

    private synchronized String common(String body) {
        JSONObject req = JSON.parseObject(body);
        JSONObject res = new JSONObject(true);
        String type = req.getString("type");
        if (type == null) {
            Map<String, String> cond = pairs(req.getString("conditions"));
            for (String k : cond.keySet()) {
                if (!columns.contains(k)) {
                    return res.fluentPut("state", 0).fluentPut("msg", "不支持的条件[" + k + "]").toJSONString();
                }
            }
            List<List<String>> hits = select(cond);
            int size = req.getIntValue("pageSize") <= 0 ? 10 : req.getIntValue("pageSize");
            int from = Math.max(0, (Math.max(1, req.getIntValue("beginNo")) - 1) * size);
            JSONObject data = new JSONObject(true);
            data.put("columnName", columns);
            data.put("data", hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
            data.put("totalSize", hits.size());
            return res.fluentPut("state", 1).fluentPut("msg", "ok").fluentPut("data", data).toJSONString();
        }
        List<String> names = req.getJSONArray("columnName").toJavaList(String.class);
        List<List<String>> hits = "A".equals(type) ? null : select(pairs(req.getString("condition")));
        if (hits != null && hits.isEmpty()) {
            return res.fluentPut("state", 0).fluentPut("msg", "没有符合条件[" + req.getString("condition") + "]的记录").toJSONString();
        }
        if ("D".equals(type)) {
            rows.removeAll(hits);
        }
        for (Object d : req.getJSONArray("data")) {
            List<String> values = ((JSONArray) d).toJavaList(String.class);
            for (List<String> row : "A".equals(type) ? one(new ArrayList<String>(columns.size())) : "U".equals(type) ? hits
                    : new ArrayList<List<String>>()) {
                for (int i = 0; i < names.size(); i++) {
                    row.set(columns.indexOf(names.get(i)), values.get(i));
                }
            }
        }
        return res.fluentPut("state", 1).fluentPut("msg", "ok").toJSONString();
    }

    private List<List<String>> one(List<String> row) {
        for (int i = 0; i < columns.size(); i++) {
            row.add(null);
        }
        rows.add(row);
        List<List<String>> l = new ArrayList<List<String>>();
        l.add(row);
        return l;
    }

    private List<List<String>> select(Map<String, String> cond) {
        List<List<String>> hits = new ArrayList<List<String>>();
        for (List<String> r : rows) {
            boolean ok = true;
            for (Map.Entry<String, String> c : cond.entrySet()) {
                int i = columns.indexOf(c.getKey());
                ok &= i >= 0 && c.getValue().equals(r.get(i));
            }
            if (ok) {
                hits.add(r);
            }
        }
        return hits;
    }

    private synchronized String broadcast(String body) {
        try {
            Document doc = DocumentHelper.parseText(body);
            Element content = (Element) doc.selectSingleNode("//*[local-name()='broadcast']/content");
            Map<String, String> got = new LinkedHashMap<String, String>();
            for (Object e : content.elements()) {
                got.put(((Element) e).getName(), ((Element) e).getText());
            }
            if (got.get("title") == null || got.get("title").isEmpty()) {
                return "1:广播内容缺少标题";
            }
            broadcasts.add(got);
            return "0";
        } catch (Exception e) {
            return "1:请求格式错误";
        }
    }

    private synchronized String traffic(Map<String, String> form) {
        JSONObject res = new JSONObject(true);
        String plain;
        try {
            byte[] c = Hex.decode(form.get("params"));
            SM2Engine engine = new SM2Engine();
            engine.init(false, sm2.getPrivate());
            plain = new String(engine.processBlock(c, 0, c.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return res.fluentPut("code", 0).fluentPut("message", "参数解密失败").toJSONString();
        }
        form.put("plain", plain);
        trafficCalls.add(form);
        byte[] text = (form.get("jkxlh") + form.get("jkid") + form.get("fwsj") + form.get("version") + plain)
                .getBytes(StandardCharsets.UTF_8);
        SM3Digest d = new SM3Digest();
        d.update(text, 0, text.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        if (!Hex.toHexString(out).substring(0, 32).equals(form.get("md5jyw"))) {
            return res.fluentPut("code", 0).fluentPut("message", "校验值错误").toJSONString();
        }
        JSONArray records = trafficData.getJSONArray(form.get("jkid"));
        if (records == null) {
            return res.fluentPut("code", 0).fluentPut("message", "接口[" + form.get("jkid") + "]不存在").toJSONString();
        }
        JSONObject params = JSON.parseObject(plain);
        JSONObject hit = new JSONObject();
        for (Object r : records) {
            boolean ok = true;
            for (String k : params.keySet()) {
                ok &= params.getString(k).equals(((JSONObject) r).getString(k));
            }
            if (ok) {
                hit = (JSONObject) r;
                break;
            }
        }
        return res.fluentPut("code", 1).fluentPut("message", "成功").fluentPut("data", hit).toJSONString();
    }

    /** "f=v&f2=v2" as a map (empty for null or ""). */
    private static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s != null && !s.trim().isEmpty()) {
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("wf stand-ins at " + BASE + " (/common, /pn, /tmri); traffic public key " + self.trafficPublicKey());
    }
}
