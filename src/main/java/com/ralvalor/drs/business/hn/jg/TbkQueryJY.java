/*
 * Looks up one officer through three chained calls to the same remote query method, and hands the
 * merged record to the work sheet. process runs OrganizeSql, then doQuery. doQuery splits the
 * comma-separated interface id into three ids and turns the sheet's where text into a condition
 * map. It then asks for the officer, then the department by the officer's glbm, then business data
 * by the officer's jh. Each stage adds keys to one shared map, and a miss at any stage yields no
 * result. The three id fields must be filled by initOtherInfo before any generate*XML method
 * builds a request.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 警员信息查询带出
 */
public class TbkQueryJY extends AbstractQuery implements WorkFlow {
	
	/**
	 * 警员信息接口标识
	 */
	private String jyjkid;

	/**
	 * 部门信息接口标识
	 */
	private String bmjkid;

	/**
	 * 业务信息接口标识
	 */
	private String ywjkid;
	
	/**
	 * 处理方法
	 */
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryJY--->process方法，开始处理业务!");
		// The sheet goes through OrganizeSql before doQuery reads its where-condition text.
		new OrganizeSql().process(sheet);
		doQuery(sheet);
		log.debug("退出TbkQueryJY--->process方法，结束处理业务!");
	}

	/**
	 * 初始化接口参数，执行查询并把结果写入WorkSheet
	 * 
	 * @param sheet
	 * @throws ServiceException
	 */
	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryJY-->doQuery方法");
		// initOtherInfo reads getJkid(), so it runs only after initArgument has been given the
		// current output table.
		initArgument(sheet.getCurrOutTable());
		initOtherInfo();
		//提取查询条件
		HashMap<String, String> condtionMap = getConditionMap(sheet.getTranslateWhereSql());
		List<HashMap<String, String>> retList = GetJyXX(condtionMap);
		sheet.setQueryResult(retList);// 把结果集压进WorkSheet
		// The total is 0 or 1, as set inside GetJyXX.
		sheet.setRowTotal(getTotalCount());// 设置查询总数
	}

	/**
	 * 初始化接口标识参数中owner字段信息
	 * 
	 * @throws ServiceException
	 */
	public void initOtherInfo() throws ServiceException {
		log.debug("进入TbkQueryJY-->initOtherInfo方法初始化接口参数jyjkid,bmjkid,ywjkid");
		// Exactly three parts are required. For "a,b,c" the ids are a, b and c. For "a,,c" the
		// middle id is empty but accepted. For "a,b," Java's split drops the trailing empty part,
		// leaves two, and throws.
		String[] jkid = getJkid().split(",");
		if (jkid.length != 3) {
			err = "错误:TbkQueryJY.initOtherInfo获取接口参数jyjkid,bmjkid,ywjkid时owner字段配置不是以两个\",\"进行拼接的，请检查外部对象ower字段配置有误";
			log.error(err);
			throw new ServiceException(err);
		} else {
			jyjkid = jkid[0];
			bmjkid = jkid[1];
			ywjkid = jkid[2];
		}
		log.debug("jyjkid=" + jyjkid);
		log.debug("bmjkid=" + bmjkid);
		log.debug("ywjkid=" + ywjkid);
	}

	/**
	 * 依次查询警员、部门、业务信息
	 * @param conditionMap
	 * @return
	 * @throws ServiceException
	 */
	public HashMap<String,String> getJyXX(HashMap<String,String> conditionMap) throws ServiceException {
		log.debug("进入TbkQueryJY-->getJyXX方法!");
		// The first request uses every condition entry. Later requests use only values read back
		// from earlier replies.
		String requestXml = generateJYXML(conditionMap);
		// The finally block closes the client once after all three calls, whether they return,
		// stop early with null or throw.
		try {
		String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
		HashMap<String,String> returnMap = getJYDATA(returnXml);
		if(HelpFunction.isEmpty(returnMap)) {
			return null;
		} 
		// The department lookup is keyed by glbm, which getJYDATA copied from the reply's BMDM.
		requestXml = generateBMXML(returnMap.get("glbm"));
		returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
		// getBMDATA adds bmqc to the same map and returns it, or returns null if the department is
		// not found.
		returnMap = getBMDATA(returnXml,returnMap);
		if(HelpFunction.isEmpty(returnMap)) {
			return null;
		}
		// The business lookup is keyed by jh, taken from the officer reply's JYBH.
		requestXml = generateYWXML(returnMap.get("jh"));
		returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
		// A null here, when no business data is found, also discards the officer and department
		// data already gathered.
		returnMap = getYWDATA(returnXml,returnMap);
		return returnMap;
		} finally {
			this.closeClient();
		}
	}
	/**
	 * 处理警员查询结果，返回带出的信息
	 * 
	 * @param conditionMap
	 * @throws ServiceException
	 */
	public List<HashMap<String, String>> GetJyXX(HashMap<String, String> conditionMap) throws ServiceException {
		log.debug("进入TbkQueryJY-->GetJyXX方法!");
		HashMap<String,String> returnMap = getJyXX(conditionMap);
		if(HelpFunction.isEmpty(returnMap)){
			log.debug("没有查询到记录");
			this.setTotalCount(0);
		    return null;
		}else{
			log.debug("查询到一条记录");
			log.debug("returnMap.toString()="+returnMap.toString());
			List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
			returnList.add(returnMap);
			this.setTotalCount(1);
			return returnList;
		}
	}

	/**
	 * 组装警员基本信息的查询参数xml
	 * 
	 * @param conditionMap
	 * @return
	 * @throws ServiceException
	 */
	public String generateJYXML(HashMap<String, String> conditionMap) throws ServiceException {
		log.debug("进入TbkQueryJY-->generateJYXML方法封装警员信息获取参数!");
		try {
			log.debug("接口标示jyjkid=" + jyjkid);
			log.debug("接口序列号：" + getJkxlh());
			StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strBu.append("<root><body>");
			// HashMap iteration order is unspecified, so the condition elements may appear in any
			// order. A null map throws here and is rethrown as ServiceException.
			for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				strBu.append("<").append(escapeXml(key)).append(">");
				strBu.append(escapeXml(value));
				strBu.append("</").append(escapeXml(key)).append(">");
			}
			// Only the first page of results is requested.
			strBu.append("<page>1</page>");
			strBu.append("</body></root>");
			String xmlDoc = strBu.toString();
			log.debug("警员基本信息查询xmlDoc：" + xmlDoc);
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(jyjkid).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
			// The whole document is lowercased, including the declaration and every condition
			// value. Escaping '>' keeps any value from closing the CDATA section early.
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc.toLowerCase()).append("]]></ser:XmlDoc>");
			String xmlParam = strParam.toString();
			log.debug("组装的报文xmlParam=" + xmlParam);
			return xmlParam;
		}catch (Exception e) {
			err = "错误:TbkQueryJY封装警员基本查询参数失败，" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * 组装部门查询的查询参数xml
	 * 
	 * @param glbm
	 * @return
	 * @throws ServiceException
	 */
	public String generateBMXML(String glbm) throws ServiceException {
		log.debug("TbkQueryJY-->generateBMXML方法封装警员部门信息查询参数!");
		try {
			log.debug("接口标示bmjkid=" + bmjkid);
			log.debug("接口序列号：" + getJkxlh());
			log.debug("glbm=" + glbm);
			StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strBu.append("<root><body>");
			// A null glbm stays null after escapeXml, and StringBuilder appends it as the text
			// "null".
			strBu.append("<glbm>").append(escapeXml(glbm)).append("</glbm>");
			strBu.append("<page>1</page>");
			strBu.append("</body></root>");
			String xmlDoc = strBu.toString();
			log.debug("部门查询xmlDoc：" + xmlDoc);
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(bmjkid).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc.toLowerCase()).append("]]></ser:XmlDoc>");
			String xmlParam = strParam.toString();
			log.debug("xmlParam=" + xmlParam);
			return xmlParam;
		} catch (Exception e) {
			err = "错误:TbkQueryJY封装部门查询参数失败，" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * 组装警员业务信息查询的查询参数xml
	 * 
	 * @param jybh
	 * @return
	 * @throws ServiceException
	 */
	public String generateYWXML(String jybh) throws ServiceException {
		log.debug("TbkQueryJY-->generateYWXML方法封装警员业务信息查询参数!");
		try {
			log.debug("接口标示ywjkid=" + ywjkid);
			log.debug("接口序列号：" + getJkxlh());
			log.debug("jybh=" + jybh);
			StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strBu.append("<root><body>");
			strBu.append("<jh>").append(escapeXml(jybh)).append("</jh>");
			strBu.append("<page>1</page>");
			strBu.append("</body></root>");
			String xmlDoc = strBu.toString();
			log.debug("警员业务查询xmlDoc=" + xmlDoc);
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(ywjkid).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc.toLowerCase()).append("]]></ser:XmlDoc>");
			String xmlParam = strParam.toString();
			log.debug("xmlParam=" + xmlParam);
			return xmlParam;
			
		} catch (Exception e) {
			err = "错误:TbkQueryJY封装业务查询参数失败，" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	

	/**
	 * Replaces the five XML special characters with entity references. For example, a<b&c becomes
	 * a&lt;b&amp;c. Null passes through unchanged.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析查询警员返回的信息
	 * 
	 * @throws ServiceException
	 */
	public HashMap<String, String> getJYDATA(String returnXml) throws ServiceException {
		log.debug("进入TbkQueryJY-->getJYDATA方法解析警员查询返回的信息!");
		try {
			// The root element read below is fetched only after checkQueryResult has accepted this
			// same reply.
			boolean flag = checkQueryResult(returnXml);
			if (!flag) {
				log.debug("无此警员信息!");
				return null;
			}
			log.debug("找到此警员信息");
			// Only row1 is read. If body or row1 is absent, dom4j returns null, and the resulting
			// exception is rethrown as ServiceException.
			Element row1El = this.getRootElement().element("body").element("row1");
			HashMap<String,String> dataMap = new HashMap<String,String>();
			// Reply tags are mapped to the keys used downstream: XM to xm, BMDM to glbm and JYBH
			// to jh.
			dataMap.put("xm",row1El.elementTextTrim("XM"));
			dataMap.put("glbm",row1El.elementTextTrim("BMDM"));
			dataMap.put("jh",row1El.elementTextTrim("JYBH"));

			return dataMap;
		} catch (Exception e) {
			err = "错误：TbkQueryJY.getJYDATA解析警员返回信息出错," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 解析查询部门返回的信息
	 * 
	 * @throws ServiceException
	 */
	public HashMap<String, String> getBMDATA(String returnXml,HashMap<String,String> returnMap) throws ServiceException {
		log.debug("进入TbkQueryJY-->getBMDATA方法解析警员部门查询返回的信息!");
		try {
			boolean flag = checkQueryResult(returnXml);
			if (!flag) {
				log.debug("无此部门信息!");
				return null;
			}
			log.debug("找到此部门信息");
			// The department's full name is stored under bmqc in the map passed in, so the
			// caller's map is changed in place.
			returnMap.put("bmqc",this.getRootElement().element("body").element("row1").elementTextTrim("BMQC"));
			return returnMap;
		} catch (Exception e) {
			err = "错误：TbkQueryJY.getBMDATA解析部门返回信息出错," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 解析查询警员业务返回的信息
	 * 
	 * @throws ServiceException
	 */
	public HashMap<String, String> getYWDATA(String returnXml,HashMap<String,String> returnMap) throws ServiceException {
		log.debug("进入TbkQueryJY-->getYWDATA方法解析警员业务信息查询返回的信息!");
		try {
			boolean flag = checkQueryResult(returnXml);
			if (!flag) {
				log.debug("无此警员所在的行政区划业务信息!");
				return null;
			}
			log.debug("找到此警员所在的行政区划业务信息!");
			// The CSZ value from row1 is stored under csz, completing the merged record.
			returnMap.put("csz",this.getRootElement().element("body").element("row1").elementTextTrim("CSZ"));
			return returnMap;	
		} catch (Exception e) {
			err = "错误：TbkQueryJY.getYWDATA解析警员业务返回信息出错," + e.getMessage();
			log.debug(err);
			throw new ServiceException(err);
		}	
	}
}
