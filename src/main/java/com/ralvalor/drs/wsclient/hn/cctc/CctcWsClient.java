/*
 * Sends one request message to a query service through shared JAX-WS port classes and returns the
 * reply text. The constructor only stores the address and the request, and exeHttpRequest does the
 * rest. It checks both inputs and normalizes the address. It then loads the WSDL from the address
 * plus "?wsdl", points the port at the bare address, sets time-outs and calls queryService. URL
 * and call failures are logged and rethrown as ServiceException carrying only the message text.
 */
package com.ralvalor.drs.wsclient.hn.cctc;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.wsclient.jl.ServiceImpl;
import com.ralvalor.drs.wsclient.jl.ServiceImplService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 天成(RBSP)数据服务客户端。
 * <p>
 * 天成服务即吉林所用的 tcwebservice(命名空间 http://server.tcwebservice.tc.com, RPC 风格,
 * 端口 ServiceImpl), 这里复用 010 的 {@link ServiceImpl}/{@link ServiceImplService}:
 * 以 "服务地址?wsdl" 取 WSDL, 调用 QueryService(input) 发送 RBSPMessage 查询报文, 返回应答报文原文。
 * 实际请求发往服务地址本身(去掉 ?wsdl), 不依赖 WSDL 中写的 soap:address。
 */
public class CctcWsClient {
    private static final Logger log = LoggerFactory.getLogger(CctcWsClient.class);

    /**
     * Name of the service looked up in the fetched WSDL.
     */
    private static final QName SERVICE_NAME = new QName("http://server.tcwebservice.tc.com", "ServiceImplService");

    /** 连接超时(毫秒) */
    private static final int CONNECT_TIMEOUT = 30000;
    /** 等待应答超时(毫秒) */
    private static final int REQUEST_TIMEOUT = 60000;

    /** 服务地址, 可带或不带 ?wsdl */
    private final String wsAddress;
    /** RBSPMessage 请求报文 */
    private final String requestXml;

    public CctcWsClient(String wsAddress, String requestXml) {
        this.wsAddress = wsAddress;
        this.requestXml = requestXml;
    }

    /**
     * 调用天成 QueryService 接口
     * @return 应答报文(RBSPMessage)
     * @throws ServiceException 地址无效、调用失败或应答为空
     */
    public String exeHttpRequest() throws ServiceException {
        // Both inputs are checked before any network work, so a missing address or message fails
        // with its own message.
        if (HelpFunction.isEmpty(wsAddress)) {
            throw new ServiceException("天成接口地址为空");
        }
        if (HelpFunction.isEmpty(requestXml)) {
            throw new ServiceException("天成接口请求报文为空");
        }
        String endpoint = wsAddress.trim();
        // Strips a trailing ?wsdl in any letter case, so "x/s?WSDL" gives "x/s"; 5 is the length
        // of "?wsdl".
        if (endpoint.toLowerCase().endsWith("?wsdl")) {
            endpoint = endpoint.substring(0, endpoint.length() - 5);
        }
        // A bare address thus gets "?wsdl" exactly once, never twice.
        String wsdl = endpoint + "?wsdl";
        log.debug("天成接口地址: {}", endpoint);
        try {
            ServiceImplService service = new ServiceImplService(new URL(wsdl), SERVICE_NAME);
            ServiceImpl port = service.getServiceImpl();
            Map<String, Object> ctx = ((BindingProvider) port).getRequestContext();
            ctx.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
            // 超时: JAX-WS RI 与 CXF 各认各的属性名, 两者都设
            ctx.put("com.sun.xml.ws.connect.timeout", CONNECT_TIMEOUT);
            ctx.put("com.sun.xml.ws.request.timeout", REQUEST_TIMEOUT);
            ctx.put("javax.xml.ws.client.connectionTimeout", String.valueOf(CONNECT_TIMEOUT));
            ctx.put("javax.xml.ws.client.receiveTimeout", String.valueOf(REQUEST_TIMEOUT));

            String result = port.queryService(requestXml);
            if (log.isDebugEnabled()) {
                log.debug("天成接口返回: {}", result);
            }
            // A reply that HelpFunction.isEmpty rejects is treated as a failure, like the input
            // checks above.
            if (HelpFunction.isEmpty(result)) {
                throw new ServiceException("天成接口返回为空");
            }
            return result;
        } catch (MalformedURLException e) {
            log.error("天成接口地址无效: " + wsdl, e);
            throw new ServiceException("天成接口地址无效: " + wsdl);
        } catch (WebServiceException e) {
            log.error("调用天成接口失败: " + e.getMessage(), e);
            throw new ServiceException("调用天成接口失败: " + e.getMessage());
        }
    }
}
