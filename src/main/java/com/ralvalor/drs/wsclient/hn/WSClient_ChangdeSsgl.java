/*
 * Sends a form-encoded HTTP POST and returns the reply as text. invokeMethod builds one or two
 * name/value pairs from '#'-joined names and values, then posts them UTF-8 encoded. It returns the
 * body on status 200, the status code as text otherwise, and null on any exception. The client is
 * shut down afterwards in every case.
 */
package com.ralvalor.drs.wsclient.hn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSClient_ChangdeSsgl {

	private final static Logger log = LoggerFactory.getLogger(WSClient_ChangdeSsgl.class);

	/**
	 * An instance field: if the try block throws, the method returns null.
	 */
	private String retStr;

	/**
	 * @Title: invokeMethod
	 * @Description: 使用HTTPClient调用接口
	 * @param url
	 * @param requestStr
	 *            参数名，含#时表示有两个参数
	 * @param param
	 *            参数值，含#时以#分隔与参数名相对应
	 * @return 响应内容，非200时为状态码
	 */
	public String invokeMethod(String url, String requestStr, String param) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// With no '#', the whole requestStr is one name and param is its value. For example, "a#b"
		// with "1#2" sends a=1 and b=2. Only the first two pieces are sent, and any later ones are
		// dropped. param must split into at least two pieces here, or indexing throws before the
		// try and the exception reaches the caller.
		int intReturn = requestStr.indexOf("#");
		if (intReturn == -1) {// 调用一个参数的接口
			nvps.add(new BasicNameValuePair(requestStr, param));
		} else {
			// 一个requestStr中调用两个参数的接口

			String reqs[] = requestStr.split("#");
			// 将要传入的参数分割
			String params[] = param.split("#");
			// 添加参数
			nvps.add(new BasicNameValuePair(reqs[0], params[0]));
			nvps.add(new BasicNameValuePair(reqs[1], params[1]));

		}
		try {
			UrlEncodedFormEntity uefEntity = null;

			uefEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(uefEntity);
			log.debug(" httpPost.getURI():" + httpPost.getURI());
			
			Date qTime = new Date(System.currentTimeMillis());
			
			
			HttpResponse response = httpclient.execute(httpPost);
			
			Date aTime = new Date(System.currentTimeMillis());
			// Logs the milliseconds spent waiting on the remote call.
			log.debug("时间差第三方接口："+(aTime.getTime()-qTime.getTime()));
			log.debug("response.getStatusLine().getStatusCode()):" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				retStr = EntityUtils.toString(entity);
			} else {
				// For example, a 404 reply returns the string "404" instead of a body.
				retStr = String.valueOf(response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			retStr = null;
			log.error(e.getMessage());
		} finally {
			if (httpclient != null) {
				try {
					// Runs after success and after failure alike. An error while shutting down is
					// only logged and leaves retStr unchanged.
					httpclient.getConnectionManager().shutdown(); // 关闭连接,释放资源
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}
		return retStr;
	}


}
