/*
 * Sends one OA web-service call described by an InvokerParams and returns the reply's out value as
 * text. exeHttpRequest checks the type and address, gets the SOAP envelope from OASoapProcess and
 * derives the endpoint. It then posts through a fresh HttpClient that is shut down even on failure
 * and hands the body to parseResponse. parseResponse turns unparsable XML, a missing Body, a fault
 * or a reply for another operation into exceptions.
 */
package com.ralvalor.drs.wsclient.hn.oa;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.ServiceUtil;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 湖南 OA WebService 客户端。
 * <p>
 * 请求: {@link OASoapProcess} 按接口类型组装 SOAP 1.1 报文(命名空间取自服务 WSDL 的 targetNamespace,
 * 参数为 in0..inN), 以 text/xml;charset=UTF-8 POST 到服务地址(去掉 ?wsdl)。
 * 应答: 取 Body/{方法名}Response 下第一个子元素(out)的文本原样返回; 应答为 SOAP Fault 时抛出异常。
 */
public class OAClient {
    private static final Logger log = LoggerFactory.getLogger(OAClient.class);

    /** 连接和读取超时(秒) */
    private static final int TIME_OUT = 60;

    /**
     * Kept by reference, so changes a caller makes after construction show up in the next call.
     */
    private final InvokerParams params;

    public OAClient(InvokerParams params) {
        this.params = params;
    }

    /**
     * 调用 OA 接口
     * @return 接口返回值(out 的文本)
     * @throws Exception 参数不全、取不到服务命名空间、网络错误、应答无法解析或为 SOAP Fault
     */
    public String exeHttpRequest() throws Exception {
        if (null == params || null == params.getInterFaceType()) {
            throw new IllegalArgumentException("未指定OA接口类型");
        }
        if (HelpFunction.isEmpty(params.getWsAddress())) {
            throw new IllegalArgumentException("OA接口地址为空");
        }
        String methodName = params.getInterFaceType().getMethodName();
        String request = new OASoapProcess(params).process();
        // OASoapProcess 在取不到 WSDL 的 targetNamespace 时把前缀和命名空间都写成 null
        if (request.contains("xmlns:null=\"null\"")) {
            throw new Exception("无法从 " + params.getWsAddress() + " 的WSDL获取命名空间");
        }

        String endpoint = params.getWsAddress().trim();
        // An address ending in ?WSDL also matches after lower-casing; its last five characters are
        // cut, leaving the part before the question mark in its original case.
        if (endpoint.toLowerCase().endsWith("?wsdl")) {
            endpoint = endpoint.substring(0, endpoint.length() - 5);
        }
        log.debug("调用OA接口 {} -> {}", methodName, endpoint);

        String response;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost post = ServiceUtil.packPost(endpoint, request, ServiceUtil.packParams(TIME_OUT));
            // SOAP 1.1 over HTTP expects a SOAPAction header, so an empty quoted value is sent.
            post.setHeader("SOAPAction", "\"\"");
            response = ServiceUtil.execute(httpClient, post);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        if (log.isDebugEnabled()) {
            log.debug("OA接口返回: {}", response);
        }
        return parseResponse(response, methodName);
    }

    /**
     * 解析 SOAP 应答, 取 {方法名}Response 的第一个子元素文本
     */
    private String parseResponse(String response, String methodName) throws Exception {
        Document doc = XmlHelper.getDoc(response);
        if (null == doc) {
            throw new Exception("OA接口应答不是合法的XML");
        }
        Element body = doc.getRootElement().element("Body");
        if (null == body || body.elements().isEmpty()) {
            throw new Exception("OA接口应答缺少Body内容");
        }
        Element resEle = (Element) body.elements().get(0);
        // Only the faultstring text goes into the exception message; other fault children are not
        // included.
        if ("Fault".equals(resEle.getName())) {
            throw new Exception("OA接口返回错误: " + resEle.elementTextTrim("faultstring"));
        }
        if (!(methodName + "Response").equals(resEle.getName())) {
            throw new Exception("OA接口应答元素 " + resEle.getName() + " 与调用方法 " + methodName + " 不符");
        }
        // A response element with no children gives an empty string, not null.
        if (resEle.elements().isEmpty()) {
            return "";
        }
        return ((Element) resEle.elements().get(0)).getTextTrim();
    }
}
