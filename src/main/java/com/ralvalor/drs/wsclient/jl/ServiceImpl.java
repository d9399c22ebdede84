/*
 * Describes the remote port as a Java interface that JAX-WS turns into a proxy, which
 * ServiceImplService hands out. Each operation takes one String named input and returns one
 * String. Any structure in a request or reply therefore lives inside that text, and callers must
 * build and parse it themselves.
 */
package com.ralvalor.drs.wsclient.jl;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * RPC style wraps each call in an element named by operationName, such as QueryService, and
 * carries the argument and result as parts named by partName. Changing these names or this
 * namespace breaks the match with the service's WSDL contract.
 */
@WebService(name = "ServiceImpl", targetNamespace = "http://server.tcwebservice.tc.com")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface ServiceImpl {


    /**
     * @param input
     * @return returns String
     */
    @WebMethod(operationName = "QueryService")
    @WebResult(name = "QueryServiceReturn", partName = "QueryServiceReturn")
    public String queryService(
        @WebParam(name = "input", partName = "input")
        String input
    );

    /**
     * @param input
     * @return returns String
     */
    @WebMethod(operationName = "CompareService")
    @WebResult(name = "CompareServiceReturn", partName = "CompareServiceReturn")
    public String compareService(
        @WebParam(name = "input", partName = "input")
        String input
    );

    /**
     * @param input
     * @return returns String
     */
    @WebMethod(operationName = "ReportService")
    @WebResult(name = "ReportServiceReturn", partName = "ReportServiceReturn")
    public String reportService(
        @WebParam(name = "input", partName = "input")
        String input
    );

    /**
     * @param input
     * @return returns String
     */
    @WebMethod(operationName = "CreateGiapPrimaryKey")
    @WebResult(name = "CreateGiapPrimaryKeyReturn", partName = "CreateGiapPrimaryKeyReturn")
    public String createGiapPrimaryKey(
        @WebParam(name = "input", partName = "input")
        String input
    );

    /**
     * @param input
     * @return returns String
     */
    @WebMethod(operationName = "CreateXrapPrimaryKey")
    @WebResult(name = "CreateXrapPrimaryKeyReturn", partName = "CreateXrapPrimaryKeyReturn")
    public String createXrapPrimaryKey(
        @WebParam(name = "input", partName = "input")
        String input
    );

}
