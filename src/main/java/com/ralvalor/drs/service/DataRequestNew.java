/*
 * Web service contract offering only the JSON-string forms of query and IDU execution, under the
 * same operation names as DataRequest.
 */
package com.ralvalor.drs.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface DataRequestNew {

	//查询和IDU统一回传JSON字符串，由对方反序列化
	@WebMethod(operationName = "queryByJson")
    public String queryByJson(@WebParam(name = "inputJson") String inputJson);

	@WebMethod(operationName = "exeIDUByJson")
    public String exeIDUByJson(@WebParam(name = "inputJson") String inputJson);
}
