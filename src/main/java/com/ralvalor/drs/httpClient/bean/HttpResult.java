package com.ralvalor.drs.httpClient.bean;

import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * HTTP 请求结果
 * <ul>
 * <li>succ：请求已完成且服务端返回 2xx 状态码；</li>
 * <li>content：响应体文本，仅在 succ 为 true 时有值；</li>
 * <li>dataType：响应数据类型，取值见 {@link ResDataType}；</li>
 * <li>errMsg：失败原因（异常信息或非 2xx 的状态行及响应体）；</li>
 * <li>response：原始响应，响应体已读完并关闭，只用于读取状态行和响应头。</li>
 * </ul>
 */
public class HttpResult {

    private final boolean succ;
    private final String content;
    private final int dataType;
    private String errMsg;
    private CloseableHttpResponse response;

    /**
     * @param succ     是否成功
     * @param content  响应内容
     * @param dataType 数据类型，见 {@link ResDataType}
     */
    public HttpResult(boolean succ, String content, int dataType) {
        this.succ = succ;
        this.content = content;
        this.dataType = dataType;
    }

    public boolean isSucc() {
        return succ;
    }

    public String getContent() {
        return content;
    }

    public int getDataType() {
        return dataType;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * 原始响应；请求未得到响应（如连接失败）时为 null。
     */
    public CloseableHttpResponse getResponse() {
        return response;
    }

    public void setResponse(CloseableHttpResponse response) {
        this.response = response;
    }
}
