/*
 * Web service contract, published through JAX-WS annotations, for resolving a local table name to
 * a data source, querying and running IDU requests, with JSON-string variants of query and IDU.
 * The operation and parameter names are the XML element names that callers must send.
 */
package com.ralvalor.drs.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface DataRequest {
	
	@WebMethod(operationName = "getDS")
	public String getDS(@WebParam(name = "localTableName") String localTableName);
	
	@WebMethod(operationName = "query")
	public QueryResult query(@WebParam(name = "parameters") QueryRequest parameters);
	
	@WebMethod(operationName = "executeIDU")
	public IDUResult executeIDU(@WebParam(name = "iduRequest") IDURequest iduRequest);

	@WebMethod(operationName = "queryByJson")
    public String queryByJson(@WebParam(name = "inputJson") String inputJson);

	@WebMethod(operationName = "exeIDUByJson")
    public String exeIDUByJson(@WebParam(name = "inputJson") String inputJson);
}
