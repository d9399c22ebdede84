/*
 * Fetches a URL with an HTTP GET and returns the reply text once it parses as a JSON object.
 * executeHttpRequest builds a fresh client with the configured timeout and sends the request
 * through ServiceUtil helpers. It then shuts down the client's connections and hands the body to
 * analyzeResultJson.
 */
package com.ralvalor.drs.business.qd.dataws.news;

import com.ralvalor.drs.business.qd.util.ServiceUtil;
import com.ralvalor.drs.workflow.WorkSheet;

import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNewsClient {
    private static final Logger log = LoggerFactory.getLogger(GetNewsClient.class);

    /** wsdl 服务地址*/
    private String wsdlAddress = "";
    /** 超时设置*/
    private int timeOut = 0;
    private String jkid = "";

    /**
     * wsdlAddress is the full request URL, query string included, and timeOut is passed on to
     * ServiceUtil.packParams.
     */
    public GetNewsClient(String wsdlAddress, int timeOut, String jkid) {
        this.wsdlAddress = wsdlAddress;
        this.timeOut = timeOut;
        this.jkid = jkid;
    }

    /**
     * 功能描述:执行http请求
     * @param sheet
     * @throws Exception
     * @return:java.lang.String
     */
    public String executeHttpRequest(WorkSheet sheet) throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = ServiceUtil.packParams(this.timeOut);
        log.debug("lihua by 准备发送 get请求...");
        HttpGet get = ServiceUtil.packGetJson(wsdlAddress, params);
        String retStr;
        try {
            retStr = ServiceUtil.executeGetJson(client, get);
        } finally {
            // The shutdown runs in finally, so this client's connections are released even when
            // the request throws.
            client.getConnectionManager().shutdown();
        }
        log.debug("lihua by get请求返回: " + retStr);
        get = null;
        client = null;
        return analyzeResultJson(retStr);
    }

    /**
    * 功能描述: <p>解析json格式的结果</p>
    * @param retStr
    * @return:java.lang.String
    */
    private static String analyzeResultJson(String retStr) {
        // The parse only checks the reply; the original text is returned, not the parsed object.
        JSONObject jsonObjectResult = JSONObject.fromObject(retStr);

        if (jsonObjectResult == null) {
            return "接口返回JSON错误";
        }
        return retStr;
    }

}
