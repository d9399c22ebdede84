/*
 * Helpers for calling SOAP web services over HTTP. getNamespace fetches a service's WSDL and reads
 * its targetNamespace, and getNamespacePrefix cuts a short prefix from it; packParams, packPost
 * and execute build and send a UTF-8 POST with given timeouts and read the whole reply as text.
 * getNamespace reports each failure by logging and returning null instead of throwing.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebService工具类
 */
public class ServiceUtil {

    private static final Logger log = LoggerFactory.getLogger(ServiceUtil.class);

    /**
     * 获取web serive的wsdl文件中定义的名字空间
     * @param wsAddress
     * @return
     */
    public static String getNamespace(String wsAddress) {
        log.debug("进入 getNamespace()...");
        log.info("wsAddress=" + wsAddress);
        if (HelpFunction.isEmpty(wsAddress)) {
            log.error("Web服务地址无效");
            return null;
        }
        String ns = null;

        String webService = wsAddress.trim();
        // Addresses shorter than five characters are refused before the suffix check, which reads
        // the last five characters.
        if (webService.length() < 5) {
            log.error("Web服务地址无效");
            return null;
        }

        if (!"?wsdl".equalsIgnoreCase(webService.substring(webService.length() - 5))) {
            webService = webService + "?wsdl";
        }

        URI uri = null;
        URL url = null;
        try {
            uri = new URI(webService);
            url = uri.toURL();
        }catch (MalformedURLException e){
            log.error("错误的 URL地址", e);
            return null;
        }catch (URISyntaxException e){
            log.error("解析为URI时异常", e);
            return null;
        }
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            log.error("打开远程地址时异常", e);
            return null;
        }
        try {
            httpConn.connect();
        } catch (IOException e) {
            log.error("连接远程地址时异常", e);
            return null;
        }
        int code = 0;
        try {
            code = httpConn.getResponseCode();
        } catch (IOException e) {
            log.error("获取响应时异常", e);
            return null;
        }
        log.debug("code=" + code);
        // Only status 200 continues; redirects and errors give null.
        if (code != HttpURLConnection.HTTP_OK) {
            log.warn("返回了错误的状态码：" + code);
            return null;
        }

        InputStream is = null;
        try {
            is = httpConn.getInputStream();
        } catch (IOException e) {
            log.error("读取输出流时异常", e);
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int length = 0;
        try {
            // Reads in 1 KB chunks until end of stream.
            while ((length = is.read(data)) != -1) {
                baos.write(data, 0, length);
            }
        } catch (IOException e) {
            log.error("读取wsdl内容时异常", e);
            httpConn.disconnect();
            return null;
        } finally {
            try { is.close(); } catch (IOException e) {}
        }

        byte[] allData = baos.toByteArray();
        // The bytes are decoded with the platform default charset, not one taken from the
        // response.
        String xml = new String(allData);
        Document doc = XmlHelper.getDoc(xml);
        Element root = doc.getRootElement();
        // Null when the WSDL root carries no targetNamespace attribute.
        ns = root.attributeValue("targetNamespace");

        if (is != null) {
            try { is.close(); } catch (Exception e) {}
            is = null;
        }
        try { baos.close(); } catch (IOException e) {}
        baos = null;
        return ns;
    }

    /**
     * 取名字空间中第7到第10位的字符作为前缀
     *@param namespace
     *@return
     */
    public static String getNamespacePrefix(String namespace) {
        if (!HelpFunction.isEmpty(namespace) && namespace.trim().length() >= 10) {// 如果不小于最小长度
            return namespace.substring(7, 10);
        }
        return null;
    }

    /**
     * 调用服务，获取结果
     * @param httpClient http客户端
     * @param post 调用信息体
     * @return String
     */
    public static String execute(HttpClient httpClient, HttpPost post) throws ClientProtocolException, IOException {
        String wsRet = null;
        // Any status is accepted here: the body of an error reply is returned the same way as a
        // success.
        HttpEntity entity = httpClient.execute(post).getEntity();
        InputStream is = entity.getContent();
        byte[] data = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int dataLength = 0;
        try {
            // Reads in 8 KB chunks; the finally closes the stream even if reading fails.
            while((dataLength=is.read(data))>-1)
            {
                baos.write(data, 0, dataLength);
            }
        } finally {
            is.close();
        }

        // Always decoded as UTF-8, whatever charset the reply declares.
        wsRet = new String(baos.toByteArray(),"UTF-8");
        baos.close();
        baos = null;
        return wsRet;
    }

    /**
     * 打包调用参数
     * @param timeOut 超时时间
     * @return HttpParams
     */
    public static HttpParams packParams(int timeOut){
        // timeOut is in seconds: 30 gives 30000 ms for both the connect timeout and the socket
        // read timeout. TCP_NODELAY sends small packets without waiting to batch them.
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,  HTTP.UTF_8);
        //设置ConnectionTimeout
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut * 1000);
        params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);
        //设置socketTimeout
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut * 1000);
        return params;
    }

    /**
     * 打包过请求实体信息
     * @param wsdlAddress 地址
     * @param request 请求体
     * @param params 参数
     * @return HttpPost
     */
    public static HttpPost packPost(String wsdlAddress, String request, HttpParams params) throws UnsupportedEncodingException {
        // The address is used as the POST target unchanged, and the body is sent as UTF-8 text/xml
        // with the given params attached to this request.
        HttpEntity entity = new StringEntity(request, HTTP.UTF_8);
        HttpPost post = new HttpPost(wsdlAddress);
        post.setHeader("Content-Type", "text/xml;charset=UTF-8");
        post.setParams(params);
        post.setEntity(entity);
        return post;
    }
}
