/*
 * Serializes a PageBean to JSON and writes it to an HttpServletResponse, wrapped as a JSONP call
 * when a safe callback name is supplied. It also builds suffixed names for tables and data
 * sources, and posts form parameters to a remote endpoint. The remote call depends on static
 * state, syncUrl and httpClient, which only the SysInfo constructor fills in, so an instance must
 * be built with SysInfo before invokeMVC is used. Once syncUrl is non-empty, later constructions
 * leave both static fields unchanged.
 */
package com.ralvalor.drs.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.util.IDCreator;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.prs.bean.PageBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MvcUtil {

	private static final Logger log = LoggerFactory.getLogger(MvcUtil.class);
    
    /**
     * Shared by every instance and null until the SysInfo constructor runs with a non-empty
     * syncUrl.
     */
    private static HttpClient httpClient;
    
    /**
     * Its emptiness is what gates initialization in the SysInfo constructor.
     */
    public static String syncUrl;
    
	private static ObjectMapper mapper = new ObjectMapper();

    
    public MvcUtil() {
        
    }
    
    /**
     * 初始化httpclient
     * 
     * @param sysInfo
     */
    public MvcUtil(SysInfo sysInfo) {
        // If getOppositeUrl returns an empty value, syncUrl stays empty and the next construction
        // initializes both fields again.
        if(HelpFunction.isEmpty(syncUrl)) {
            syncUrl = sysInfo.getOppositeUrl();
            httpClient = getProxyClient(sysInfo);
        }
    }
    
    /**
     * Uses a thread-safe connection manager so the single static client can serve concurrent
     * invokeMVC calls; the proxy comes from a "host:port" setting.
     */
    private HttpClient getProxyClient(SysInfo sysInfo) {
        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
        
        String[] ip_port = sysInfo.getOppositeIpPort().split(":");
        
        // A value with no colon, or with more than one colon, splits into a count other than 2, so
        // no proxy is set and requests go direct.
        if(ip_port.length == 2 && !HelpFunction.isEmpty(ip_port[0])) {
            HttpHost proxy = new HttpHost(ip_port[0], HelpFunction.getInt(ip_port[1], 8080));
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        
        return httpClient;
    }
   
	/**
	 * 生成resultMsg并写入
	 * 
	 * @param pageBean
	 * @param response
	 * @return
	 */
	public static String getResult(PageBean pageBean, HttpServletResponse response){
		String json = toJsonStr(pageBean);
		// The callback is applied only if it is non-blank and made solely of word characters, '$'
		// and dots; "cb.done" yields "cb.done({...})", while "alert(1)" fails the pattern and
		// plain JSON is written. The content type stays application/json either way.
		if(!StringUtils.isBlank(pageBean.getCallback()) && pageBean.getCallback().matches("[\\w$.]+")){
			json = pageBean.getCallback() + "(" + json + ")";
		}
		writeUtf8JSON(response,json);
		// The useful output is the response body, so the return value is always null.
		return null;
	}
	
	/**
	 * 将对象转换为JSON字符串，日期格式为yyyy-MM-dd，失败时返回空串
	 * 
	 * @param value
	 * @return
	 */
	private static String toJsonStr(Object value){
		try {
			// A new date format is set on the shared static mapper on every call, so Date fields
			// serialize as day only, without time. Any failure is logged and an empty string is
			// returned, which getResult then writes as the body.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			mapper.setDateFormat(dateFormat);
			return mapper.writeValueAsString(value);
		} catch(Exception e){
			log.error("Bean 2 Json Exception : " + e.getMessage());
		}
		return "";
	}
	
	/**
	 * 将返回消息写入到response中
	 * 
	 * @param response
	 * @param text
	 */
	private static void writeUtf8JSON(HttpServletResponse response, String text) {
		response.setContentType("application/json;charset=UTF-8");
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		try {
			// The writer is flushed and closed, so nothing more can be written to this response
			// afterwards.
			response.getWriter().write(text);
			response.getWriter().flush();
			response.getWriter().close();
		} catch (IOException e) {
			log.error("response getWriter error : " + e.getMessage());
		}
	}
    
    /**
     * 生成内部表名
     * 
     * @param outTabName
     * @return
     */
    public static String geneLocTabName(String outTabName) {
        StringBuilder strBuilder = new StringBuilder(outTabName);
        // Appends an underscore and the IDCreator value, so "orders" becomes "orders_" followed by
        // that value.
        strBuilder.append("_").append(IDCreator.getInstance().getID(2));

        return strBuilder.toString();
    }
    
    /**
     * 生成DS名称
     * 
     * @param dsName
     * @return
     */
    public static String geneDsName(String dsName) {
        StringBuilder strBuilder = new StringBuilder(dsName);
        // Math.random()*100 rounded gives 0 to 100 inclusive; for example 0.427 gives 42.7, which
        // rounds to 43, so "ds" becomes "ds_43".
        strBuilder.append("_").append(Math.round(Math.random()*100));

        return strBuilder.toString();
    }
    
    /**
     * 调用其他MVC功能
     * 
     * @param url   mvc请求URL
     * @param nvpList   post请求参数
     * @return  mvc返回的结果集
     */
    public String invokeMVC(String url, List<NameValuePair> nvpList) {
        // Per-request parameters: HTTP/1.1 and a 3000 ms connect timeout. setParams replaces the
        // request's parameter set with these.
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 1000);// 连接3秒超时
        HttpPost post = new HttpPost(url);
        post.setParams(params);
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpEntity entity = null;
        int dataLength = 0;

        String retStr = "";
        try {
            // Any exception, including the NullPointerException raised when httpClient was never
            // initialized, is caught and logged, and the method returns an empty string. Callers
            // cannot tell a failure from an empty reply.
            post.setEntity(new UrlEncodedFormEntity(nvpList, "utf-8"));
            entity = httpClient.execute(post).getEntity();
            is = entity.getContent();
            // The whole body is read into memory in 256 KB chunks until read returns -1 and is
            // then decoded once as UTF-8, so multi-byte characters split across chunks still
            // decode correctly.
            byte[] buffer = new byte[256 * 1024];
            baos = new ByteArrayOutputStream();

            while ((dataLength = is.read(buffer)) > -1) {
                baos.write(buffer, 0, dataLength);
            }
            retStr = new String(baos.toByteArray(), "UTF-8");
        }
        catch (Exception e) {
            log.error("Invoke Opposite DRS error : " + e.getMessage());
        }
        baos = null;
        is = null;
        log.debug("Opposite DRS return String : " + retStr);
        return retStr;
    }
}
