/*
 * Runs one warning lookup as a workflow step: OrganizeSql first fills the sheet's query
 * conditions, then the external data source's URL gets those conditions appended as URL-encoded
 * parameters, GjxxClient fetches the response by HTTP GET, and the root element's children are
 * copied into the sheet as a single result row. OrganizeSql has to run before the rest, since the
 * translated where SQL read later comes from the sheet.
 */
package com.ralvalor.drs.business.yc;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.yc.GjxxClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：告警校验程序(获取告警信息)
 */
public class CheckWarning implements WorkFlow{

	private static final Logger log = LoggerFactory.getLogger(CheckWarning.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入告警接口");
		
		String retStr = "";
		
		// 组织查询字段信息和条件语句信息(查询条件)
	    new OrganizeSql().process(sheet);
	    
		// 获取数据源
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		String url = "";
		// 接口地址
		url = ods.getUrl();
		// 解析查询条件
		LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
		// 封装URL地址
		url = packJkUrl(url,maps);
    		
		GjxxClient gc= new GjxxClient();
		retStr = gc.invoke(url);
		
		log.debug("告警接口返回结果："+retStr);
		// 截取从第一个"<"开始的XML内容
		int xmlStart = retStr == null ? -1 : retStr.indexOf("<");
		if (xmlStart < 0) {
			log.error("告警接口返回结果不是XML：" + retStr);
			sheet.setRowTotal(0L);
			return;
		}
		retStr = retStr.substring(xmlStart);
		
		log.debug("处理后结果："+retStr);
		// 处理返回结果
		processQueryResult(retStr,sheet);
	}

	/**
	 * 描述：封装地址URL
	 * @param url
	 * @return
	 */
	private String packJkUrl(String url,LinkedHashMap<String, String> maps) {
		Iterator<Map.Entry<String, String>> it = maps.entrySet().iterator();
		StringBuilder temp = new StringBuilder(url);
		
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			// 将key、value转码封装到URL参数中
			try {
				// Each condition becomes key=encoded value followed by "&", e.g. key id with value
				// "a b" gives "id=a+b&"; if encoding fails the pair is logged and left out.
				temp.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				log.error("地址URL编码异常："+e.getMessage());
			}
		}
		// 去掉最后的&符
		url = temp.substring(0, temp.length()-1);
		log.debug("调用告警接口地址为："+url);
		return url;
	}

	/**
	 * 描述：处理返回结果
	 * @param retStr
	 * @param sheet
	 */
	private void processQueryResult(String retStr, WorkSheet sheet) {
        Document doc = XmlHelper.getDoc(retStr);
        // The reply always yields exactly one row.
        sheet.setRowTotal(1L);
        
        Element ele = doc.getRootElement();
        // 获取查询的字段信息
        LinkedHashMap<String, String> outFields = sheet.getOutLocalMapFields();
        Iterator<String> it = outFields.keySet().iterator();
        
        String key=null,value=null;
        HashMap<String, String> kvMaps = new HashMap<String, String>();
        // 遍历查询的字段信息
        while(it.hasNext()){
        	key = it.next();
			// Each output field name is looked up as a direct child of the root element, with its
			// text trimmed; a field with no matching element is stored with a null value.
			value = ele.elementTextTrim(key);
			kvMaps.put(key, value);
        }
        sheet.getQueryResultList().add(kvMaps);
	}
	
}
