/*
 * Queries the OA flow-state web service and returns the state fields as a single row. The
 * interface is chosen from the local table and the conditions. Any table other than t_oa_nextstate
 * asks for the first state by flowid. For t_oa_nextstate, a processid asks for next states by
 * process, and without one, flowid plus stateid are used. The parent unit is resolved through
 * DataInit to build the service address. The reply has every '&' removed and is then parsed by
 * analysisStateRes, which copies root child texts into the mapped fields.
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

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流转状态接口. 本地表为 t_oa_nextstate 时查询下一状态, 否则查询初始状态.
 */
public class State implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(State.class);

	/**
	 * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("nextstate processing...");
		if (DataOperateType.query != sheet.getDoType()) {
			throw new ServiceException("流转状态接口不支持采集操作");
		}
		// 1 组织SQL
		new OrganizeSql().process(sheet);
		
		// 2 获取请求参数
		LinkedHashMap<String, String> conditions = SqlUtils
				.fetchQueryCondition(sheet.getQueryParameters()
						.getCondition());

		boolean ifFirst = true; // 是否为流程初始状态接口
		boolean ifNextByFlowId = false; // 根据流程ID获取下一流转状态flag
		
		// The table name is compared without regard to case; any other table name means an
		// initial-state query.
		if("t_oa_nextstate".equals(sheet.getQueryParameters().getLocalTable().toLowerCase())){
			ifFirst = false;
		}
		String flowId = conditions.get("c_flowid");
		String unitId = conditions.get("c_unitid");
		String punitId = conditions.get("c_punitid");
		
		// 2.1 检查必须参数
		if (HelpFunction.isEmpty(flowId)) {
			throw new ServiceException("请求参数c_flowid不可空");
		}
		String stateId = "";
		String processId = "";
		if (!ifFirst) {
			stateId = conditions.get("c_stateid");
			processId = conditions.get("c_processid");
			
			// At least one of stateid and processid is needed. When both are given, processid wins
			// and stateid is ignored.
			if (HelpFunction.isEmpty(stateId) && HelpFunction.isEmpty(processId)) {
				throw new ServiceException("请求参数c_stateid或c_processid不可空");
			}
			
			// 2.1.1 未传processid时, 根据flowid查询下一状态
			if(HelpFunction.isEmpty(processId)){
				ifNextByFlowId = true;
			}
		}
		
		//3 解析上级单位ID
		DataInit di = new DataInit();		
		// The unit and parent conditions go to DataInit together, and an empty result stops the
		// query before the data source lookup.
		punitId = di.getPUnitId(unitId, punitId);
		if (HelpFunction.isEmpty(punitId)) {
			throw new ServiceException("无法获取上级单位ID");
		}
		
		//4 组织请求参数
		OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		if (null == ds) {
			throw new ServiceException("数据源映射配置不完整");
		}		
		// The address is fixed first; each branch then adds its own parameters and interface type
		// through chained setters.
		InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), punitId));// 替换上级单位ID		
		if (ifFirst) {	// 初始状态接口, 传递 flowid 参数
			params = params.setFlowId(flowId).setInterFaceType(IntFaceType.stateFirstState);
		} else {
			if (!ifNextByFlowId) {	// 下一状态接口, 传递 processid 参数
				params = params.setProcessId(processId).setInterFaceType(IntFaceType.stateGetNextStates);
			} else {	// 根据流程ID获取下一状态接口, 传递 flowid 和 stateid 参数
				params = params.setFlowId(flowId).setStateId(stateId).setInterFaceType(IntFaceType.stateGetNextStatesByFlowid);
			}
		}
		OAClient client = new OAClient(params);
		String resultStr = "";
		try {
			//5 执行客户端
			resultStr = client.exeHttpRequest();
		} catch (Exception e) {
			log.error("client invoke error : {}", e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		
		// 去除返回内容中的"&"后再解析
		analysisStateRes(resultStr.replace("&", ""), sheet);
	}
	
	/**
	 * <li>解析流转状态返回的结果集</li><br>
	 * 流转状态接口返回一组字段值,没有属性. 转换为记录集合.
	 * 采集字段"formrights"的值为所有formrights标签文本, 以逗号拼接.
	 * @param res Webservice返回结果
	 * @param sheet 采集对象
	 * @throws ServiceException
	 */
	private void analysisStateRes(String res, WorkSheet sheet) throws ServiceException {
		// An empty reply is rejected before any XML parsing is attempted.
		if (HelpFunction.isEmpty(res)) {
			throw new ServiceException("接口返回为空");
		}
		//流转状态接口只返回一条记录
		List<HashMap<String, String>> kvMapList = Lists.newArrayList();
		HashMap<String, String> kvMaps = Maps.newHashMap();
		
		Document doc = null;
		Element rootEle = null;
		List<Element> eleList = Lists.newArrayList();
		try {
			//1 获取OA返回字段值
			doc = XmlHelper.getDoc(res);
			//获取根节点
			rootEle = doc.getRootElement();
			
			//2 遍历采集
			Iterator<String> colIt = sheet.getOutLocalMapFields().keySet().iterator();
			while (colIt.hasNext()) {
				
				String col = colIt.next();
				//2.1 拼接formrights字段
				if ("formrights".equals(col)) {
					StringBuilder valSb = new StringBuilder("");
					eleList = rootEle.elements("formrights");	//"formrights"为OA返回标签名称
					if (!HelpFunction.isEmpty(eleList)) {
						for(Element ele : eleList) {
							valSb.append(ele.getTextTrim()).append(",");	// 取标签文本
						}
					}
					kvMaps.put(col, (HelpFunction.isEmpty(valSb.toString()) ? "" : 
						valSb.deleteCharAt(valSb.length() - 1)).toString());
				} else {
					// Other columns take the trimmed text of the root child with the same name;
					// dom4j gives null when that child is absent.
					kvMaps.put(col, rootEle.elementTextTrim(col));
				}
			}
			//3 添加到集合中
			kvMapList.add(kvMaps);
		} catch (Exception e) {
			log.error("解析初始状态信息错误: {}", e.getMessage());
			throw new ServiceException("封装列表结果错误:" + e.getMessage());
		}
		//集合中只包含一条数据
		sheet.setRowTotal(kvMapList.size());
		sheet.setQueryResult(kvMapList);
	}
}
