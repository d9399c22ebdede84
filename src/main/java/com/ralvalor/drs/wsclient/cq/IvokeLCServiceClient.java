/*
 * Performs a two-step HTTP exchange. First it POSTs client credentials to the token URL, then it
 * sends the returned "access_token" as a query parameter in a GET to the service address, together
 * with the caller's parameters. getInstance hands out one shared instance, and that instance keeps
 * no per-call state.
 */
package com.ralvalor.drs.wsclient.cq;

import com.ralvalor.drs.util.HttpRequestUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IvokeLCServiceClient {

	private static final Logger log = LoggerFactory.getLogger(IvokeLCServiceClient.class);

	private IvokeLCServiceClient() {
	}

	private static IvokeLCServiceClient client = null;

	/**
	 * Synchronized lazy creation, so concurrent first calls still produce a single instance.
	 */
	public synchronized static IvokeLCServiceClient getInstance()
			throws IOException {
		if (client == null) {
			client = new IvokeLCServiceClient();
		}
		return client;
	}

	/**
	 * 先以客户端凭证获取access_token，再携带token和参数调用服务接口。
	 */
	public  String getInvokeServiceResult(String clientId,
			String clientSercret, String accessTokenURL, String invokeBaseUrl,
			Map<String, String> params) throws UnsupportedEncodingException{

		Map<String, String> tokenParams = new HashMap<String, String>();
		// URLEncoder.encode throws NullPointerException for a null id or secret, before any
		// request is made.
		tokenParams.put("client_id", URLEncoder.encode(clientId, "UTF-8"));
		tokenParams.put("client_secret",
				URLEncoder.encode(clientSercret, "UTF-8"));

		tokenParams.put("grant_type",
				URLEncoder.encode("client_credentials", "UTF-8"));

		String returnResult = HttpRequestUtil.post(accessTokenURL, tokenParams);

		JSONObject jsonObject = JSONObject.fromObject(returnResult);

		// If the token response lacks "access_token", getString throws JSONException. That
		// exception is unchecked and reaches the callers' catch blocks.
		String token = jsonObject.getString("access_token");

		String completeInvokeUrl = getCompleteInvokeUrl(invokeBaseUrl, params,
				token);
		String result = HttpRequestUtil.get(completeInvokeUrl);

		return result;
	}

	/**
	 * Builds "base?access_token=t&k=v…" with each key and value UTF-8 URL-encoded. For example,
	 * {XM=a b} adds "&XM=a+b". The order of the parameters follows the map's iteration order, and
	 * the base is expected to contain no "?".
	 */
	private String getCompleteInvokeUrl(String invokeBaseUrl,
			Map<String, String> params, String token) {
		StringBuilder completeInvokeUrl = new StringBuilder();
		completeInvokeUrl.append(invokeBaseUrl).append("?access_token=")
				.append(encodeComponent(token));
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				log.debug("key:{} value:{}", entry.getKey(), entry.getValue());
				completeInvokeUrl.append("&")
						.append(encodeComponent(entry.getKey())).append("=")
						.append(encodeComponent(entry.getValue()));
			}
		}

		log.debug("invokeBaseUrl:{}", invokeBaseUrl);

		return completeInvokeUrl.toString();
	}

	/**
	 * A null becomes an empty string, so a null value produces "key=". UTF-8 is always available
	 * in Java, so the checked exception is wrapped as unchecked.
	 */
	private static String encodeComponent(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
