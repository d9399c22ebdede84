/*
 * Exposes a SOAP service with four operations. Each turns its input into a QueryRequest or
 * IDURequest, hands it to one DataRequestImpl shared by all calls, and returns a plain string.
 * Query results come back as QueryResult XML on success, or as "-1 " plus the error message on
 * failure. Callers pass a starting row index and a row count, which getPageNumber turns into a
 * page number.
 */
package com.ralvalor.drs.service;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.parser.ParseIDUDocument;
import com.ralvalor.drs.service.impl.DataRequestImpl;
import com.ralvalor.drs.util.ServiceException;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.dom4j.Document;
import org.dom4j.Element;

@WebService(serviceName="wsrpcService",targetNamespace="http://wsrpc.hxd.xdja/")
public class OldWSrpc {
	private final static String GPRS_SERVER_APPKEY="gprsserver";
	private static DataRequestImpl dri = new DataRequestImpl();
	
	@WebMethod(operationName="query")
	public String query(
		@WebParam(name="UserId") String UserId, 
		@WebParam(name="ReqType") String ReqType, 
		@WebParam(name="SearchType") String SearchType, 
		@WebParam(name="DbSource") String DbSource, 
		@WebParam(name="FieldList") String FieldList, 
		@WebParam(name="Condition") String Condition, 
		@WebParam(name="Rno") String Rno, 
		@WebParam(name="Rlen") String Rlen){
		
		QueryRequest rp = new QueryRequest();
		rp.setUserId(UserId);
		rp.setLocalTable(ReqType);
		rp.setDsid(DbSource);
		rp.setLocalFields(FieldList);
		rp.setCondition(Condition);
		// HelpFunction.getInt is given 3 as the fallback row count and 1 as the fallback starting
		// row. The page number is derived from the page size already set on the request.
		rp.setPageSize(HelpFunction.getInt(Rlen, 3));
		rp.setPageNumber(getPageNumber(HelpFunction.getInt(Rno, 1),rp.getPageSize()));
		QueryResult qr = dri.query(rp);
		if(qr.getState() == 0){
			return qr.toString();
		} else {
			return "-1 " + qr.getErrMsg();
		}
	}
	@WebMethod(operationName="queryE")
	public String queryE(@WebParam(name="QRequest") String QRequest){
		Document doc = XmlHelper.getDoc(QRequest);
		if(doc == null) return "-1 错误的XML格式";
		Element root = doc.getRootElement();
		QueryRequest rp = new QueryRequest();
		if(root.element("UserId")!=null)
			rp.setUserId(root.elementTextTrim("UserId"));
		rp.setLocalTable(root.elementTextTrim("ReqTable"));
		rp.setDsid(root.elementTextTrim("Source"));
		rp.setLocalFields(root.elementTextTrim("FieldList"));
		rp.setCondition(root.elementTextTrim("Condition"));
		rp.setPageSize(HelpFunction.getInt(root.elementTextTrim("Rlen"), 3));
		rp.setPageNumber(getPageNumber(HelpFunction.getInt(root.elementTextTrim("Rno"), 1),rp.getPageSize()));
		// Only queryE tags the request with the fixed app key and fills user unit info from the
		// XML; query sets neither.
		rp.setAppKey(GPRS_SERVER_APPKEY);
		UserUnitInfo uuinfo = new UserUnitInfo();
		uuinfo.setPoliceName(root.elementTextTrim("UserName"));
		uuinfo.setPoliceSfzh(root.elementTextTrim("UserIDCard"));
		uuinfo.setUnitCode(root.elementTextTrim("DeptNo"));
		rp.setUuInfo(uuinfo);
		QueryResult qr = dri.query(rp);
		if(qr.getState() == 0){
			return qr.toString();
		} else {
			return "-1 " + qr.getErrMsg();
		}
	}
	
	@WebMethod(operationName="getdsbylocalobject")
	public String getdsbylocalobject(@WebParam(name="LocalObject") String LocalObject){
		return dri.getDS(LocalObject);
	}
	
	@WebMethod(operationName="operation")
	public String operation(@WebParam(name="SqlText") String SqlText){
		try {
			Document doc = XmlHelper.getDoc(SqlText);
			if(doc == null) throw new ServiceException("请求XML格式错误");
			IDURequest idu = ParseIDUDocument.parse(doc);
			IDUResult idur = dri.executeIDU(idu);
			// State 1 becomes -1 and any other state becomes 0, joined to the message by ||. Every
			// exception, including one for malformed XML, yields "-1||" plus its message.
			return (idur.getState() == 1 ? -1 : 0) + "||" + idur.getErrMsg();
		} catch (Exception e) {
			return "-1||" + e.getMessage();
		}
	}
	/**
	 * Converts a 1-based starting row into the 1-based page that holds it, and treats values of
	 * zero or below as 1. For example, start 7 with size 3 gives (6/3)+1 = 3, and start 8 also
	 * gives 3, so a start inside a page rounds down to that page.
	 */
	private int getPageNumber(int startRowIndex,int pageSize){
		int pageNumber=1;
		if(startRowIndex<=0){
			startRowIndex=1;
		}
		if(pageSize<=0){
			pageSize=1;
		}
		if(startRowIndex<=1){
			pageNumber = 1;
		}else{
			pageNumber = ((startRowIndex-1)/pageSize)+1;
		}
		return pageNumber;
	}
}
