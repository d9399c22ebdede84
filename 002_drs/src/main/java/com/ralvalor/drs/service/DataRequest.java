/*
 * Declares a JAX-WS SOAP contract of three operations, each taking one named parameter: getDS maps
 * a local table name to a data source name, query returns a QueryResult, and executeIDU returns an
 * IDUResult.
 */
package com.ralvalor.drs.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * 数据共享服务交换接口，可以实现查询和增删改功能
 */
@WebService()
public interface DataRequest {
    /**
     * 获取数据源
     *
     * @param localTableName 本地表名
     * @return 数据源名
     */
    @WebMethod(operationName = "getDS")
    public String getDS (@WebParam(name = "localTableName") final String localTableName);
    /**
     * 提供通用查询
     * @param parameters 查询参数
     * @return 查询结果
     */
    @WebMethod(operationName = "query")
    public QueryResult query(@WebParam(name = "parameters") final QueryRequest parameters);

    /**
     * Published as the operation executeIDU; its single IDURequest argument appears in the message
     * under the name iduRequest.
     */
    @WebMethod(operationName = "executeIDU")
    public IDUResult executeIDU(@WebParam(name = "iduRequest")final IDURequest iduRequest);
}
