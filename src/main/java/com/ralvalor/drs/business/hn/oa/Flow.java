/*
 * Answers query work sheets for OA workflow data by calling a remote OA web service and turning
 * its XML reply into rows. process reads c_unitid, c_punitid and c_userid from the sheet's
 * condition and resolves the parent unit id through DataInit. That id is used to rewrite the data
 * source URL before an OAClient is built. The local table name picks both the remote interface and
 * the parser: t_oa_dbgz goes to the pending-work call and analysisDaiBanRes, any other table to
 * the flow-type call and analysisFlowRes. Both parsers build one entry per key of the sheet's
 * out-local field map and store the rows and a total on the sheet.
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
 * OA流程接口。
 */
public class Flow implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(Flow.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("flow processing ...");

		// Only query sheets are handled; any other operation type is rejected before conditions
		// are read or the remote service is called.
		if (DataOperateType.query != sheet.getDoType()) {
			throw new ServiceException("流程接口不支持采集操作");
		}

		// 整理查询条件
		new OrganizeSql().process(sheet);

		// SQL到ARGS，并获取当前用户的ID
		LinkedHashMap<String, String> conditions = SqlUtils
				.fetchQueryCondition(sheet.getQueryParameters().getCondition());
		// A condition that is absent yields null. Unit and user ids are required below, while
		// c_punitid may be absent because it is only passed to DataInit, whose result is what gets
		// checked.
		String unitid = conditions.get("c_unitid");
		String punitid = conditions.get("c_punitid");
		String pid = conditions.get("c_userid");

		// 校验参数并获取上级单位id
		if (HelpFunction.isEmpty(unitid) || HelpFunction.isEmpty(pid)) {
			throw new ServiceException("请求参数c_unitid或c_userid为空");
		}
		DataInit di = new DataInit();
		// The resolved parent unit id must be non-empty, since it is what selects the host in the
		// web service URL.
		punitid = di.getPUnitId(unitid, punitid);
		if (HelpFunction.isEmpty(punitid)) {
			throw new ServiceException("无法获取上级单位ID");
		}

		// 获取WS地址
		OutsideDataSource ds = DaoService.getDataSourceDao().getDS(
				sheet.getCurrOutTable().getOutdsId());
		if (null == ds) {
			throw new ServiceException("数据源映射配置不完整");
		}

		// ws客户端构建
		InvokerParams params = new InvokerParams().setWsAddress(di
				.replaceWsdlIp(ds.getUrl(), punitid));

		// The table name is lower-cased first, so T_OA_DBGZ also takes this branch. The same test
		// is repeated after the call to choose the parser, so both tests must stay in step.
		if ("t_oa_dbgz".equals(sheet.getQueryParameters().getLocalTable()
				.toLowerCase())) {
			// Paging values are sent as strings and unchanged: page number 2 with page size 20
			// sends first "2" and max "20".
			params = params.setpId(pid).setFirst(sheet.getQueryParameters().getPageNumber() + "").setMax(sheet.getQueryParameters().getPageSize() + "")
					.setInterFaceType(IntFaceType.flowDaiBan);
		} else {
			// The flow-type call sends the unit id as well as the user id, and no paging.
			params = params.setUnitId(unitid).setpId(pid)
					.setInterFaceType(IntFaceType.flowSelectFLow);
		}

		OAClient client = new OAClient(params);

		// 调用ws接口获取返回结果
		String resultStr;
		try {
			resultStr = client.exeHttpRequest();
		} catch (Exception e) {
			log.error("client invoke error : {}", e.getMessage());
			// Only the message text of the failure is carried into the ServiceException.
			throw new ServiceException(e.getMessage());
		}

		// 分析返回结果并封装结果
		if ("t_oa_dbgz".equals(sheet.getQueryParameters().getLocalTable()
				.toLowerCase())) {
			analysisDaiBanRes(resultStr, sheet);
		} else {
			// Every '&' is removed from the flow reply before parsing, so text such as "a&b"
			// arrives in the rows as "ab". The pending-work reply is parsed unchanged.
			analysisFlowRes(resultStr.replace("&", ""), sheet, pid, unitid);
		}
	}

	/**
	 * 分析流转信息结果集
	 * 
	 * @param res
	 *            结果字符串
	 * @param sheet
	 *            工作单
	 * @param pId
	 *            用户ID
	 * @param unitId
	 *            单位ID
	 * @throws ServiceException
	 */
	private void analysisFlowRes(String res, WorkSheet sheet, String pId,
			String unitId) throws ServiceException {
		// Rows come only from the flow children of the first flowtype element that has a
		// flowtypename child. Earlier flowtype elements without that child are skipped, and later
		// ones are ignored.
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = null;

		Document doc = null;
		Element rootEle = null;
		List<Element> eleList = Lists.newArrayList();

		try {
			doc = XmlHelper.getDoc(res);
			rootEle = doc.getRootElement();

			// elements() returns direct children of the root only, so flowtype elements nested
			// deeper are not seen.
			eleList = rootEle.elements("flowtype");
			if (!HelpFunction.isEmpty(eleList)) {
				for (Element ele : eleList) {
					Element eflowtypeName = ele.element("flowtypename");
					if (null == eflowtypeName) {
						continue;
					}

					List<Element> flows = ele.elements("flow");
					for (Element f : flows) {
						kvMaps = Maps.newHashMap();
						Set<String> queryFields = sheet.getOutLocalMapFields()
								.keySet();
						Iterator<String> colIt = queryFields.iterator();
						while (colIt.hasNext()) {
							String col = colIt.next();
							// Each key of the out-local field map names a child of the flow
							// element. A missing or blank child is stored as "", so every mapped
							// key appears in every row.
							kvMaps.put(col, HelpFunction.isEmpty(f
									.elementTextTrim(col)) ? "" : f
									.elementTextTrim(col));
						}
						kvMapList.add(kvMaps);
					}

					// 只处理第一个带流程类型名称的节点
					break;
				}
			}
		} catch (Exception e) {
			// Any failure, including malformed XML, becomes a ServiceException before the sheet is
			// touched, so no partial rows are stored.
			log.error("解析OA流转信息错误: {}", e.getMessage());
			throw new ServiceException("封装列表结果错误:" + e.getMessage());
		}

		// The total counts the collected rows. For example, one flowtype holding three flows
		// gives a total of 3 and three rows.
		sheet.setRowTotal(Long.valueOf(kvMapList.size()));
		// Rows are stored even when the list is empty, so a reply without a named flowtype gives
		// an empty list and a total of 0.
		sheet.setQueryResult(kvMapList);
	}

	/**
	 * 分析待办工作结果集
	 * 
	 * @param resultStr
	 *            结果字符串
	 * @param sheet
	 *            工作单
	 * @throws ServiceException
	 */
	private void analysisDaiBanRes(String resultStr, WorkSheet sheet)
			throws ServiceException {
		// One row is built per direct process child of the root, with no flowtype filtering.
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = null;

		Document doc = null;
		Element rootEle = null;
		List<Element> eleList = Lists.newArrayList();

		try {
			doc = XmlHelper.getDoc(resultStr);
			rootEle = doc.getRootElement();

			eleList = rootEle.elements("process");
			if (!HelpFunction.isEmpty(eleList)) {
				for (Element ele : eleList) {
					kvMaps = Maps.newHashMap();

					Set<String> queryFields = sheet.getOutLocalMapFields().keySet();
					Iterator<String> colIt = queryFields.iterator();
					while (colIt.hasNext()) {
						String col = colIt.next();
						// elementTextTrim returns null for a missing child, which is stored as "",
						// so each row holds every mapped key.
						kvMaps.put(col, null == ele.elementTextTrim(col) ? ""
								: ele.elementTextTrim(col));
					}

					kvMapList.add(kvMaps);
				}
			}
		} catch (Exception e) {
			log.error("解析待办工作信息错误: {}", e.getMessage());
			throw new ServiceException("封装列表结果错误:" + e.getMessage());
		}

		// The total is the number of process elements, which equals the row count. For example,
		// five process elements give five rows and a total of 5, whatever page size was requested.
		sheet.setRowTotal(null == eleList ? 0 : Long.valueOf(eleList.size()));
		sheet.setQueryResult(kvMapList);
	}
}
