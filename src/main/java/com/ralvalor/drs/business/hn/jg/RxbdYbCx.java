/*
 * Queries the status of an asynchronous portrait comparison task. The task id comes from the
 * translated where clause. Setting the shared WSDL, the login and the GetTaskStatus call all run
 * under a lock on HnRxbdUtil.class. The result is always one row holding the status under the
 * output column mapped from the first requested field, with a row total of 1.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.drs.bean.ConditionBean;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.hn.HnRxbdUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 人像比对业务(异步)查询
 *
 * 
 */
public class RxbdYbCx extends AbstractQuery implements WorkFlow {

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入RxbdYbCx--->process方法，开始处理业务!");
        //如果入参和出参字典表配的都是SQL，那么SQL语句在此处组装，动态SQL的配置方式将这一步组装SQL的去掉就可以了
        OrganizeSql organizeSql = new OrganizeSql();
        organizeSql.process(sheet);
        
        doQuery(sheet);
        log.debug("退出RxbdYbCx--->process方法，结束处理业务!");
    }

    public void doQuery(WorkSheet sheet) throws ServiceException {
    	log.debug("进入RxbdYbCx--->doQuery方法进行湖南人像比对业务处理请求!");
    
        //数据源地址
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        log.debug("url=" + url);
        
        //获取请求条件  根据前端用户生成的taskId进行查询
    	String condition = sheet.getTranslateWhereSql();
    	log.debug("经过字段翻译之后的请求条件为" + condition);
    	condition = HnRxbdUtil.getConditionValue(condition);
    	log.debug("解析请求条件得到taskId:" + condition);
    	
    	String cols = sheet.getQueryParameters().getLocalFields();
    	log.debug("请求字段:" + cols);
    
    	ConditionBean bean = new ConditionBean();
    	String status = "";
    	// The lock keeps another caller from changing HnRxbdUtil.WSDL between the login and the
    	// status call.
    	synchronized (HnRxbdUtil.class) {
        HnRxbdUtil.WSDL = url;
    	bean.setSeeionId(HnRxbdUtil.login());//登陆
    	// A task id that is not numeric throws NumberFormatException outside the try, so it is not
    	// wrapped in ServiceException.
    	bean.setTaskId(Long.valueOf(condition));

		try {
			//获取任务的状态
			status = HnRxbdUtil.GetTaskStatus(bean);
			log.debug("status=" + status);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new ServiceException(e.getMessage());
		}
    	}
	
		String[] cs = cols.split(",");
    	//获取字段映射信息 key是入参字段，value是出参字段
    	HashMap<String, String> local2OutCols = sheet.getLocalOutMapFields();
		
    	List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
    	HashMap<String, String> map = new HashMap<String, String>();
    	// Only the first requested field is used. With an empty field list, "".split(",") gives
    	// [""], so cs[0] is "".
    	map.put(getOutColName(local2OutCols, cs[0]), status);
    	
    	returnList.add(map);
    	// The total is 1 even when the status comes back empty.
    	sheet.setRowTotal(1L);
    	sheet.setQueryResult(returnList);
	}
}
