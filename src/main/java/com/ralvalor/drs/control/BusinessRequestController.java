/*
 * Two JSON endpoints forward query requests and IDU requests to BusinessRequestService. Each
 * builds a map holding the parsed request, the caller's remote address and port, and the SysInfo
 * object kept in the servlet context. It then returns the service result as the response body.
 * Validation and service failures are reported in-band with state 1 and an errMsg rather than as
 * HTTP errors. A JSONException that escapes a handler here is answered with an empty 400 by the
 * exception handler. Query results are reshaped so that row data sits inside a nested ResultData.
 */
package com.ralvalor.drs.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.service.BusinessRequestService;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.NewQueryResult;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.ResultData;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class BusinessRequestController{

    private static final Logger log = LoggerFactory.getLogger(BusinessRequestController.class);

    @Autowired
    private BusinessRequestService bisinessRequestService;

    @RequestMapping(value = "/businessReq/v1.0/queryByJson.do")
    @ResponseBody
    public NewQueryResult queryByJson(@RequestBody QueryRequest queryRequest,HttpServletRequest request){

        if(log.isDebugEnabled()){
            log.debug("queryByJson.....");
        }

        NewQueryResult nqueryResult = new NewQueryResult();

        if(queryRequest == null){
            log.error("参数格式不正确!");
            nqueryResult.setState(1);
            nqueryResult.setErrMsg("参数格式不正确!");
            return nqueryResult;
        }

        // Content-Type is checked only after a successful bind. A non-JSON header is still
        // rejected here with state 1.
        if(!checkRequestType(request)){
            log.error("请求类型Content-Type不正确!");
            nqueryResult.setState(1);
            nqueryResult.setErrMsg("请求类型Content-Type不正确!");
            return nqueryResult;
        }

        try {

            if(log.isDebugEnabled()){
                log.debug("queryRequest:{}", JSON.toJSONString(queryRequest));
            }

            String remoteAddr = request.getRemoteAddr();
            int remotePort = request.getRemotePort();

            // getSession() creates an HTTP session if the caller has none. SysInfo comes from the
            // shared servlet context, not from the session itself.
            SysInfo sysInfo = (SysInfo) request.getSession().getServletContext().getAttribute("SysInfo");

            Map<String,Object> map = new HashMap<String,Object>(4);

            // The service reads these entries by key: "qr" for the request, "remoteAddr",
            // "remotePort" and "sysInfo".
            map.put("qr", queryRequest);

            map.put("remoteAddr", remoteAddr);
            map.put("remotePort", remotePort);

            map.put("sysInfo", sysInfo);

            QueryResult queryResult = bisinessRequestService.query(map);

            // If the service returns null, convertQueryResult throws. The catch below then reports
            // it as state 1.
            nqueryResult = convertQueryResult(queryResult);

        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            // Any exception leaves the freshly built result from the start of the method, marked
            // with state 1 and the exception's message.
            nqueryResult.setState(1);
            nqueryResult.setErrMsg(e.getMessage());
        }
        return nqueryResult;
    }

    @RequestMapping(value = "/businessReq/v1.0/iduByJson.do")
    @ResponseBody
    public IDUResult iduByJson(HttpServletRequest request, HttpServletResponse response){
    	if(log.isDebugEnabled()){
    		log.debug("iduByJson.....");
    	}

        IDURequest iduRequest = null;
    	IDUResult iDUResult = new IDUResult();

        try {
            // The body is read and parsed by hand, unlike queryByJson. Any exception here,
            // including a JSONException, is caught and returned as a format error, so the 400
            // handler never sees parse failures from this endpoint.
            String param = IOUtils.toString(request.getInputStream(), "utf-8");

            iduRequest = JSON.parseObject(param, IDURequest.class);
        } catch (Exception e) {
            log.error("参数格式不正确!");
            iDUResult.setState(1);
            iDUResult.setErrMsg("参数格式不正确!");
            return iDUResult;
        }

        // As in queryByJson, the header is checked only after the body parsed.
        if(!checkRequestType(request)){
            log.error("请求类型Content-Type不正确!");
            iDUResult.setState(1);
            iDUResult.setErrMsg("请求类型Content-Type不正确!");
            return iDUResult;
        }

        String remoteAddr = request.getRemoteAddr();

        int remotePort = request.getRemotePort();

        SysInfo sysInfo = (SysInfo) request.getSession().getServletContext().getAttribute("SysInfo");

        Map<String,Object> map = new HashMap<String,Object>(4);

        // The request goes under "idur", not "qr". The other three keys match the query path.
        map.put("idur", iduRequest);

        map.put("remoteAddr", remoteAddr);
        map.put("remotePort", remotePort);

        map.put("sysInfo", sysInfo);

        try {
            // On success the service's own result replaces the placeholder. On failure the
            // placeholder is marked with state 1.
            iDUResult = bisinessRequestService.exeIDU(map);
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
        	iDUResult.setState(1);
        	iDUResult.setErrMsg(e.getMessage());
        }

        return iDUResult;

    }

    /**
     * 校验请求类型
     * @param request
     * @return
     */
    private boolean checkRequestType(HttpServletRequest request){
        // The test is a case-sensitive substring match. "application/json;charset=UTF-8" passes,
        // while "text/plain" and "application/JSON" fail. A missing header fails too.
        String contentType = request.getHeader("Content-Type");
        if(HelpFunction.isEmpty(contentType) || contentType.indexOf("json") == -1){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 将查询结果转换为新格式
     * @param qr
     * @return
     */
    private NewQueryResult convertQueryResult(QueryResult qr){
        // State and errMsg stay at the top level, and the row fields (currRows, localFields,
        // localTable, rowTotal, rows) move under data.
        NewQueryResult nqr = new NewQueryResult();
        nqr.setErrMsg(qr.getErrMsg());
        nqr.setState(qr.getState());
        ResultData data = new ResultData();
        data.setCurrRows(qr.getCurrRows());
        data.setLocalFields(qr.getLocalFields());
        data.setLocalTable(qr.getLocalTable());
        data.setRowTotal(qr.getRowTotal());
        data.setRows(qr.getRows());
        nqr.setData(data);
        return nqr;
    }

    /**
     * 处理JSON解析异常
     * @param exception
     * @param response
     */
    @ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ExceptionHandler(JSONException.class)
	public void messageNotReadable(JSONException exception, HttpServletResponse response) {

	}

}
