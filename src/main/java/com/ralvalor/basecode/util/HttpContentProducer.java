package com.ralvalor.basecode.util;

/**
 * 以 UTF-8 写出请求报文的 {@link org.apache.http.entity.ContentProducer},用于 new EntityTemplate(hcp)。
 * 实现与 {@link com.ralvalor.drs.util.HttpContentProducer} 相同,这里只是 basecode 包下的名字。
 */
public class HttpContentProducer extends com.ralvalor.drs.util.HttpContentProducer {

	/**
	 * @param requestData 请求报文(如 SOAP 报文)
	 */
	public HttpContentProducer(String requestData) {
		super(requestData);
	}
}
