/*
 * Sends a prepared POST through a caller-owned HttpClient and returns the response body as text.
 * Any status other than 200 becomes an IOException carrying the status line and body.
 */
package com.ralvalor.basecode.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClient 调用辅助
 */
public class HttpClientUtil {

	private static final Logger log = LoggerFactory.getLogger(HttpClientUtil.class);

	private static final String DEFAULT_CHARSET = "UTF-8";

	private HttpClientUtil() {
	}

	/**
	 * 执行 POST 请求并返回响应内容。
	 * 响应内容按响应头声明的字符集解码,未声明时按 UTF-8。
	 * 连接由调用方的 HttpClient 管理(调用方负责 shutdown)。
	 * @param httpClient 客户端
	 * @param post 已设置好地址和请求体的 POST
	 * @return 响应内容,无响应体时为空串
	 * @throws IOException 网络错误,或响应状态不是 200(异常信息为状态行和响应内容)
	 */
	public static String execute(HttpClient httpClient, HttpPost post) throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("POST " + post.getURI());
		}
		HttpResponse response = httpClient.execute(post);
		HttpEntity entity = response.getEntity();
		// The body is read in full before the status check, so it is consumed in both cases and
		// its text can go into the exception; DEFAULT_CHARSET applies only when the response
		// declares no charset.
		String content = entity == null ? "" : EntityUtils.toString(entity, DEFAULT_CHARSET);
		int status = response.getStatusLine().getStatusCode();
		// Only exactly 200 passes, so 201 or 204 also throw.
		if (status != HttpStatus.SC_OK) {
			log.error("POST " + post.getURI() + " 返回 " + response.getStatusLine());
			throw new IOException(response.getStatusLine().toString() + " " + content);
		}
		return content;
	}
}
