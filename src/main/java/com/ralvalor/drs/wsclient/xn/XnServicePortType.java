/*
 * Declares the three remote operations of the search service, detail, doSearch and count, as a
 * JAX-WS endpoint interface that proxies from XnService implement. Each call puts its arguments
 * into the wrapper class named by RequestWrapper and sends it in the service namespace. It then
 * unwraps the String carried in the out element of the reply. The service knows parameters only by
 * position, in0 to in4, so callers must keep the expected order; OneKeySearch passes user name,
 * password, keyword, table name and page number to doSearch. Only doSearch takes an int, as its
 * last argument; all other parameters are strings.
 */
package com.ralvalor.drs.wsclient.xn;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and namespace here must match the port type in the WSDL for the proxy to bind.
 */
@WebService(targetNamespace = "http://service.xfire.asideal.com", name = "xnServicePortType")
@XmlSeeAlso({
    // Lets JAXB find the request and response wrapper classes through the factory's create
    // methods.
    ObjectFactory.class
})
public interface XnServicePortType {


    /**
     * 
     * @param in3
     * @param in2
     * @param in1
     * @param in0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "out", targetNamespace = "http://service.xfire.asideal.com")
    @RequestWrapper(localName = "detail", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.Detail")
    @ResponseWrapper(localName = "detailResponse", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.DetailResponse")
    public String detail(
        @WebParam(name = "in0", targetNamespace = "http://service.xfire.asideal.com")
        String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.xfire.asideal.com")
        String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.xfire.asideal.com")
        String in2,
        @WebParam(name = "in3", targetNamespace = "http://service.xfire.asideal.com")
        String in3);

    /**
     * 
     * @param in4
     * @param in3
     * @param in2
     * @param in1
     * @param in0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "out", targetNamespace = "http://service.xfire.asideal.com")
    @RequestWrapper(localName = "doSearch", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.DoSearch")
    @ResponseWrapper(localName = "doSearchResponse", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.DoSearchResponse")
    public String doSearch(
        @WebParam(name = "in0", targetNamespace = "http://service.xfire.asideal.com")
        String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.xfire.asideal.com")
        String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.xfire.asideal.com")
        String in2,
        @WebParam(name = "in3", targetNamespace = "http://service.xfire.asideal.com")
        String in3,
        @WebParam(name = "in4", targetNamespace = "http://service.xfire.asideal.com")
        int in4);

    /**
     * 
     * @param in2
     * @param in1
     * @param in0
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "out", targetNamespace = "http://service.xfire.asideal.com")
    @RequestWrapper(localName = "count", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.Count")
    @ResponseWrapper(localName = "countResponse", targetNamespace = "http://service.xfire.asideal.com", className = "com.ralvalor.drs.wsclient.xn.CountResponse")
    public String count(
        @WebParam(name = "in0", targetNamespace = "http://service.xfire.asideal.com")
        String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.xfire.asideal.com")
        String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.xfire.asideal.com")
        String in2);

}
