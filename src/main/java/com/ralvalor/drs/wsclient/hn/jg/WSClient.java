package com.ralvalor.drs.wsclient.hn.jg;

/**
 * 湖南交管接口客户端(jwt_tbk_QueryData、jwt_zhpt_QueryData、jwt_zhpt_WriteData、jwt_jk_Apply)。
 * <p>
 * 湖南交管服务与青岛星河智能接口是同一套协议: 命名空间 http://service.jk.com(前缀 ser),
 * 请求体为 &lt;ser:{方法名}&gt;调用方拼好的参数片段&lt;/ser:{方法名}&gt;, 应答取
 * Body/{方法名}Response/out 的文本并做 URL 解码(见 wsclient.hn.Hnjgjk 中同一命名空间)。
 * 因此直接沿用 {@link com.ralvalor.drs.business.qd.dataws.htlx.WSClient}:
 * invokeMethod(方法名, 参数片段)、destroy()、getStrWSURL() 均由父类提供。
 * 每个实例绑定一个地址并持有自己的连接管理器, 用完须调用 destroy() 释放。
 */
public class WSClient extends com.ralvalor.drs.business.qd.dataws.htlx.WSClient {

	/**
	 * @param strWSURL 服务地址(外部数据源 url 或 config.xml 中的 wsdladdress), 请求直接 POST 到该地址
	 */
	public WSClient(String strWSURL) {
		super(strWSURL);
	}
}
