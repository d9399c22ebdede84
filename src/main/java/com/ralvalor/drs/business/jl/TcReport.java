/*
 * Reports inserts, updates and deletes to an external SOAP service as one XML message. process
 * runs OrganizeSql, and for any operation other than a query it parses the template. It then adds
 * one Row element per row of every table under the Recorders item and sends the document to the
 * URL of the first table's data source. The reply's Error/Flag decides the outcome: a value of
 * false sets the sheet's return result to 0||ok, and any other value turns the error id into a
 * description and throws it.
 */
package com.ralvalor.drs.business.jl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.TcServiceErrorDesc;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.jl.ServiceImpl;
import com.ralvalor.drs.wsclient.jl.ServiceImplService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通查上报业务
 * 
 */
public class TcReport implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(TcReport.class);
	//上报报文模板
	private static String TCREPORTXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<RBSPMessage>\n"+
			"  <Method>\n"+
			"    <Name>Report</Name>\n"+
			"    <Security>\n"+
			"      <Signature/>\n"+
			"      <Encrypt Algorithm=\"\"/>\n"+
			"    </Security>\n"+
			"    <Items>\n"+
			"      <Item>\n"+
			"        <Name>SysAlias</Name>\n"+
			"        <Value Type=\"string\">\n"+
			"          <Data>DSjwzhxt</Data>\n"+
			"        </Value>\n"+
			"      </Item>\n"+
			"      <Item>\n"+
			"        <Name>Recorders</Name>\n"+
			"        <Value Type=\"arrayOfArrayOf_string\"></Value>\n"+
			"      </Item>\n"+
			"    </Items>\n"+
			"  </Method>\n"+
			"</RBSPMessage>";
	
	
	public void process(WorkSheet sheet) throws ServiceException {

		log.debug("TcWebservice business process ...");
		// 生成SQL
		new OrganizeSql().process(sheet);
		
		// A query only gets its SQL generated here. Nothing is sent and no return result is set.
		if (sheet.getDoType() != DataOperateType.query) {
			log.debug("Report Operation ...");
			//解析SyncData的数据
			ArrayList<Table> tableList = sheet.getIdup().getTables();
			
			// The template is parsed afresh on each call, so rows added below never build up in
			// the static string. itemList.get(1) relies on Recorders being the second Item in the
			// template.
			Document doc = XmlHelper.getDoc(TCREPORTXML);//xml格式表述的信息
			Element root = doc.getRootElement();
			List<Element> itemList = root.selectNodes("Method/Items/Item");
			Element valueItem = itemList.get(1).element("Value");
			
			for (Table table : tableList) {
				List<Row> rowList = table.getRows();
				for (Row row : rowList) {
					getOneRecord(valueItem.addElement("Row"), table.getOutTable().getOwner(), row);
				}
			}
			
			//读取数据源表信息
			OutsideDataSource ods = DaoService.getDataSourceDao().getDS(tableList.get(0).getOutTable().getOutdsId());
			
			//调用接口
			try {
				// All rows go in one message to the first table's data source, even when later
				// tables name another source.
				String retStr = invokeTcService(ods.getUrl(), doc.asXML());
				checkResult(retStr);
			} catch (MalformedURLException e) {
				throw new ServiceException("接口调用失败: "+e.getMessage());
			}catch(ServiceException ex){
				throw new ServiceException(ex.getMessage());
			}

			// Reached only when checkResult did not throw.
			sheet.setReturnResult("0||ok");
		}
	}
	
	
	/**
	 * 拼装一条操作记录
	 * 
	 * @param rowEle
	 * @param tcTabName
	 * @param row
	 */
	private void getOneRecord(Element rowEle, String tcTabName, Row row) {
		// Each Row is tagged with the upper-cased table owner and a state of i, u or d. Column
		// values become attributes of a single Data element, named by the upper-cased field names.
		// Rows of any other type keep only the tablename attribute.
		rowEle.addAttribute("tablename", tcTabName.toUpperCase());
		List<Column> columnList = row.getColumns();
		if (row.getType() == DataOperateType.insert) { //插入操作
			rowEle.addAttribute("state", "i");
			Element dataEle = rowEle.addElement("Data");
			for (Column col : columnList) {
				dataEle.addAttribute(col.getOutColumn().getFieldEnName().toUpperCase(), col.getValue());
			}
		} else if (row.getType() == DataOperateType.update) { //更新操作
			rowEle.addAttribute("state", "u");
			Element dataEle = rowEle.addElement("Data");
			for (Column col : columnList) {
				dataEle.addAttribute(col.getOutColumn().getFieldEnName().toUpperCase(), col.getValue());
			}
			// SqlWhere is the text that follows where plus one space, upper-cased. For example,
			// ... where id = 'a1' gives ID = 'A1'. The search for where is case-sensitive.
			rowEle.addElement("SqlWhere").addText(
					row.getTranslateCondition().substring(row.getTranslateCondition().indexOf("where") + 6).toUpperCase());
		} else if (row.getType() == DataOperateType.delete) { //删除操作
			rowEle.addAttribute("state", "d");
			rowEle.addElement("SqlWhere").addText(
					row.getTranslateCondition().substring(row.getTranslateCondition().indexOf("where") + 6).toUpperCase());
		}
	}

	/**
	 * Builds a JAX-WS client from the WSDL at the given URL on each call. A malformed URL raises
	 * MalformedURLException before any request is made.
	 */
	private String invokeTcService(String wsdl, String reportXml) throws MalformedURLException{
		log.debug("调用接口: " + wsdl);
		log.debug("接口参数: "+reportXml);
		ServiceImplService service = new ServiceImplService(new URL(wsdl),
				new QName("http://server.tcwebservice.tc.com", "ServiceImplService"));
		ServiceImpl serviceImpl = service.getServiceImpl();

		return serviceImpl.reportService(reportXml);
	}
	
	/**
	 * The reply must parse as XML. A Flag of false, in any letter case, means success. Any other
	 * text is an error, and its ErrID is looked up for a message.
	 */
	private void checkResult(String retStr)throws ServiceException{
		Document retDoc = XmlHelper.getDoc(retStr);
		if (null == retDoc) {
			throw new ServiceException("天成接口返回XML格式无效");
		}
		Element root = retDoc.getRootElement();
		Element errEle = (Element)root.selectSingleNode("Method/Items/Item/Error");
		if(!"false".equalsIgnoreCase(errEle.element("Flag").getTextTrim())){
			 throw new ServiceException(getErrorDesc(errEle.elementTextTrim("ErrID")));
		}
	}
	
	/**
	 * An empty code maps to a fixed unknown-error text. Other codes are resolved through the
	 * shared TcServiceErrorDesc instance.
	 */
	private String getErrorDesc(String code){
		if(HelpFunction.isEmpty(code)){
			return "未知错误代码";
		}
		return TcServiceErrorDesc.getInstance().getDesc(code);
	}
}
