/*
 * Answers query work sheets for OA notices by calling the remote OA service and mapping its XML
 * reply onto the sheet's fields. process resolves the parent unit id through DataInit from
 * c_unitid and c_punitid, and uses it to rewrite the data source URL. It then picks list or detail
 * mode from c_tzid. The same c_tzid test chooses both the remote interface and the parser:
 * analysisWsResList handles many inform elements, and analysisWsResDetail reads one notice from
 * the root. Each parser writes rows and a total to the sheet only after the whole reply has
 * parsed.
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
 * OA通知通报接口。
 */
public class Inform implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(Inform.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("inform processing ...");
		// Only query sheets are handled; any other operation type fails before the remote call.
		if (DataOperateType.query != sheet.getDoType()) {
			throw new ServiceException("通知通告接口不支持采集操作");
		}

		// 整理查询条件
		new OrganizeSql().process(sheet);

		// SQL到ARGS，并获取当前用户的ID
		LinkedHashMap<String, String> conditions = SqlUtils
				.fetchQueryCondition(sheet.getQueryParameters().getCondition());
		String punitid = conditions.get("c_punitid");
		String pid = conditions.get("c_userid");
		// A non-empty notice id switches the whole request to detail mode.
		String tzid = conditions.get("c_tzid"); // 通告ID

		DataInit di = new DataInit();
		// c_unitid is passed straight to DataInit. Only the resolved parent unit id must be
		// non-empty here; c_userid is sent as given.
		punitid = di.getPUnitId(conditions.get("c_unitid"), punitid);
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

		// An empty or absent notice id selects the list call, which sends only the user id. A
		// notice id is sent through setMtgId in the detail call.
		if (HelpFunction.isEmpty(tzid)) {
			// 查询列表
			params = params.setpId(pid)
					.setInterFaceType(IntFaceType.informFindAll);
		} else {
			// 查询详情
			params = params.setpId(pid).setMtgId(tzid)
					.setInterFaceType(IntFaceType.informEditInform);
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
		if (HelpFunction.isEmpty(tzid)) {
			analysisWsResList(resultStr, sheet, pid);
		} else {
			analysisWsResDetail(resultStr, sheet);
		}
	}

	/**
	 * 分析接口返回结果（通告列表）
	 * 
	 * @param res
	 *            结果字符串
	 * @param sheet
	 *            工作单
	 * @param pid
	 *            用户ID
	 * @throws ServiceException
	 */
	private void analysisWsResList(String res, WorkSheet sheet, String pid)
			throws ServiceException {
		// One row is built per direct inform child of the root. Other columns take the trimmed
		// child text, or "" when the child is missing.
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = null;

		Document doc = null;
		Element rootEle = null;
		List<Element> eleList = Lists.newArrayList();

		try {
			doc = XmlHelper.getDoc(res);
			rootEle = doc.getRootElement();

			eleList = rootEle.elements("inform");
			if (!HelpFunction.isEmpty(eleList)) {
				for (Element ele : eleList) {
					kvMaps = Maps.newHashMap();
					Set<String> queryFields = sheet.getOutLocalMapFields()
							.keySet();
					Iterator<String> colIt = queryFields.iterator();
					while (colIt.hasNext()) {
						String col = colIt.next();
						// The c_userid column is filled from the requesting user's id rather than
						// from the XML. The match is case-sensitive, so a key spelled C_USERID is
						// read from the reply instead.
						if ("c_userid".equals(col)) {
							kvMaps.put("c_userid", pid);
						} else {
							kvMaps.put(col, ele.elementTextTrim(col) == null ? ""
									: ele.elementTextTrim(col));
						}
					}
					kvMapList.add(kvMaps);
				}
			}
		} catch (Exception e) {
			log.error("解析通知通告列表信息错误: {}", e.getMessage());
			throw new ServiceException("封装列表结果错误:" + e.getMessage());
		}

		// The total equals the number of inform elements, which is also the number of rows.
		sheet.setRowTotal(Long.valueOf(eleList.size()));
		sheet.setQueryResult(kvMapList);
	}

	/**
	 * 分析接口返回结果（通告详细）
	 * 
	 * @param res
	 *            结果字符串
	 * @param sheet
	 *            工作单
	 * @throws ServiceException
	 */
	private void analysisWsResDetail(String res, WorkSheet sheet)
			throws ServiceException {
		// The detail reply is read from the root element itself, which yields at most one row.
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = null;

		try {
			Document doc = XmlHelper.getDoc(res);
			Element rootEle = doc.getRootElement();
			if (null != rootEle) {
				kvMaps = Maps.newHashMap();
				Set<String> queryFields = sheet.getOutLocalMapFields().keySet();
				Iterator<String> colIt = queryFields.iterator();
				while (colIt.hasNext()) {
					String col = colIt.next();
					// The c_fj column is matched without regard to case. It collects every direct
					// fujian child of the root as serialized XML inside a root wrapper: two
					// attachments give "<root>" followed by both fujian elements and "</root>",
					// and none gives "<root></root>".
					if ("c_fj".equals(col.toLowerCase())) {
						StringBuilder fujianSb = new StringBuilder("");
						List<Element> fjEleList = rootEle.elements("fujian");
						if (!HelpFunction.isEmpty(fjEleList)) {
							for (Element fj : fjEleList) {
								fujianSb.append(fj.asXML());
							}
						}
						fujianSb.insert(0, "<root>").append("</root>");
						kvMaps.put(col, fujianSb.toString());
					} else {
						// Unlike the list parser, a missing child is stored as null here, not "".
						kvMaps.put(col, rootEle.elementTextTrim(col));
					}
				}
				kvMapList.add(kvMaps);
			}
		} catch (Exception e) {
			log.error("解析通知通告详细信息错误: {}", e.getMessage());
			throw new ServiceException("封装详细结果错误:" + e.getMessage());
		}

		// The total is fixed at 1, even when no row was added.
		sheet.setRowTotal(1L);
		sheet.setQueryResult(kvMapList);
	}
}
