/*
 * Posts a fixed SOAP body to a web service URL with Apache HttpClient and keeps the reply text in
 * responseBody, or an error message in err when the call fails.
 */
package com.ralvalor.drs.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceClient
{

	private static final Logger log = LoggerFactory.getLogger(ServiceClient.class);
	
	private String strWSURL = ""; // 远程WEB服务URL
	private String soapBody = ""; // SOAP请求内容
	
	// 客户端请求对象
	DefaultHttpClient httpclient = null; // 客户端实例
	HttpPost httpost = null;
	HttpEntity entity = null;
	
	public String responseBody = null; // web调用返回内容
	
	public String err; // 最近一次发生的错误消息

	/**
	 * 构造函数
	 */
	public ServiceClient(String wsurl, String soapBody)
	{
		this.strWSURL = wsurl;
		this.soapBody = soapBody;
	}

	/**
	 * 执行WEB服务调用，将调用返回内容保存在responseBody中。
	 */
	public boolean excute()
	{
		// 1、初始化
		httpclient = new DefaultHttpClient();
		// Each call builds a fresh client and shuts it down afterward, so the same instance can
		// run excute again.
		httpost = new HttpPost(strWSURL);
		httpost.setHeader("Content-Type", "text/xml; charset=UTF-8");
		entity = new StringEntity(soapBody, "utf-8");
		httpost.setEntity(entity);
		
		// 2、执行
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		// BasicResponseHandler returns the body for a 2xx status and otherwise throws
		// HttpResponseException, an IOException, so error statuses also return false.
		try
		{
			responseBody = httpclient.execute(httpost, responseHandler);
		} catch (IOException ex)
		{
			this.err = "调用客户端出错，调用参数错误，或者服务地址错误";
			destroy();
			return false;
		}
		destroy();
		return true;
	}

	/**
	 * 释放Web服务访问资源
	 */
	public void destroy()
	{
		// httpclient is created in excute, so this works only after excute has run.
		httpclient.getConnectionManager().shutdown();
	}
}
