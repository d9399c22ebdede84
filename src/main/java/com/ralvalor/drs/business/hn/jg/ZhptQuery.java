/*
 * Handles query requests by sending one XML request to a remote service method and turning the XML
 * reply into a page of rows. process runs the shared SQL setup and calls doQuery only for query
 * operations. doQuery first loads the interface settings, then derives the system category, builds
 * the request, invokes "jwt_zhpt_QueryData" and parses the reply. Its finally block closes the
 * client even when any of those steps throws. The system category is held in a field:
 * initOtherInfo must set it before generateXML reads it.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ZhptQuery extends AbstractQuery implements WorkFlow {
	/**
	 * Set by initOtherInfo and read by generateXML, so it holds the value from the latest doQuery
	 * call on this instance.
	 */
	private String xtlb;	/*系统类别*/
 
	public ZhptQuery() {
		
	}

	@Override
	public void process(WorkSheet workSheet) throws ServiceException {
		log.debug("进入ZhptQuery--->process方法，开始处理业务!");
		//组织sql
		OrganizeSql organizeSql = new OrganizeSql();
		organizeSql.process(workSheet);
		// Other operation types are accepted but do nothing after the SQL setup.
		if (workSheet.getDoType() == DataOperateType.query) {	//查询请求
			doQuery(workSheet);
		}		
		log.debug("退出ZhptQuery--->process方法，结束处理业务!");
	}
	
	/**
	 * 接口基础查询方法
	 * @param sheet 前台请求数据封装对象
	 * @throws ServiceException 
	 */
	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入ZhptQuery--->doQuery方法!");
		setPageSize(sheet.getQueryParameters().getPageSize());
		setCurrentPage(sheet.getQueryParameters().getPageNumber());
		log.debug("currentPage=" + getCurrentPage());
		log.debug("pageSize=" + getPageSize());
		// Must come first, because initOtherInfo and generateXML both read the interface id and
		// serial set up from the current output table.
		initArgument(sheet.getCurrOutTable());
		try {
		initOtherInfo();	/*初始化系统类别*/
		
		// 获取查询条件map
        HashMap<String, String> conditionMap = getConditionMap(sheet.getTranslateWhereSql());
		
        String requestXml = generateXML(conditionMap);
        String returnXml = invokeMethod("jwt_zhpt_QueryData",requestXml);
        List<HashMap<String, String>> returnList = getData(returnXml);
		if (!HelpFunction.isEmpty(returnList)) {
			sheet.setQueryResult(returnList);
		}
		// 返回记录总数
		sheet.setRowTotal(getTotalCount());
		} finally {
			closeClient();
		}
	}


	
	/**
	 * 初始化其它变量
	 */
	public void initOtherInfo() {
	    log.debug("进入ZhptQuery-->initOtherInfo方法初始化xtlb");
		// The interface id must be at least two characters long; otherwise substring throws before
		// any request is sent.
		xtlb = getJkid().substring(0, 2);//取接口标识前两位作为系统类别
		log.debug("xtlb=" + xtlb);
	}
	
	/**
	 * 组装请求报文
	 * @param conditionMap 查询条件
	 * @return
	 */
    public String generateXML(HashMap<String, String> conditionMap) throws ServiceException{
        log.debug("进入ZhptQuery-->generateXML方法组装请求报文");
        try{            
            log.debug("系统类型："+xtlb);
            log.debug("接口标示："+getJkid());
            log.debug("接口序列号："+getJkxlh());
            StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>");
            strBu.append("<root><QueryCondition>");// 查询条件参数
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Applies only to interface 05C01 and the hphm key. For such a value shorter than
                // 7 characters after trimming, the configured province prefix is added and the
                // value is upper-cased.
                if ("05C01".equalsIgnoreCase(getJkid()) && "hphm".equalsIgnoreCase(key) && value.trim().length() < 7) {//05C01接口号牌号码补全省份简称
                    value = JKApply.config.getProvince().trim() + value.trim().toUpperCase();
                }
                // Each condition key becomes an element name as it stands, and only its value is
                // escaped.
                strBu.append("<").append(key).append(">");
                strBu.append(escapeXml(value)); 
                strBu.append("</").append(key).append(">");
            }
            strBu.append("</QueryCondition></root>");
            String xmlDoc = strBu.toString();
            log.debug("查询xmlDoc："+xmlDoc);
            
            StringBuilder strParam = new StringBuilder();
            strParam.append("<ser:xtlb>").append(xtlb).append("</ser:xtlb>");
            strParam.append("<ser:jkxlh>").append(getJkxlh()).append("</ser:jkxlh>");
            strParam.append("<ser:jkid>").append(getJkid()).append("</ser:jkid>");
            // The inner GBK document goes inside CDATA, so its markup reaches the service as text
            // inside the ser:XmlDoc field.
            strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
            String xmlParam = strParam.toString();
            log.debug("xmlParam=" + xmlParam);
            
            return xmlParam;
        } catch(Exception e){
            err = "错误:ZhptQuery封装查询参数失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 转义xml文本中的特殊字符
     * @param value
     * @return
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped twice. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
	
    /**
     * 解析返回报文
     * @param returnXml
     * @return
     * @throws ServiceException 
     */
    public List<HashMap<String, String>> getData(String returnXml) throws ServiceException{
        log.debug("进入ZhptQuery-->getData方法分析组装请求结果");
        try{
            Document doc = XmlHelper.getDoc(returnXml);
            Element root = doc.getRootElement();
            //验证返回结果
            if (root.element("head").element("rownum") == null && "1".equals(root.element("head").elementTextTrim("code"))) {
                err = "接口返回错误信息：" + root.element("head").elementTextTrim("message");
                log.error(err);
                throw new ServiceException(err);
            }
            //返回数据条数
            if (root.element("head").elementTextTrim("rownum").compareToIgnoreCase("0") == 0) {
                return null;
            }
            // The remote rownum becomes the total used for paging, not the number of body
            // elements.
            setTotalCount(Integer.parseInt(root.element("head").elementTextTrim("rownum")));//总条数
            int startIndex = getStartIndex();
            int endIndex = getEndIndex();
            log.debug("startIndex=" + startIndex);
            log.debug("endIndex=" + endIndex);
            List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
            // startIndex and endIndex are zero-based and inclusive (getStartIndex/getEndIndex). For
            // example, page 2 of 10 reads body children 10 to 19. The loop is also capped by rownum,
            // so a body with fewer rows than rownum throws.
            for (int i=0;i<getTotalCount() && i<=endIndex;i++) {
                if(i<startIndex) {
                    continue;
                }
                HashMap<String, String> rowMap = new HashMap<String, String>();
                // Each child of a body row becomes one map entry, keyed by element name. A
                // repeated child name keeps the last text.
                for(int x=0; x<((Element) root.element("body").elements().get(i)).elements().size();x++) {
                    String colName = ((Element) ((Element) root.element("body").elements().get(i)).elements().get(x)).getName();
                    String colVaue = ((Element) ((Element) root.element("body").elements().get(i)).elements().get(x)).getText();
                    rowMap.put(colName, colVaue);
                }
                returnList.add(rowMap);
            }
            return returnList;
        } catch(Exception e){
            // Every failure, including one thrown above, is rethrown as a ServiceException with a
            // parse-failure message.
            err = "错误:ZhptQuery解析第三方结果失败"+e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

}
