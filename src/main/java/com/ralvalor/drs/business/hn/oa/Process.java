/*
 * Runs a query-only call to the OA process-lock web service and returns its reply as a one-row
 * result. process runs OrganizeSql, then reads the c_unitid, c_userid and c_processid conditions
 * and rejects the request if any is empty. It resolves the unit ID through getPunitId and
 * DataInit, and builds the service address from the data source URL for that unit. It calls
 * OAClient with the processLockProcess interface, and analysisWsRes turns a "true" reply into the
 * row.
 */
package com.ralvalor.drs.business.hn.oa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.util.HelpFunction;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程枷锁接口封装类. 查询条件包含 c_unitid、c_userid 和 c_processid.
 */
public class Process implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(Process.class);

	/**
	 * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("process processing ...");
		// Every non-query operation is rejected before any SQL is organised or any remote call is
		// made.
		if (DataOperateType.query != sheet.getDoType()) {
			throw new ServiceException("流程枷锁接口不支持采集操作");
		}
		
		// 1 组织SQL
		new OrganizeSql().process(sheet);
		
		// 2 获取请求参数
		LinkedHashMap<String, String> conditions = SqlUtils
				.fetchQueryCondition(sheet.getQueryParameters().getCondition());
		String unitId = conditions.get("c_unitid");
		String pId = conditions.get("c_userid");
		String processId = conditions.get("c_processid");
		// All three conditions are required; c_userid is sent to the service as pId.
		if (HelpFunction.isEmpty(unitId) || HelpFunction.isEmpty(pId)
				|| HelpFunction.isEmpty(processId)) {
			throw new ServiceException("请求参数unitid、userid或者processid为空");
		}
		
		// 3 解析单位ID和动态WSDL替换
		DataInit di = new DataInit();
		// For example, "12#34" is resolved through DataInit from unit "12" and parent "34", while
		// "12" with no '#' is kept as it is.
		unitId = getPunitId(unitId, di);
		if (HelpFunction.isEmpty(unitId)) {
			throw new ServiceException("无法获取单位ID");
		}
		
		// 4 组织请求参数
		OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		if (null == ds) {
			throw new ServiceException("数据源映射配置不完整");
		}
		InvokerParams params = new InvokerParams()
				.setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
				.setProcessId(processId)
				.setpId(pId)
				.setInterFaceType(IntFaceType.processLockProcess);
		OAClient client = new OAClient(params);
		String resultStr = "";
		// Any client failure is logged and rethrown as a ServiceException that carries only the
		// original message.
		try {
			resultStr = client.exeHttpRequest();
		} catch (Exception e) {
			log.error("client invoke error : {}", e.getMessage());
			throw new ServiceException(e.getMessage());
		}

		// 5 解析结果集并返回
		analysisWsRes(resultStr, sheet);
	}

	/**
	 * <li>解析WebService调用结果</li><br>
	 * @param res Webservice返回结果
	 * @param sheet 采集对象
	 * @throws ServiceException
	 */
	private void analysisWsRes(String res, WorkSheet sheet) throws ServiceException {
		
		// The comparison ignores case, so "TRUE" is accepted and anything else, such as "false",
		// throws.
		if (!"true".equals(res.toLowerCase())) {
			throw new ServiceException("流程枷锁接口返回错误");
		}
		// 返回一条记录, 每个采集字段的值均为接口返回结果
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = Maps.newHashMap();
		// Every mapped local field gets the raw reply. A "TRUE" reply with fields a and b gives
		// {a:"TRUE", b:"TRUE"}, keeping the reply's own case.
		Iterator<String> colIt = sheet.getOutLocalMapFields().keySet().iterator();
		while (colIt.hasNext()) {
			String col = colIt.next();
			kvMaps.put(col, res);
		}
		kvMapList.add(kvMaps);
		
		// 6 封装采集结果
		sheet.setRowTotal(1);
		sheet.setQueryResult(kvMapList);
	}

	/**
	 * <li>获取单位ID</li><br>
	 * 
	 * 单位ID形如"单位ID#上级单位ID"时, 根据两者获取配置中的单位ID
	 * 
	 * @param unitid 请求参数中的单位ID
	 * @param di 单位配置
	 */
	private String getPunitId(String unitid, DataInit di) {
		// The check is indexOf > 0, so a leading '#' does not count: "#34" is returned unchanged.
		if(unitid.indexOf("#") > 0){
			String punitid = "";
			String[] array = null;
			array = unitid.split("#");
			// split drops trailing empty strings, so "12#" yields ["12"], returns "", and process
			// then throws.
			if (array.length < 2) {
				return "";
			}
			punitid = array[1];
			unitid = array[0];	
			unitid = di.getPUnitId(unitid,punitid);	//获取配置中正确的单位id
		
		}
		return unitid;
	}
}
