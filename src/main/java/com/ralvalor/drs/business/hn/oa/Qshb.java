/*
 * Drives the OA report-and-request flow through two paths selected by operation type. For queries,
 * it resolves the parent unit, calls the qshbBanli interface with the process, qshb and user IDs,
 * and analysisBanliRes flattens the XML reply into one result row. For any other operation, it
 * parses the request XML, calls the interface named by its Method element and passes the whole XML
 * along. A "true" reply then sets the return result "0||ok". Both paths use DataInit to resolve
 * the unit and to build the service address from the data source URL.
 */
package com.ralvalor.drs.business.hn.oa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.oa.IntFaceType;
import com.ralvalor.drs.wsclient.hn.oa.InvokerParams;
import com.ralvalor.drs.wsclient.hn.oa.OAClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请示汇报流程封装类.
 * 
 * 该流程中采用了自定义的参数封装类{@link InvokerParams}.
 * 查询时调用办理接口(qshbBanli); 其他操作按请求XML中的Method调用对应接口,
 * 返回结果采用{@link WorkSheet#setReturnResult(String)}方法进行封装.
 */
public class Qshb implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(Qshb.class);

	/**
	 * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("qshb processing...");

		if (DataOperateType.query == sheet.getDoType()) {
			log.debug("query...");
			// 1 组织SQL
			new OrganizeSql().process(sheet);

			// 2 获取请求参数
			LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters()
					.getCondition());
			String punitId = conditions.get("c_punitid");
			
			DataInit di = new DataInit();			
			// The parent unit comes from DataInit using both c_unitid and c_punitid; an empty
			// result stops the query before any remote call.
			punitId = di.getPUnitId(conditions.get("c_unitid"),punitId);
			
			if (HelpFunction.isEmpty(punitId)) {
				throw new ServiceException("无法获取上级单位ID");
			}

			// 3 组织请求参数
			OutsideDataSource ds = DaoService.getDataSourceDao().getDS(
					sheet.getCurrOutTable().getOutdsId());
			if (null == ds) {
				throw new ServiceException("数据源映射配置不完整");
			}
			
			// The process, qshb and user IDs are passed on as they are, with no emptiness check in
			// this branch.
			InvokerParams params = new InvokerParams()
					.setWsAddress(di.replaceWsdlIp(ds.getUrl(), punitId))
	     			.setProcessId(conditions.get("c_processid"))
					.setQshbId(conditions.get("c_qshbid"))
					.setpId(conditions.get("c_userid"))
					.setInterFaceType(IntFaceType.qshbBanli);

			OAClient client = new OAClient(params);
			String resultStr = "";
			try {
				resultStr = client.exeHttpRequest();
			} catch (Exception e) {
				log.error("client invoke error : {}", e.getMessage());
				throw new ServiceException(e.getMessage()); 
			}

			// 解析结果集并返回
			analysisBanliRes(resultStr, sheet);
		} else {
			log.debug("operate...");
			Document doc = XmlHelper.getDoc(sheet.getIdup().getIduXml());
			if (null == doc) {
				throw new ServiceException("操作XML解析失败");
			}
			Element root = doc.getRootElement();
			// Method must exactly match an IntFaceType constant name. Enum valueOf throws
			// IllegalArgumentException for an unknown name and NullPointerException when the
			// element is missing.
			String method = root.elementTextTrim("Method");
			String unitId = root.elementTextTrim("unitid");
			DataInit di = new DataInit();
			// "12#34" resolves through DataInit with parent "34". For "12#", split yields ["12"],
			// so the parent is passed as null. A value without '#' is used directly, with no
			// DataInit lookup.
			if(unitId != null && unitId.indexOf("#") > 0){
				String[] arr = unitId.split("#");
				unitId = di.getPUnitId(arr[0], arr.length > 1 ? arr[1] : null);
			}			
			if (HelpFunction.isEmpty(unitId)) {
				throw new ServiceException("没有设置单位ID或无法获取上级单位ID");
			}
			OutsideDataSource ds = DaoService.getDataSourceDao().getDS(
					sheet.getCurrOutTable().getOutdsId());
			if (null == ds) {
				throw new ServiceException("数据源映射配置不完整");
			}
			InvokerParams params = new InvokerParams()
					.setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
					.setOperatXml(sheet.getIdup().getIduXml())
					.setInterFaceType(IntFaceType.valueOf(method));
			OAClient client = new OAClient(params);
			String resultStr = "";
			try {
				resultStr = client.exeHttpRequest();
			} catch (Exception e) {
				log.error("client invoke error : {}", e.getMessage());
				throw new ServiceException(e.getMessage()); 
			}
			// A successful operation must reply "true" in any letter case; its result goes through
			// setReturnResult, not setQueryResult.
			if (!"true".equals(resultStr.toLowerCase())) {
				throw new ServiceException("接口返回错误");
			}
			sheet.setReturnResult("0||ok");
		}
	}

	/**
	 * <li>解析请示汇报办理接口返回结果集</li><br>
	 * @param resultStr Webservice调用返回的结果集
	 * @param sheet
	 * @throws ServiceException
	 */
	private void analysisBanliRes(String resultStr, WorkSheet sheet) throws ServiceException {
		//Gather结果集为List<HashMap<String, String>>
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = Maps.newHashMap();
		
		//获取OA返回字段值
		Document doc = XmlHelper.getDoc(resultStr);
		Element root = null;
		
		// The root is assigned inside the condition. An unparseable reply or a missing root gives
		// zero rows instead of an error.
		if (null != doc && null != (root = doc.getRootElement())) {
			
			Element stateEle = root.element("state");
			Element isLasterEle = root.element("isLaster");
			Element qshbEle = root.element("qshb");
			
			// Each mapped field is routed by its lowercase name. stateid, flowid, statename and
			// formrights are read from <state>, islaster from <isLaster>, and every other field
			// from <qshb>.
			Set<String> queryFields = sheet.getOutLocalMapFields().keySet();
			Iterator<String> colIt = queryFields.iterator();
			
			while (colIt.hasNext()) {
				String col = colIt.next();
				if ("stateid".equals(col.toLowerCase())
						|| "flowid".equals(col.toLowerCase())
						|| "statename".equals(col.toLowerCase())
						|| "formrights".equals(col.toLowerCase())) {
					if (null == stateEle) {
						kvMaps.put(col, "");
					} else if ("formrights".equals(col.toLowerCase())) {
						// Only the fieldcode child of each <formrights> is collected, and entries
						// without one are skipped. Codes A and B give "A,B" once the trailing
						// comma is dropped.
						List<Element> formrightsList = stateEle.elements("formrights");
						StringBuilder frlSb = new StringBuilder("");
						if (!HelpFunction.isEmpty(formrightsList)) {
							for (Element formrights : formrightsList) {
								Element right = formrights.element("fieldcode");
								if (null != right) {
									frlSb.append(right.getTextTrim()).append(",");
								}
							}
						}
						kvMaps.put(col, HelpFunction.isEmpty(frlSb) ? "" : 
							frlSb.deleteCharAt(frlSb.length() - 1).toString());
					} else {
						// The child is looked up by the column name in its original case, so it
						// must match the XML element name exactly.
						String colValue = stateEle.elementTextTrim(col);
						kvMaps.put(col,
								HelpFunction.isEmpty(colValue) ? "" : colValue);
					}
				// islaster字段 	
				} else if ("islaster".equals(col.toLowerCase())) {
					
					if (null == isLasterEle) {
						kvMaps.put(col, "");
					} else {
						// The value is read from a child of <isLaster> named like the column, for
						// example <isLaster><islaster>1</islaster></isLaster>.
						String colValue = isLasterEle.elementTextTrim(col);
						kvMaps.put(col,
								HelpFunction.isEmpty(colValue) ? "" : colValue);
					}
				} else {
				    // 请示汇报字段
				    if (null == qshbEle) {
	                    kvMaps.put(col, "");
	                } else {
	                    // Each <fujian> element is serialised as XML, concatenated and wrapped in
	                    // <root>, so no attachments gives "<root></root>"; <yijian> is handled the
	                    // same way below.
	                    if ("fujian".equals(col.toLowerCase())) {
	                        List<Element> fujianList = qshbEle.elements("fujian");
	                        StringBuilder fujian =new StringBuilder("");
	                        if (!HelpFunction.isEmpty(fujianList)) {
    							for (Element fj : fujianList) {
    								fujian.append(fj.asXML());
    							}
    						}
	                        // 拼根节点 <root></root>
	                        kvMaps.put(col, String.format("%s%s%s", "<root>",fujian.toString(),"</root>"));
	                    } else if ("yijian".equals(col.toLowerCase())) {
	                        List<Element> yijianList = qshbEle.elements("yijian");
	                        StringBuilder yijian =new StringBuilder("");
	                        if (!HelpFunction.isEmpty(yijianList)) {
    							for (Element yj : yijianList) {
    								yijian.append(yj.asXML());
    							}
    						}
	                        kvMaps.put(col, String.format("%s%s%s", "<root>",yijian.toString(),"</root>"));
	                    } else if ("idea".equals(col.toLowerCase())) {
	                        String colValue = qshbEle.elementTextTrim("idea");
	                        kvMaps.put(col,
	                                HelpFunction.isEmpty(colValue) ? "" : colValue);
	                    }
	                }
				}
			}
			
			//返回结果集处理
			kvMapList.add(kvMaps);
			
			//封装结果集
			sheet.setRowTotal(1);
			sheet.setQueryResult(kvMapList);
		} else {
			sheet.setRowTotal(0);
			sheet.setQueryResult(kvMapList);
		}
	 }
}
