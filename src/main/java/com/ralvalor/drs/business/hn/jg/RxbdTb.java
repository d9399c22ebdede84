/*
 * Runs a synchronous portrait comparison. The translated where clause supplies a photo, a person
 * id and a library code, which are sent with a fresh login session to tbTaskQuery. Each match
 * becomes one row of five output columns. All the work, including reading the data source URL,
 * runs inside a lock on HnRxbdUtil.class, because HnRxbdUtil.WSDL is shared static state. Any
 * failure, including the inner ServiceException, is caught by the outer handler and rethrown with
 * its own prefix.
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
import com.ralvalor.drs.wsclient.hn.MatchResultWithPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 湖南人像比对(同步）
 *
 * 
 */
public class RxbdTb extends AbstractQuery implements WorkFlow {

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入RxbdTb--->process方法!");
        //如果入参和出参字典表配的都是SQL，那么SQL语句在此处组装，动态SQL的配置方式将这一步组装SQL的去掉就可以了
        OrganizeSql organizeSql = new OrganizeSql();
        organizeSql.process(sheet);

        doQuery(sheet);
    }

    /**
     * 处理查询业务
     * 
     * @param sheet
     */
    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("进入RxbdTb--->doQuery方法进行湖南人像比对业务处理!");
        
        // The lock spans the whole request, so no other caller can change WSDL or start a login
        // until this query and its mapping finish.
        try { synchronized (HnRxbdUtil.class) {
        		//请求条件依次为照片、人员、库编码，以and分隔
        		//数据源地址 
                String url = DaoService.getDataSourceDao().getDS(
                        sheet.getCurrOutTable().getOutdsId()).getUrl();
                log.debug("WSDL：" + url);
                HnRxbdUtil.WSDL = url;
        	
	        	//获取请求条件
	        	String cond = sheet.getTranslateWhereSql();
	        	log.debug("经过字段翻译之后的请求条件为" + cond);
	        	// Splits on lowercase "and" set off by whitespace, in the order photo, person, library.
	        	// Fewer than three parts throws and is reported through the outer catch.
	        	String [] cons = cond.split("\\s+and\\s+");
	        	String zp = HnRxbdUtil.getConditionValue(cons[0]);
	        	String ry = HnRxbdUtil.getConditionValue(cons[1]);
	        	String kb = HnRxbdUtil.getConditionValue(cons[2]);
	        	log.debug("请求内容ry:" + ry + "  kb:" + kb + "  zp:" + zp);
	        	
	        	String cols = sheet.getQueryParameters().getLocalFields();
	        	log.debug("请求字段:" + cols);
	        	
	    		ConditionBean bean = new ConditionBean();
	    		bean.setSeeionId(HnRxbdUtil.login());//登陆
	    		// The photo value from the condition is converted with getZpIS before it is sent.
	    		bean.setPicData(HnRxbdUtil.getZpIS(zp));//图片信息  
	    		bean.setLibrary(kb);//人像库编码 
	    		bean.setSfzh(ry);//身份证号 
	    		
				List< MatchResultWithPerson> list = null;
				//请求湖南接口获取结果
				try {
					//获取任务的结果 
					list = HnRxbdUtil.tbTaskQuery(bean);
				} catch (Exception e) {
					log.error("查询湖南人像比对出错" + e.getMessage());
					throw new ServiceException("查询湖南人像比对出错" + e.getMessage());
				} 
				
				log.debug("查询到的总的记录数为:" + list.size());
				// The first five requested fields map by position to getFSimi, getSfzh, getZwxm,
				// getCsrq and getHkszd. Fewer than five fields throws an index error, which is
				// reported through the outer catch, and fields past the fifth are ignored.
				String [] cs = cols.split(",");
				//获取字段映射信息 key是入参字段，value是出参字段
				HashMap<String, String> local2OutCols = sheet.getLocalOutMapFields();
				
				//用于保存结果的列表
				List<HashMap<String, String>> returnList = 
						new ArrayList<HashMap<String, String>>();
				
				if(!HelpFunction.isEmpty(list)){
					// The row total is set only for a non-empty result; an empty one leaves both
					// the total and the result unset.
					sheet.setRowTotal(list.size());
					for(MatchResultWithPerson m : list) {
						HashMap<String, String> map = new HashMap<String, String>();
						//C_XSCD,c_sfzh,c_xm,c_csrq,c_hjdz
						map.put(getOutColName(local2OutCols, cs[0]), m.getFSimi() + "");//相似度
						map.put(getOutColName(local2OutCols, cs[1]), m.getSfzh());//身份证号 
						// Appending "" turns a null value into the text "null". getSfzh is stored
						// without this, so a null id number stays null in the map.
						map.put(getOutColName(local2OutCols, cs[2]), m.getZwxm() + "");//中文姓名
						map.put(getOutColName(local2OutCols, cs[3]), m.getCsrq() + "");//csrq
						map.put(getOutColName(local2OutCols, cs[4]), m.getHkszd() + "");//hkszd
						
						
						returnList.add(map);
					}
					//设置数据到外表
					sheet.setQueryResult(returnList);
				}
        } }catch (Exception e) {
        	// A ServiceException from the inner catch is caught here as well, so its message gets
        	// a second prefix.
        	err = "湖南人像比对出错:" + e.getMessage();
        	log.error(err);
        	throw new ServiceException(err);
        }
    }
}
