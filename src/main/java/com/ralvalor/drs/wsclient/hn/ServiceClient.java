/*
 * Posts a raw SOAP XML body over HTTP with Apache HttpClient and returns the response body as
 * text, without going through any JAX-WS proxy.
 */
package com.ralvalor.drs.wsclient.hn;

import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceClient {
    private static final Logger log = LoggerFactory.getLogger(ServiceClient.class);

    /**
     * The wsdl argument is used as the POST target URL. Each call builds its own client and shuts
     * it down, so no connections are reused between calls.
     */
    public static String excute(String wsdl,String content) throws Exception {
        log.debug("com.ralvalor.drs.wsclient.hn.ServiceClient-->收到接口调用请求，开始请求接口");
        String response="";
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpost = new HttpPost(wsdl);
            httpost.setHeader("Content-Type","text/xml; charset=UTF-8");
            HttpEntity entity = new StringEntity(content,"utf-8");
            httpost.setEntity(entity);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body for statuses below 300 and throws
            // HttpResponseException for 300 or above; the catch below rewraps that exception.
            response = httpclient.execute(httpost, responseHandler);
            log.debug("com.ralvalor.drs.wsclient.hn.ServiceClient-->调用接口成功");
        } catch (Exception ex) {
            log.debug("com.ralvalor.drs.wsclient.hn.ServiceClient-->调用接口出错:"+ex.getMessage());
            // The new exception keeps only the message text, not the original exception object or
            // its type.
            throw new Exception("调用接口出错:" +ex.getMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }
}
