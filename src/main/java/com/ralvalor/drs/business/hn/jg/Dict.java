/*
 * Handles a portrait-comparison dictionary request. process runs OrganizeSql on the sheet, then
 * doQuery reads the output data source URL and the translated condition. Under a lock on
 * HnRxbdUtil it points the shared client at that URL, logs in, and downloads the library, area or
 * gender dictionary, or all three. Each entry becomes a map keyed by the output names of the first
 * three requested fields, holding a type code, an id and a name. Each library download also
 * replaces a static cached list, which other code reads and writes through the static getter and
 * setter.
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
import com.ralvalor.drs.wsclient.hn.DictItem;
import com.ralvalor.drs.wsclient.hn.LibraryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dict extends AbstractQuery implements WorkFlow {

	/**
	 * 缓存人像比对系统的各个不同系统比对库的信息
	 * */
	private static volatile List<LibraryInfo> libInfoList = new ArrayList<LibraryInfo>();
	
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入Dict--->process方法，开始处理业务!");
		new OrganizeSql().process(sheet);
		doQuery(sheet);
		log.debug("退出Dict--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入Dict--->doQuery方法处理湖南人像比对字典请求!");
		// The URL comes from the data source registered under the current output table's outdsId,
		// and is looked up before the lock is taken.
		String url=DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
		log.debug("url="+url);
		// The lock covers everything from setting WSDL to the last download, so two requests
		// through this method cannot interleave one's endpoint change with the other's login or
		// downloads; it also serialises every request through this method.
		synchronized (HnRxbdUtil.class) {
		// Static endpoint, overwritten with this request's data-source URL before login and the
		// downloads.
		HnRxbdUtil.WSDL=url;
		String condition=sheet.getTranslateWhereSql();
		log.debug("经过字段翻译之后的请求条件为:"+condition);
		// Only the reduced value is compared below, against "", "01", "02" and "03", so whitespace
		// or extra text left in it falls through to the empty-result case.
		condition = HnRxbdUtil.getConditionValue(condition);
		log.debug("经处理之后的请求条件condition="+condition);
		// A comma-separated list of local field names; getOutColName turns each one into an output
		// column name through local2OutCols.
		String cols = sheet.getQueryParameters().getLocalFields();
		log.debug("请求字段:"+cols);
		
		ConditionBean bean = new ConditionBean();
		// Every download below uses this one session id.
		bean.setSeeionId(HnRxbdUtil.login());
		
		HashMap<String,String> local2OutCols = sheet.getLocalOutMapFields();
		
		// Any exception raised inside, including an index error from a short cols list or a failed
		// download, is rethrown as a ServiceException that carries only the message. Login runs
		// before this try, so its failures are not rewrapped here.
		try{
    		log.debug("开始查询字典");
    		List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
    		log.debug("condition="+condition);
    		// Empty condition returns all three dictionaries. Each row is tagged "01" for library,
    		// "02" for area and "03" for gender.
    		if("".equals(condition)){//无条件时
    			List<LibraryInfo> list=HnRxbdUtil.downloadLibInfo(bean.getSeeionId());
    			log.debug("比对库字典数量:"+(HelpFunction.isEmpty(list)?0:list.size()));
    			
    			// Replaced before the other two downloads, so a later failure still leaves the
    			// cache refreshed.
    			libInfoList = new ArrayList<LibraryInfo>(list);
    			
    			List<DictItem> dicts=HnRxbdUtil.downloadDictInfo(bean.getSeeionId());
    			log.debug("区域字典数量:"+(HelpFunction.isEmpty(dicts)?0:dicts.size()));
    			List<DictItem> dictXbs=HnRxbdUtil.downloadDictXbInfo(bean.getSeeionId());
    			log.debug("性别字典数量:"+(HelpFunction.isEmpty(dictXbs)?0:dictXbs.size()));
    			 
    			// Row total is the sum of the three list sizes. For example, 5 libraries, 20 areas
    			// and 2 genders give 27.
    			sheet.setRowTotal((HelpFunction.isEmpty(list)?0:list.size())+(HelpFunction.isEmpty(dicts)?0:dicts.size())+(HelpFunction.isEmpty(dictXbs)?0:dictXbs.size()));
    			 
    			// cols needs at least three fields, in the order type code, id, name, or cs[2]
    			// throws.
    			String[] cs=cols.split(",");
    			for(LibraryInfo m:list){
    				HashMap<String,String> map = new HashMap<String,String>();
    				// If two requested fields map to the same output name, the later put
    				// overwrites the earlier one, leaving fewer than three keys in the row.
    				map.put(getOutColName(local2OutCols,cs[0]), "01");
    				map.put(getOutColName(local2OutCols,cs[1]), m.getNLibraryID()+"");
    				map.put(getOutColName(local2OutCols,cs[2]), m.getStrLibraryName());
    				returnList.add(map);
    			}
    			for(DictItem m:dicts){
    				HashMap<String,String> map = new HashMap<String,String>();
    				map.put(getOutColName(local2OutCols,cs[0]), "02");
    				map.put(getOutColName(local2OutCols,cs[1]), m.getNID()+"");
    				map.put(getOutColName(local2OutCols,cs[2]), m.getStrName());
    				returnList.add(map);
    			}
    			for(DictItem m:dictXbs){
    				HashMap<String,String> map = new HashMap<String,String>();
    				map.put(getOutColName(local2OutCols,cs[0]), "03");
    				map.put(getOutColName(local2OutCols,cs[1]), m.getNID()+"");
    				map.put(getOutColName(local2OutCols,cs[2]), m.getStrName());
    				returnList.add(map);
    			}
    		}else{//有字典类型时
    			// Any condition other than "01", "02" or "03" returns an empty result, and the row
    			// total is left unset.
    			if("01".equals(condition)){//比对库
    				List<LibraryInfo> list=HnRxbdUtil.downloadLibInfo(bean.getSeeionId());
    				// Only the "01" branch and the unconditional branch refresh the cache; the
    				// "02" and "03" branches leave it as it was.
    				libInfoList = new ArrayList<LibraryInfo>(list);
        			
        			log.debug("比对库字典数量:"+(HelpFunction.isEmpty(list)?0:list.size()));
        			
        			// The row total counts only this one dictionary, unlike the unconditional
        			// branch, which sums all three.
        			sheet.setRowTotal(HelpFunction.isEmpty(list)?0L:list.size());
        			String[] cs=cols.split(",");
        			for(LibraryInfo m:list){
        				HashMap<String,String> map = new HashMap<String,String>();
        				map.put(getOutColName(local2OutCols,cs[0]), "01");
        				map.put(getOutColName(local2OutCols,cs[1]), m.getNLibraryID()+"");
        				map.put(getOutColName(local2OutCols,cs[2]), m.getStrLibraryName());
        				returnList.add(map);
        			}
    			}else if("02".equals(condition)){//区域字典
    				List<DictItem> dicts=HnRxbdUtil.downloadDictInfo(bean.getSeeionId());
        			log.debug("区域字典数量:"+(HelpFunction.isEmpty(dicts)?0:dicts.size()));
        			sheet.setRowTotal(HelpFunction.isEmpty(dicts)?0L:dicts.size());
        			String[] cs=cols.split(",");
        			for(DictItem m:dicts){
        				HashMap<String,String> map = new HashMap<String,String>();
        				map.put(getOutColName(local2OutCols,cs[0]), "02");
        				map.put(getOutColName(local2OutCols,cs[1]), m.getNID()+"");
        				map.put(getOutColName(local2OutCols,cs[2]), m.getStrName());
        				returnList.add(map);
        			}
    			}else if("03".equals(condition)){//性别字典
    			   List<DictItem> dictXbs=HnRxbdUtil.downloadDictXbInfo(bean.getSeeionId());
        		   log.debug("性别字典数量:"+(HelpFunction.isEmpty(dictXbs)?0:dictXbs.size()));
        		   
        		   sheet.setRowTotal(HelpFunction.isEmpty(dictXbs)?0L:dictXbs.size());
        		   String[] cs=cols.split(",");
        		   for(DictItem m:dictXbs){
        		        HashMap<String,String> map = new HashMap<String,String>();
        		        map.put(getOutColName(local2OutCols,cs[0]), "03");
       					map.put(getOutColName(local2OutCols,cs[1]), m.getNID()+"");
       					map.put(getOutColName(local2OutCols,cs[2]), m.getStrName());
       					returnList.add(map);
       		        }	
    			}
    		}
    		// Set even when no branch matched, so the caller gets an empty list rather than no
    		// result.
    		sheet.setQueryResult(returnList);
		}catch(Exception ex){
    		log.error(ex.getMessage());
    		throw new ServiceException(ex.getMessage());
    	}
		}
	}
	
	public static List<LibraryInfo> getLibInfoList(){
		// Returns the shared list itself.
		return libInfoList;
	}
	
	/**
	 * Stores the given reference as is; because the field is volatile, later reads through
	 * getLibInfoList see the new list.
	 */
	public static void setLibInfoList(List<LibraryInfo> libInfoList){
		Dict.libInfoList=libInfoList;
	}
}
