/*
 * Stand-in for the Hangtian Jinsui population-query JAX-WS client (com.htjs.external.service),
 * written from its callers in this project; it talks to the stand-in server in stubs/.
 */
package com.htjs.external.service;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * JAX-WS service of the population query. The WSDL is read from the URL given to the
 * constructor (the caller passes the service's {@code ?wsdl} address) when the service is
 * constructed; it must describe service {@code IGmjbxxCxService} with port
 * {@code IGmjbxxCxServiceHttpPort} of port type {@code IGmjbxxCxServicePortType} in namespace
 * {@value #NS}, whose soap:address is the endpoint the calls go to. See
 * {@link IGmjbxxCxServicePortType} for the messages.
 */
@WebServiceClient(name = "IGmjbxxCxService", targetNamespace = IGmjbxxCxService.NS)
public class IGmjbxxCxService extends Service {

    public static final String NS = "http://service.external.htjs.com";

    public IGmjbxxCxService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "IGmjbxxCxServiceHttpPort")
    public IGmjbxxCxServicePortType getIGmjbxxCxServiceHttpPort() {
        return super.getPort(new QName(NS, "IGmjbxxCxServiceHttpPort"), IGmjbxxCxServicePortType.class);
    }
}
