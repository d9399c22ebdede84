/*
 * Static helpers for HTTP web-service calls and WSDL inspection, sharing only a logger. For a
 * call, packParams builds the timeouts, packPost or packGetJson attaches them and any body to a
 * request, and execute or executeGetJson runs it on a caller-supplied HttpClient. getNamespace
 * works apart from that chain over a plain HttpURLConnection, and its result can be handed to
 * getNamespacePrefix.
 */
package com.ralvalor.drs.business.qd.util;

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
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUtil {
    
    private static final Logger log = LoggerFactory.getLogger(ServiceUtil.class);

    /**
     * Fetches the WSDL and returns the root's targetNamespace attribute. An empty or invalid
     * address, an I/O error or a non-200 status gives null.
     */
    public static String getNamespace(String wsAddress) {
        log.debug("进入 getNamespace()...");
        log.info("wsAddress=" + wsAddress);
        if (HelpFunction.isEmpty(wsAddress)) {
            log.error("Web服务地址无效");
            return null;
        }
        //命名空间
        String ns = null;
        
        String webService = wsAddress.trim();
        // Needed because the suffix check below takes the last five characters.
        if (webService.length() < 5) {
            log.error("Web服务地址无效");
            return null;
        }

        //如果有结尾处没有呈现?wsdl字样，则补上
        if (!"?wsdl".equalsIgnoreCase(webService.substring(webService.length() - 5))) {
            webService = webService + "?wsdl";
        }

        URL url = null;
        try {
            // Parsing as a URI first turns illegal characters, such as an unescaped space, into
            // URISyntaxException before any connection opens.
            url = new URI(webService).toURL();
        } catch (MalformedURLException e) {
            log.error("错误的 URL地址", e);
            return null;
        } catch (URISyntaxException e) {
            log.error("解析为URI时异常", e);
            return null;
        }
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection)url.openConnection();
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
        int code;
        try {
            code = httpConn.getResponseCode();
        } catch (IOException e) {
            log.error("获取响应时异常", e);
            return null;
        }
        log.debug("code=" + code);
        if (code != 200) {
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
        // Reads 1024 bytes at a time until read returns -1, so the whole WSDL is held in memory
        // before it is parsed.
        byte[] data = new byte[1024];
        int length = 0;
        try {
            while ((length = is.read(data)) != -1) {
                baos.write(data, 0, length);
            }
        } catch (IOException e) {
            log.error("读取wsdl内容时异常", e);
            try {
                is.close();
            } catch (IOException ex) {
            }
            // On a read failure the stream and the connection are both released before returning
            // null.
            httpConn.disconnect();
            return null;
        }
        byte[] allData = baos.toByteArray();
        // Decoded with the platform default charset, not the encoding the document declares.
        String xml = new String(allData);
        Document doc = XmlHelper.getDoc(xml);
        // Only the root element is checked, which in a WSDL is definitions; a root without
        // targetNamespace leaves ns null.
        Element root = doc.getRootElement();
        //获取命名空间
        ns = root.attributeValue("targetNamespace");
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
            is = null;
        }
        try {
            baos.close();
        } catch (IOException e) {
        }
        baos = null;
        return ns;
    }
    
    public static String getNamespacePrefix(String namespace) {
        if (!HelpFunction.isEmpty(namespace) && namespace.trim().length() >= 10) {
            return namespace.substring(7, 10);
        } else {
            return null;
        }
    }
    
    /**
     * Reads the whole body and decodes it as UTF-8 whatever charset the response declares. The
     * status code is not checked, so error pages come back as text.
     */
    public static String execute(HttpClient httpClient, HttpPost post) throws ClientProtocolException, IOException {
        String wsRet = null;
        
        // The caller's HttpClient runs the request, so connection handling and timeouts come from
        // that client and the post's params.
        HttpResponse response = httpClient.execute(post);
        
        HttpEntity entity = response.getEntity();
        
        InputStream is = entity.getContent();
        
        // Reads 8192 bytes per pass until read returns -1, so the full response is buffered before
        // decoding.
        byte[] data = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int dataLength = 0;
        while ((dataLength=is.read(data))>-1) {
            baos.write(data, 0, dataLength);
        }
        
        wsRet = new String(baos.toByteArray(), "UTF-8");
        
        baos.close();
        
        baos = null;
        
        return wsRet;
    }
    
    /**
     * timeOut is in seconds and sets both the connect and the read timeout: 30 gives 30000 ms.
     * Values above 2147483 overflow int when multiplied.
     */
    public static HttpParams packParams(int timeOut) {
        HttpParams params = new BasicHttpParams();
        // HTTP/1.1 and a UTF-8 default content charset apply to any request that takes these
        // params.
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        //连接建立的超时
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut*1000);
        // TCP_NODELAY turns off Nagle's algorithm, so small request packets go out at once instead
        // of waiting to be merged.
        params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);
        //读取时的超时
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut*1000);
        
        return params;
    }
    
    public static HttpPost packPost(String wsdlAddress, String request, HttpParams params) throws UnsupportedEncodingException {
        // Encoded as UTF-8 to match the charset declared in the Content-Type header below.
        HttpEntity entity = new StringEntity(request, HTTP.UTF_8);
        
        // The address is used as the POST target exactly as given; any ?wsdl suffix stays in the
        // URL.
        HttpPost post = new HttpPost(wsdlAddress);

        post.setHeader("Content-Type", "text/xml;charset=UTF-8");
        
        // Setting params here is what makes the packParams timeouts apply to this request.
        post.setParams(params);
        
        post.setEntity(entity);
        
        return post;
    }
    
    public static HttpGet packGetJson(String wsdlAddress, HttpParams params) throws UnsupportedEncodingException {
        
        HttpGet get = new HttpGet(wsdlAddress);

        // The Content-Type header is sent even though the GET carries no body.
        get.setHeader("Content-Type", "text/json;charset=UTF-8");

        get.setParams(params);
        
        return get;
    }
    
    
    /**
     * Returns the body on status 200 and the status digits, such as "404", otherwise. Returns null
     * when execution fails, because exceptions are logged here, not thrown.
     */
    public static String executeGetJson(HttpClient httpClient, HttpGet get) throws ClientProtocolException, IOException {
        String wsRet = null;
        try{
            HttpResponse response = httpClient.execute(get);
            // Only exactly 200 reads the body; a 201 or 204 returns its code as a string, like any
            // error status.
            if(response.getStatusLine().getStatusCode()==200){
                HttpEntity entity = response.getEntity();
                // EntityUtils.toString uses the charset the response declares, unlike execute,
                // which always decodes as UTF-8.
                wsRet = EntityUtils.toString(entity);
            }else{
                wsRet = String.valueOf(response.getStatusLine().getStatusCode());
            }
        }catch (Exception e) {
            log.error("获取响应时发生错误", e);
        }
        return wsRet;
    }
}
