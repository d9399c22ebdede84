/*
 * Runs a query against an external web service for query-type work sheets. process rewrites the
 * sheet's SQL, then splits the table owner into service and dataset codes. It builds the
 * requesting-user values, the selected columns and a WHERE clause, and packs them into a seven-row
 * string array for JLQueryClientUtil. checkReturnXML turns the reply into a dom4j document.
 * fatchQueryResult reads a status row, a column-name row and the data rows, checks the status
 * through checkError, and stores the row total and one page of rows on the sheet.
 */
package com.ralvalor.drs.business.jl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.JLBDCXErrorDesc;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.jl.JLQueryClientUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 吉林本地查询业务逻辑类
 *
 */
public class JLBDCXBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(JLBDCXBusiness.class);

	/** WebService接口信息 */
	private static final String targetNamespace = "http://server.webservice.dsp.dm.com";//命名空间
	private static final String methodName = "QueryToXml";//操作名
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		// Any other operation type leaves the sheet untouched.
		if (sheet.getDoType() == DataOperateType.query) {
			//对获取的SQL进行加工
			OrganizeSql osql = new OrganizeSql();
			// Runs before the sheet's translated WHERE SQL and field mappings are read below.
			osql.process(sheet);

			QueryRequest queryRequest = sheet.getQueryParameters();
			OutsideTable outsideTable = sheet.getCurrOutTable();
			OutsideDataSource dataSource = DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId());

			String serviceId = "";
			String dataObjectCode = "";
			// The owner must contain a comma; for example "S1,D1" gives serviceId "S1" and
			// dataObjectCode "D1". A null, empty or comma-free owner is rejected, and text after a
			// second comma is ignored.
			if(HelpFunction.isEmpty(outsideTable.getOwner())||outsideTable.getOwner().indexOf(",") == -1){
				throw new ServiceException("吉林数据源外部数据对象所有者配置错误");
			}else{
				// 所有者配置格式：服务代码,数据集代码
				String[] serviceDataset = outsideTable.getOwner().split(",");
				serviceId = serviceDataset[0];
				dataObjectCode = serviceDataset[1];
			}
			
			if (log.isDebugEnabled()) {
				log.debug("SenderID=["+ dataSource.getUsername() +"]");
				log.debug("ReceiverID=["+ outsideTable.getOwner()+"]");
				log.debug("ServiceID=["+ serviceId + "]");//服务代码
				log.debug("DataSetID=["+ dataObjectCode + "]");//数据集代码
			}
			
			UserUnitInfo userUnitInfo = queryRequest.getUuInfo();
			String userInfo = dataSource.getPassword();
			// With a single value, that value becomes the unit code, and the name and ID number
			// come from the request's user info. Otherwise the first three comma-separated values
			// supply the name, ID number and unit code, and the third slot is a single space.
			String[] userINfoArr = userInfo.split(",");
			String[] endUser = new String[4];
			if(userINfoArr.length == 1){
				endUser[0] = userUnitInfo.getPoliceName();//请求用户名称
				endUser[1] = userUnitInfo.getPoliceSfzh();//请求人员身份证号
				endUser[2] = userUnitInfo.getPoliceName();//请求用户名称
				endUser[3] = userINfoArr[0];//请求用户单位code
			}else{
				endUser[0] = userINfoArr[0];//请求用户名称
				endUser[1] = userINfoArr[1];//请求人员身份证号
				endUser[2] = " ";//请求用户名称
				endUser[3] = userINfoArr[2];//请求用户单位code
			}
			
			//查询字段组装
			LinkedHashMap<String, String> localOutMapFields = sheet.getLocalOutMapFields();
			// At least one mapped field is required, because the mapped outside field names become
			// the requested columns.
			if(localOutMapFields == null || localOutMapFields.size()==0){
				throw new ServiceException("请提供查询字段");
			}
			
			// The values follow LinkedHashMap insertion order, so requiredItems lists the outside
			// fields in mapping order, upper-cased.
			Collection<String> outsideFields = localOutMapFields.values();
			String[] requiredItems = new String[outsideFields.size()];
			int index=0;
			for(String field : outsideFields){
				requiredItems[index] = field.toUpperCase();//统一改成大写
				index++;
			}
			String whereSql = sheet.getTranslateWhereSql();
			// Tables whose id contains t_zdryjbxx, in any case, get the extra filter yxx = '1'
			// appended.
			if(sheet.getCurrOutTable().getId().toLowerCase().contains("t_zdryjbxx")) {
				whereSql += " and yxx = '1' ";
			}
			String condtion = sheet.getCurrOutTable().getCondition();
			log.debug("condtion:" +condtion);
			// The configured condition is concatenated directly, so it must carry its own leading
			// connector such as " and ...".
			if (!StringUtils.isEmpty(condtion)){
				whereSql = whereSql + condtion;
			}
			log.debug("whereSql:" + whereSql);
			// The rows are sent in a fixed order: sender, service code, four user values, dataset
			// code, WHERE clause, requested columns, and an empty extra-parameters entry. The
			// table timeout is multiplied by 1000 when it is passed to the call.
			String[][] requestString = new String[][]{
					{ dataSource.getUsername()},//发送方--接口提供方信息
					{ serviceId },//服务代码
					endUser,//请求用户信息
					{dataObjectCode},//数据集代码
					{whereSql},//查询条件
					requiredItems,//需要查询的字段
					{""},//存放查询时的附加参数，全为“与”关系，为键值对形式
			};
			
			//调用WebService接口
			String returnXml = JLQueryClientUtil.commonInvokeQuality(dataSource.getUrl(), targetNamespace, methodName, requestString, (outsideTable.getTimeout())*1000);
			if (log.isDebugEnabled()) {
				log.debug("返回的请求结果xml:" + returnXml);
			}
			
			//解析结果
			Document doc = checkReturnXML(returnXml);
			
			//XML格式化为Map对象， 查询结果放入sheet中
			fatchQueryResult(sheet, doc);
		}
	}
	
	/**
	 * 把xml字符串转化为dom对象
	 * @param returnXml    待解析的xml字符串
	 * @return     Document对象
	 * @throws ServiceException
	 */
	@SuppressWarnings("rawtypes")
	private Document checkReturnXML(String returnXml) throws ServiceException{
		// An empty reply and a reply that XmlHelper cannot parse both fail with the same message.
		if(StringUtils.isEmpty(returnXml)){
			throw new ServiceException("返回结果为空");
		}
		
		Document doc = XmlHelper.getDoc(returnXml);
		if(doc == null ){
			throw new ServiceException("返回结果为空");
		}
		
		return doc;
	}
	
	/**
	 * 解析查询结果
	 * @param sheet      工作单对象
	 * @param doc        返回结果的Document对象
	 * @throws ServiceException 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void fatchQueryResult(WorkSheet sheet, Document doc) throws ServiceException {
		String statusCode = "";
		String size = "";
		// Row 0 holds the status code and, on success, the total count. Row 1 holds the column
		// names, and data rows start at index 2.
		List<Node> rowNodes = doc.selectNodes("RBSPMessage/Method/Items/Item/Value/Row");
		if(rowNodes != null && rowNodes.size() > 0){
			//1. 解析错误码
			statusCode = ((Element) rowNodes.get(0).selectNodes("Data").get(0)).getText();
			if (log.isDebugEnabled()) {
				log.debug("StateCode: " + statusCode);
			}
			
			// The total is read only when the status is "000". An empty size gives a total of 0.
			if("000".equals(statusCode)){
				//2. 解析总记录数
				size = ((Element)rowNodes.get(0).selectNodes("Data").get(1)).getText();
			}
		}
		
		//错误码检查
		checkError(statusCode);	
		
		//记录总数
		sheet.setRowTotal(StringUtils.isEmpty(size)?0:Long.parseLong(size));
		
		//具体返回结果，第二行为列名
		List<Node> cols = rowNodes.get(1).selectNodes("Data");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		// Pages are 1-based. With pageSize 10, page 1 starts at row 2, and page 3 starts at
		// 3*10-10+2 = 22.
		int pageNumber = sheet.getQueryParameters().getPageNumber();//当前页
        int pageSize = sheet.getQueryParameters().getPageSize();//页面最大值
        int startIndex = 2;
        if (pageNumber > 1) {
            startIndex = (pageNumber * pageSize) - pageSize + 1 + 1;
        }

        // endIndex is inclusive. Page 3 of size 10 reads rows 22 to 31, or fewer if the reply ends
        // sooner.
        int endIndex = startIndex + pageSize - 1;
		
		for(int x=startIndex; x < rowNodes.size(); x++){
			HashMap<String, String> kvMaps = new HashMap<String, String>();
			List<Node> data = rowNodes.get(x).selectNodes("Data");
			for(int j=0; j<cols.size(); j++){
				// Column names are lower-cased to form the map keys, and the household gender code
				// dictionary header is renamed to xbdm.
				String colName = cols.get(j).getText().toLowerCase();
				if("户政性别代码字典".equalsIgnoreCase(colName)){
					colName = "xbdm";
				}
				kvMaps.put(colName, data.get(j).getText());
			}
			rows.add(kvMaps);
			
			// Stopping after row endIndex is added caps the page at pageSize rows.
			if(x==endIndex) break;
		}
		sheet.setQueryResult(rows);
	}
	
	/**
	 * 请求用户信息字段检查
	 * @param uuInfo
	 * @throws ServiceException 
	 */
	private void checkUserInfo(UserUnitInfo uuInfo) throws ServiceException{
		// Rejects user info that is missing or that lacks either the name or the ID number.
		if(uuInfo == null){
			throw new ServiceException("请提供请求用户信息");
		}
		
		if(StringUtils.isEmpty(uuInfo.getPoliceName())
				|| StringUtils.isEmpty(uuInfo.getPoliceSfzh())){
			throw new ServiceException("请求用户信息不全");
		}
	}
	
	/**
	 * 错误码检查
	 * @param statusCode
	 * @throws ServiceException
	 */
	private void checkError(String statusCode) throws ServiceException {
		// Any code other than "000", including the empty string, is mapped by JLBDCXErrorDesc to a
		// message that is logged and then thrown.
		if(!"000".equals(statusCode)){
			String errorDesc = JLBDCXErrorDesc.getInstance().getDesc(statusCode);
			log.error("吉林本地查询接口返回错误消息，statusCode=" + statusCode + ", Desc=" + errorDesc);
			throw new ServiceException(errorDesc);
		}
	}
}
