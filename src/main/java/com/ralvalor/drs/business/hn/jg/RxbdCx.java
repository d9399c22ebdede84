/*
 * Fetches the results of a portrait comparison task by its task id and turns them into the sheet's
 * result rows. process lets OrganizeSql work on the sheet, then doQuery reads the service URL from
 * the output data source and takes the task id from the translated where clause. It then logs in
 * and calls GetTaskInfo while holding a lock on HnRxbdUtil.class, because the service address is
 * the shared static HnRxbdUtil.WSDL. Each returned record becomes one map keyed by output column
 * names, with each value chosen by the requested field's position. getLibName replaces library ids
 * with names from Dict.getLibInfoList().
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.ConditionBean;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.hn.HnRxbdUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.LibraryInfo;
import com.ralvalor.drs.wsclient.hn.MatchResultWithPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 湖南人像比对任务结果查询
 *
 */
public class RxbdCx extends AbstractQuery implements WorkFlow {
	
	@Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入RxbdCx--->process方法!");
        //如果入参和出参字典表配的都是SQL，那么SQL语句在此处组装，动态SQL的配置方式将这一步组装SQL的去掉就可以了
        OrganizeSql organizeSql = new OrganizeSql();
        organizeSql.process(sheet);

        doQuery(sheet);
    }
    
	//处理查询业务
    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("进入RxbdCx--->doQuery方法开始处理湖南人像比对业务请求!");
        
        //数据源地址
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();    
        log.debug("WSDL：" + url);
        
        //获取请求条件  根据前端用户生成的taskId进行查询
    	String condition = sheet.getTranslateWhereSql();
    	log.debug("经过字段翻译之后的请求条件为:" + condition);
    	condition = HnRxbdUtil.getConditionValue(condition);
    	log.debug("解析请求条件得到taskId=" + condition);
    	
    	String cols = sheet.getQueryParameters().getLocalFields();
    	log.debug("请求的字段cols=" + cols);
    
    	ConditionBean bean = new ConditionBean();
    	List< MatchResultWithPerson> list = null;
    	// The lock covers setting WSDL, the login and the query, so a concurrent caller cannot
    	// switch the address between these steps.
    	synchronized (HnRxbdUtil.class) {
        HnRxbdUtil.WSDL = url;
    	bean.setSeeionId(HnRxbdUtil.login());//登陆
    	// A task id that is not numeric throws NumberFormatException here, outside the try, so it
    	// escapes without being wrapped in ServiceException.
    	bean.setTaskId(Long.valueOf(condition));
    	
		try {
			//获取任务的结果 
			list = HnRxbdUtil.GetTaskInfo(bean);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new ServiceException(e.getMessage());
		}
    	}
    	List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
    	
    	// split(",") does not trim, so a requested field written as " c_x" matches no mapping key.
    	String[] cs = cols.split(",");
    	//获取字段映射信息 key是入参字段，value是出参字段
    	HashMap<String, String> local2OutCol = sheet.getLocalOutMapFields();
    	
    	// With an empty result, neither the query result nor the row total is set on the sheet.
    	if(!HelpFunction.isEmpty(list)) {
    		log.debug("list.size()=" + list.size());
    		//list里面保存的是查询结果列表
    		for(MatchResultWithPerson m : list) {
    			//构造单行数据
    			HashMap<String, String> map = new HashMap<String, String>();
    			//按请求字段的位置依次赋值
    			for(int i = 0; i < cs.length; i++) {
    				//遍历入参与出参对应的Map
    				for(Map.Entry<String, String> entry : local2OutCol.entrySet()) {
    					String key = entry.getKey();
    					String value = entry.getValue();
    					
    					// A requested field with no mapping entry gets no column, and positions
    					// past 6 match but put nothing. For example, with fields "a,b" and mapping
    					// b→SFZ, only SFZ=m.getSfzh() is stored, because b sits at index 1.
    					if(!cs[i].equalsIgnoreCase(key))
    						continue;
    					
    					// Positions are fixed: 0 getFSimi, 1 getSfzh, 2 getZwxm, 3 getCsrq, 4
    					// getHkszd, 5 library name, 6 photo as Base64. Reordering the requested
    					// fields changes which value lands in each column.
    					if(i == 0) {
                            map.put(value, m.getFSimi() + "");
                        }
                        else if(i == 1) {
                            map.put(value, m.getSfzh());
                        }
                        else if(i == 2) {
                            map.put(value, m.getZwxm());
                        }
                        else if(i == 3) {
                            map.put(value, m.getCsrq());
                        }
                        else if(i == 4) {
                            map.put(value, m.getHkszd());
                        }
                        else if(i == 5) {
                            map.put(value, getLibName(m.getLibId()));
                        }
                        else if(i == 6) {
                            map.put(value, HnRxbdUtil.getZpBase64(m.getByPhoto()));
                        }
    					// Only the first mapping entry whose key matches the field is used.
    					break;
    				}
    			}
    			returnList.add(map);
    		}
    		
    		sheet.setQueryResult(returnList);
    		// The row total equals the number of records the service returned.
    		sheet.setRowTotal(list.size());
        }
    }
    
    //根据人像库编号查找人像库名称，找不到时返回编号本身
    private String getLibName(String libId) {
        log.debug("进入RxbdCx--->getLibName方法!");
        log.debug("libId=" + libId);
        for(LibraryInfo libInfo : Dict.getLibInfoList())
        {
        	log.debug("libId=" + libId + ", LibraryID=" + libInfo.getNLibraryID() + ",  LibraryName:" 
        			+  libInfo.getStrLibraryName());
            // The numeric library id is compared as text, so a libId of "12" matches
            // getNLibraryID() 12. With no match, the id itself is returned, and a null libId
            // yields the text "null".
            if(String.valueOf(libInfo.getNLibraryID()).equals(libId))
            {
            	log.debug("返回libInfo.getStrLibraryName()=" + libInfo.getStrLibraryName());
            	return libInfo.getStrLibraryName();
            }
        }
        
        return String.valueOf(libId);
    }
}
