/*
 * Sends one HTTP GET and returns the response body read as UTF-8, or a fixed XML document with
 * state 0 when the status isn't 200 or the request throws.
 */
package com.ralvalor.drs.wsclient.yc;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
     * 描述：使用HttpClient
 */
public class GjxxClient {

	private static final Logger log = LoggerFactory.getLogger(GjxxClient.class);
	/**
	 * 描述：调用方法
	 * @param url
	 * @return
	 */
	public String invoke(String url) {

		// Fallback reply, kept in the same XML shape the caller parses.
		String retStr = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><xml><state>0</state><bdfknr>封装接口地址错误</bdfknr></xml>";
		
	    HttpClient client = new DefaultHttpClient();
	    HttpGet get = new HttpGet(url);  
	    try {  
		   HttpResponse response = client.execute(get);
		   
		   if (response.getStatusLine().getStatusCode()==200) { 
			   HttpEntity entity = response.getEntity();   
			   retStr = EntityUtils.toString(entity, "UTF-8");
		   }
		   
		} catch (Exception e) {  
            // Failures are only logged at debug level and swallowed, so the caller receives the
            // fallback.
            log.debug("调用接口地址->"+url+" 时错误:"+e.getMessage());
		 } finally {
			// Each call builds its own client and shuts it down here, on success and on error
			// alike.
			client.getConnectionManager().shutdown();
		 }
		return retStr;
	}
	
}
