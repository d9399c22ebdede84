/*
 * Stand-in for the Hangtian Jinsui (航天金穗) population query web service (IGmjbxxCxService) that
 * business.htjs.HtjsRkxx calls through the vendor JAX-WS client
 * com.htjs.external.service; published as a JAX-WS endpoint (ProvStandIns.HTJS_URL) whose WSDL the
 * client reads. Answers from the data set stubs/data/prov/prov.json (htjs).
 */
package stubs.prov;

import javax.jws.WebService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * cxGmjbxx: tag 0 with error_msg for an unknown user or password, an empty police authority or ID number; else tag 1
 * with jbxx_data holding the person of that number registered under that authority (empty when there is none).
 */
@WebService(serviceName = "IGmjbxxCxService", portName = "IGmjbxxCxServiceHttpPort", targetNamespace = HtjsPersonPort.NS,
        endpointInterface = "stubs.prov.HtjsPersonPort")
public class HtjsPersonService implements HtjsPersonPort {

    private final JSONObject data;

    HtjsPersonService(JSONObject data) {
        this.data = data;
    }

    @Override
    public String cxGmjbxx(String ssgajg, String gmsfhm, String userName, String password) {
        JSONObject reply = new JSONObject(true);
        String pwd = data.getJSONObject("users").getString(String.valueOf(userName));
        String error = pwd == null || !pwd.equals(password) ? "用户名或密码错误"
                : ProvStandIns.blank(ssgajg) ? "所属公安机关为空" : ProvStandIns.blank(gmsfhm) ? "公民身份号码为空" : "";
        JSONArray found = new JSONArray();
        if (error.isEmpty()) {
            for (Object o : data.getJSONArray("persons")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("GMSFHM").equals(gmsfhm.trim()) && p.getString("SSGAJG").equals(ssgajg.trim())) {
                    found.add(p);
                }
            }
        }
        reply.put("tag", error.isEmpty() ? 1 : 0);
        reply.put("error_msg", error);
        reply.put("jbxx_data", found);
        return reply.toJSONString();
    }
}
