package com.ralvalor.drs.wsclient.hn;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * 识别服务客户端
 *
 */
@WebServiceClient(name = "RecoService", wsdlLocation = "F:/Service.wsdl", targetNamespace = "http://tempuri.org/")
public class RecoService
        extends Service {

    /**
     * WSDL地址
     */
    public final static URL WSDL_LOCATION;

    static {
        // A name without a leading slash is looked up relative to this class's package first.
        URL url = RecoService.class.getResource("F:/Service.wsdl");
        if (url == null) {
            // Fallback to a class-loader lookup of the same name. If this also finds nothing,
            // WSDL_LOCATION stays null.
            url = RecoService.class.getClassLoader().getResource("F:/Service.wsdl");
        }
        // Fixed once when the class loads; the no-argument constructor always uses this value.
        WSDL_LOCATION = url;
    }

    /**
     * 服务端命名空间
     */
    public final static QName SERVICE = new QName("http://tempuri.org/", "RecoService");
    /**
     * 协议端口
     */
    public final static QName RecoServiceSoap12 = new QName("http://tempuri.org/", "RecoServiceSoap12");
    /**
     * 协议端口
     */
    public final static QName RecoServiceSoap = new QName("http://tempuri.org/", "RecoServiceSoap");

    /**
     * 构造方法
     *
     * @param wsdlLocation WSDL地址
     */
    public RecoService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public RecoService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public RecoService() {
        // Takes its WSDL from the static lookup done at class load, so it depends on that lookup
        // having found the file.
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * @return RecoServiceSoap 服务接口
     */
    @WebEndpoint(name = "RecoServiceSoap12")
    public RecoServiceSoap getRecoServiceSoap12() {
        // Both port getters return the same RecoServiceSoap interface; only the port QName decides
        // which WSDL port and binding the proxy uses.
        return super.getPort(RecoServiceSoap12, RecoServiceSoap.class);
    }

    /**
     * @param features A list of {@link WebServiceFeature} to configure on the proxy. Supported features not in the
     *                 <code>features</code> parameter will have their default values.
     * @return RecoServiceSoap 服务接口
     */
    @WebEndpoint(name = "RecoServiceSoap12")
    public RecoServiceSoap getRecoServiceSoap12(WebServiceFeature... features) {
        return super.getPort(RecoServiceSoap12, RecoServiceSoap.class, features);
    }

    /**
     * @return RecoServiceSoap 服务接口
     */
    @WebEndpoint(name = "RecoServiceSoap")
    public RecoServiceSoap getRecoServiceSoap() {
        // Uses the port named RecoServiceSoap instead of RecoServiceSoap12; each call gets a proxy
        // from the Service for that port.
        return super.getPort(RecoServiceSoap, RecoServiceSoap.class);
    }

    /**
     * @param features A list of {@link WebServiceFeature} to configure on the proxy. Supported features not in the
     *                 <code>features</code> parameter will have their default values.
     * @return RecoServiceSoap 服务接口
     */
    @WebEndpoint(name = "RecoServiceSoap")
    public RecoServiceSoap getRecoServiceSoap(WebServiceFeature... features) {
        return super.getPort(RecoServiceSoap, RecoServiceSoap.class, features);
    }

}
