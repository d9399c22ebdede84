/*
 * A JAX-WS client for the search service. It fixes a default WSDL location and the service's
 * qualified name, and hands out typed proxies for its HTTP port. The no-argument constructor uses
 * the location worked out in the static block. The two-argument constructor lets a caller point at
 * another WSDL.
 */
package com.ralvalor.drs.wsclient.xn;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServiceClient(name = "xnService", 
                  wsdlLocation = "http://10.193.3.190:7788/AsidealSearch/services/xnService?wsdl",
                  targetNamespace = "http://service.xfire.asideal.com") 
public class XnService extends Service {

    private final static URL XNSERVICE_WSDL_LOCATION;
    private final static Logger logger = LoggerFactory.getLogger(XnService.class);

    static {
        URL url = null;
        try {
            URL baseUrl;
            // The WSDL string is an absolute http URL, so this class-relative base has no effect
            // on the result.
            baseUrl = XnService.class.getResource(".");
            url = new URL(baseUrl, "http://10.193.3.190:7788/AsidealSearch/services/xnService?wsdl");
        } catch (MalformedURLException e) {
            logger.error("Failed to create URL for the wsdl Location: 'http://10.193.3.190:7788/AsidealSearch/services/xnService?wsdl', retrying as a local file");
            logger.error(e.getMessage());
        }
        // If the URL could not be built, this stays null and the no-argument constructor passes
        // null to Service.
        XNSERVICE_WSDL_LOCATION = url;
    }

    public XnService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public XnService() {
        super(XNSERVICE_WSDL_LOCATION, new QName("http://service.xfire.asideal.com", "xnService"));
    }

    /**
     * 
     * @return
     *     returns XnServicePortType
     */
    @WebEndpoint(name = "xnServiceHttpPort")
    public XnServicePortType getXnServiceHttpPort() {
        // Returns a proxy whose methods send SOAP requests shaped by the annotations on
        // XnServicePortType.
        return super.getPort(new QName("http://service.xfire.asideal.com", "xnServiceHttpPort"), XnServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns XnServicePortType
     */
    @WebEndpoint(name = "xnServiceHttpPort")
    public XnServicePortType getXnServiceHttpPort(WebServiceFeature... features) {
        // Returns the same port with the given features applied to the proxy.
        return super.getPort(new QName("http://service.xfire.asideal.com", "xnServiceHttpPort"), XnServicePortType.class, features);
    }

}
