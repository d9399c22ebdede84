/*
 * Builds JAX-WS proxies for the ServiceImpl port from a WSDL document. The default WSDL location
 * is fixed once, when the class loads. A constructor binds either that location or one the caller
 * chooses to the service QName, and the getters then ask the Service base class for a port typed
 * as the interface.
 */
package com.ralvalor.drs.wsclient.jl;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ServiceImplService", targetNamespace = "http://server.tcwebservice.tc.com", wsdlLocation = "file:/E:/dev/eclipse_workspace/rpc/DataWebservice/src/java/xdja/dev/wsrpc/cctc/tcwebservice.wsdl")
public class ServiceImplService
    extends Service
{

    private final static URL SERVICEIMPLSERVICE_WSDL_LOCATION;

    static {
        URL url = null;
        try {
            url = new URL("file:/E:/dev/eclipse_workspace/rpc/DataWebservice/src/java/xdja/dev/wsrpc/cctc/tcwebservice.wsdl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If the fixed location is malformed, the error is only printed and the constant stays
        // null, and the no-argument constructor then passes that null on.
        SERVICEIMPLSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets a caller load the WSDL from another location instead of the fixed local file path.
     */
    public ServiceImplService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ServiceImplService() {
        super(SERVICEIMPLSERVICE_WSDL_LOCATION, new QName("http://server.tcwebservice.tc.com", "ServiceImplService"));
    }

    /**
     * 
     * @return
     *     returns ServiceImpl
     */
    @WebEndpoint(name = "ServiceImpl")
    public ServiceImpl getServiceImpl() {
        // The port QName must match a port named in the WSDL, and the returned proxy sends calls
        // to that port's address.
        return super.getPort(new QName("http://server.tcwebservice.tc.com", "ServiceImpl"), ServiceImpl.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ServiceImpl
     */
    @WebEndpoint(name = "ServiceImpl")
    public ServiceImpl getServiceImpl(WebServiceFeature[] features) {
        return super.getPort(new QName("http://server.tcwebservice.tc.com", "ServiceImpl"), ServiceImpl.class, features);
    }

}
