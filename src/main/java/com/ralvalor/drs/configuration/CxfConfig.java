package com.ralvalor.drs.configuration;

import com.ralvalor.drs.service.OldWSrpc;
import com.ralvalor.drs.service.impl.DataRequestImpl;
import com.ralvalor.drs.service.impl.DataRequestNewImpl;
import com.ralvalor.drs.wbs.ExecuteImpl;
import com.ralvalor.drs.wbs.interceptor.WbsFaultOutInterceptor;

import javax.xml.ws.Endpoint;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * web service 端点(CXFServlet 映射在 /ws/*，总线为 META-INF/cxf/cxf.xml 中的 bean "cxf")：
 * <ul>
 * <li>/ws/DataRequest：数据服务 getDS、query、executeIDU、queryByJson、exeIDUByJson，
 * 前置机 DrsServiceClient 调用的后置机地址(drs_hzj_url = http://ip:port/drs/ws/DataRequest?wsdl)；</li>
 * <li>/ws/DataRequestNew：只有 queryByJson、exeIDUByJson；</li>
 * <li>/ws/wsrpcService：旧版 RPC 接口 query、queryE、getdsbylocalobject、operation；</li>
 * <li>/ws/wbs/execute：规范接口的 SOAP 版(Request/Response)，地址含 "wbs"(InjectFilter 不校验)，
 * 异常由 WbsFaultOutInterceptor 写成固定的错误报文。</li>
 * </ul>
 * 调用方须带 ?userid=，并从登记的 IP 访问(WebServiceWhiteFilter，T_DRS_WS_ACCOUNT)。
 * 实现类不是 Spring bean：DataRequestImpl 等在静态字段上标注 @Resource WebServiceContext，由 CXF 注入。
 */
@Configuration
public class CxfConfig {

    @Autowired
    @Qualifier(Bus.DEFAULT_BUS_ID)
    private Bus bus;

    @Bean
    public Endpoint dataRequestEndpoint() {
        EndpointImpl endpoint = new EndpointImpl(bus, new DataRequestImpl());
        endpoint.publish("/DataRequest");
        return endpoint;
    }

    @Bean
    public Endpoint dataRequestNewEndpoint() {
        EndpointImpl endpoint = new EndpointImpl(bus, new DataRequestNewImpl());
        endpoint.publish("/DataRequestNew");
        return endpoint;
    }

    @Bean
    public Endpoint wsrpcEndpoint() {
        EndpointImpl endpoint = new EndpointImpl(bus, new OldWSrpc());
        endpoint.publish("/wsrpcService");
        return endpoint;
    }

    @Bean
    public Endpoint wbsExecuteEndpoint() {
        EndpointImpl endpoint = new EndpointImpl(bus, new ExecuteImpl());
        endpoint.getOutFaultInterceptors().add(new WbsFaultOutInterceptor());
        endpoint.publish("/wbs/execute");
        return endpoint;
    }
}
