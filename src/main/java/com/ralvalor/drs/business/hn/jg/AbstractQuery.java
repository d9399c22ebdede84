/*
 * Base class for queries against a third-party web service. initArgument must run first: it splits
 * the configured owner into interface ids, gets a serial number through JKApply, and builds a
 * WSClient from the data source URL. From there, getConditionMap turns a where-clause into a
 * name/value map, invokeMethod sends the request, and analysizeQueryResult checks the XML reply's
 * body code and rowcount before handing the root element to getResultList for row parsing. The
 * paging getters map a local page (currentPage, pageSize) onto third-party pages of 50 records.
 * Every failure path writes its text to err before throwing.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.bean.Message;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.hn.Condition;
import com.ralvalor.drs.util.hn.RExpress;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.hn.jg.WSClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractQuery {
	public static final Logger log = LoggerFactory.getLogger(AbstractQuery.class);
	/**
	 * Shared by all instances and fetched once when the class loads; only initOutsideColumnMap
	 * uses it.
	 */
	private static final HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
	
	private WSClient client = null;//客户端
	private String jkxlh;//第三方接口要求的接口序列号
	private String jkid;//接口id,取自ownerId,可为逗号分隔的多个
	private String jkid1,jkid2,jkid3,jkid4;//ownerId按逗号拆分后的各个接口id
	
	private Message message = new Message();
	/**
	 * Holds the text of the most recent failure; each failing method overwrites it before
	 * throwing.
	 */
	public String err = "";//错误信息
	/**
	 * Only stored here, through the constructor or setter; no shown method reads it except its
	 * getter.
	 */
	private int splitFlag = 0;//是否需要分页的标志
	private int rowCount = 0;//第三方满足查询条件的总条数
	private int totalPages = 0;//总页数
	private int totalCount = 0;//总的记录条数
	private int currentPage = 1;//当前第几页
	private int pageSize = 1;//每页的记录数
	
	/**
	 * No setter exists, so every page calculation below divides by 50.
	 */
	private int thirdPartPageSize = 50;//每次请求第三方接口,页面大小pageSize,缺省为50
	private int thirdPartPageNumber = 1;//每次请求第三方接口,当前第几页的页码,默认从1开始
	private int thirdPartStartIndex = 0;//起始索引
	private int thirdPartEndIndex = 0;//结束索引
	/**
	 * Set by checkQueryResult and then read by analysizeQueryResult, so the two must run in that
	 * order on the same instance.
	 */
	private Element rootElement;
	private List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
	/**
	 * Filled by initOutsideColumnMap; processDate has nothing to look up until it has run.
	 */
	private Map<String,OutsideTableColumn> outsideTableColumnMap = new HashMap<String,OutsideTableColumn>();//<字段英文名, OutsideTableColumn对象>
	
	public AbstractQuery(){
		super();
	}
	
	public AbstractQuery(int splitFlag){
		super();
		log.debug("splitFlag="+splitFlag);
		this.splitFlag = splitFlag;
	}
	
	/**
	 * 初始化接口id和接口序列号
	 * @throws ServiceException 
	 */
	public void initArgument(OutsideTable outsideTable) throws ServiceException{
		log.debug("进入AbstractQuery-->initArgument初始化jkid和jkxlh接口序列号,外部数据对象id="+outsideTable.getId());
		// A null owner is treated the same as a blank one and rejected below.
		String ownerId = outsideTable.getOwner() == null ? null : outsideTable.getOwner().trim();
		log.debug("ownerId="+ownerId);
		if(HelpFunction.isEmpty(ownerId)){
			err="接口id:ownerId为空,请检查外部数据对象id="+outsideTable.getId()+"中owner字段配置是否不为空";
			log.error(err);
			throw new ServiceException(err);
		}
		this.jkid = ownerId;
		// String.split drops trailing empty parts, so "a,b," yields two ids. Parts are not
		// trimmed, so "a, b" gives jkid2 " b". With five or more parts no jkidN is set, though
		// jkid still holds the whole string.
		String[] jkidArray = ownerId.split(",");
		if(jkidArray.length == 1){
			this.jkid1 = ownerId;
		}else if(jkidArray.length == 2){
			this.jkid1 = jkidArray[0];
			this.jkid2 = jkidArray[1];
		}else if(jkidArray.length == 3){
			this.jkid1 = jkidArray[0];
			this.jkid2 = jkidArray[1];
			this.jkid3 = jkidArray[2];
		}else if(jkidArray.length == 4){
			this.jkid1 = jkidArray[0];
			this.jkid2 = jkidArray[1];
			this.jkid3 = jkidArray[2];
			this.jkid4 = jkidArray[3];
		}
		// On failure the text in message is copied into err. On success the serial number is read
		// from JKApply.config.
		if (!JKApply.GetXLH(message)) {
			err = "获取接口序列号出现异常:"+message.getMessage() ;
			log.error(err);
			throw new ServiceException(err);
		}
		this.jkxlh = JKApply.config.getXlh();
		log.debug("jkxlh="+this.jkxlh);
		// An existing client is kept, so a later call with a different data source still uses the
		// first URL until closeClient clears it.
		if(this.client == null){
			this.client = new WSClient(DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId()).getUrl());
		}
	}
	
	
	/**
	 * 外部条件分解为map
	 * @param cond
	 * @return
	 * @throws ServiceException 
	 */
	public HashMap<String,String> getConditionMap(String cond) throws ServiceException{
		log.debug("进入AbstractQuery-->getConditionMap方法解析查询条件!");
		log.debug("cond="+cond);
		// Only a leading "where" (in any case) and a leading "1=1" are removed, so values are kept.
		cond = cond.trim().replaceFirst("(?i)^where\\b", "");//去掉where
		cond = cond.trim().replaceFirst("^1=1\\b", "").trim();//去掉1=1
		
		// Returns null, not an empty map, when nothing is left. For example, "where 1=1" becomes
		// "" and gives null.
		if(HelpFunction.isEmpty(cond)){
			return null;
		}
		
		HashMap<String,String> condtionMap = new HashMap<String,String>();
		RExpress rexp = new RExpress();
		RExpress[] rexpa = null;
		Condition condition = new Condition();
		condition.GetExpress(rexp, cond);
		rexpa = condition.GetExpressA(rexp);
		// Keys are the parsed variable names exactly as written, so later lookups in
		// getConditionByName and isCondHasFiled compare them case-insensitively.
		for (int j = 0; j < rexpa.length ; j++ ){//同名条件以后出现的为准
			condtionMap.put(rexpa[j].operate.var, rexpa[j].operate.getNetValue());
		}
		return condtionMap;
	}
	
	/**
	 * 调用第三方接口方法,获得返回的响应XML报文
	 * @param type
	 * @param requestStr
	 * @return
	 * @throws ServiceException 
	 */
	public String invokeMethod(String type, String requestStr) throws ServiceException{
		log.debug("进入AbstractQuery-->invokeMethod开始远程调用接口!");
		log.debug("type="+type);
		log.debug("请求xml字符串requestStr="+requestStr);
		String retXML;
		// Any exception, including the one raised when initArgument has not created a client, is
		// wrapped as a ServiceException carrying the cause's message.
		try {
			retXML = this.client.invokeMethod(type, requestStr);
			log.debug("接口返回结果retXML="+retXML);
			return retXML;
		} catch (Exception e) {
			err = "错误:AbstractQuery.invokeMethod,调用第三方接口失败"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 查询业务入口: 各实现类组装请求、调用接口并把结果写入工作单
	 * @param sheet 工作单
	 * @throws ServiceException
	 */
	public abstract void doQuery(WorkSheet sheet) throws ServiceException;
	
	/**
	 * 解析该标准实现的外部对象表记录的查询返回XML报文结果
	 * @param returnXml
	 * @throws ServiceException 
	 */
	public List<HashMap<String,String>> analysizeQueryResult(String returnXml) throws ServiceException{
		log.debug("进入AbstractQuery-->analysizeQueryResult开始远程调用接口!");
		log.debug("returnXml="+returnXml);
		try {
			// A rowcount of 0 gives null rather than an empty list and resets totalCount to 0. The
			// base getResultList also returns null, so rows come back only from a subclass
			// override.
			if(!checkQueryResult(returnXml)){
				this.setTotalCount(0);
				return null;
			}
			return getResultList(this.rootElement);
		} catch (Exception e) {
			err = "错误:AbstractQuery.analysizeQueryResult,解析第三方结果失败"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 判定第三方通用校验
	 * @param returnXml
	 * @return
	 * @throws ServiceException 
	 */
	@SuppressWarnings("unchecked")
	public boolean checkQueryResult(String returnXml) throws ServiceException{
		log.debug("进入AbstractQuery-->checkQueryResult校验结果!");
		if (HelpFunction.isEmpty(returnXml)){
			err = "解析返回的xml响应报文为空";
			log.error(err);
			throw new ServiceException(err);
		}
		try {
			Document doc;
			doc = XmlHelper.getDoc(returnXml);
			this.rootElement = doc.getRootElement();
			// 判断第三方调用是否出现异常,如果出现异常，抛出查询失败的异常信息
			if ("1".equalsIgnoreCase(rootElement.element("body").elementTextTrim("code"))) {
				err = "远程调用返回失败:"+rootElement.element("body").elementTextTrim("msg");
				log.error(err);
				throw new ServiceException(err);
			}
			// 判断是否有记录,如果没有记录，返回false
			String rowCount = rootElement.element("body").elementTextTrim("rowcount");
			// rowCount is stored before the zero test, so it reflects the reply even when false is
			// returned.
			this.setRowCount(Integer.parseInt(rowCount));
			if ("0".equalsIgnoreCase(rowCount)){
				log.debug("查询成功，但查询返回无记录!");
				return false;
			}else{
				log.debug("查询成功，返回有记录!");
				return true;
			}
		} catch (Exception e) {
			err = "校验查询结果集出错:"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
		
	}
	
	/**
	 * 解析约定数据格式,各个自定义实现
	 * @param rootElement
	 * @return
	 * @throws ServiceException 
	 */
	@SuppressWarnings("unchecked")
	public List<HashMap<String, String>> getResultList(Element rootElement) throws ServiceException{
		return null;
	}
	
	/**
	 * 校验查询条件
	 * @param conditionMap
	 * @throws ServiceException
	 */
	public void checkCondition(HashMap<String,String> conditionMap) throws ServiceException{
		log.debug("进入AbstractQuery-->checkCondition开始校验参数条件!");
		if(HelpFunction.isEmpty(conditionMap)){
			err = "查询参数conditionMap为空!";
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 根据本地字段名localColName,获取配置表中配置的外部字段名
	 * @param local2OutCols
	 * @param localColName
	 * @return
	 * @throws ServiceException
	 */
	public String getOutColName(HashMap<String,String> local2OutCols, String localColName) throws ServiceException{
		log.debug("进入AbstractQuery-->getOutColName方法!");
		log.debug("本地字段名localColName="+localColName);
		// Linear, case-insensitive scan. If several keys differ only by case, the first one met in
		// HashMap order wins. Unlike getConditionByName, a miss throws instead of returning null.
		for(Iterator<Map.Entry<String, String>> iterator = local2OutCols.entrySet().iterator() ; iterator.hasNext() ;){
			Map.Entry<String, String> entry= iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.equalsIgnoreCase(localColName)){
				log.debug("外部字段名value="+value);
				return value;
			}
		}
		err = "根据本地字段名"+localColName+"没有找到对应的外部字段,请检查字段映射配置";
		log.debug(err);
		throw new ServiceException(err);
	}
	
	/**
	 * 根据指定名字获取查询条件map中对应的value
	 * @param conditionMap
	 * @param condName
	 * @return
	 * @throws ServiceException 
	 */
	public String getConditionByName(HashMap<String,String> conditionMap, String condName) throws ServiceException{
		log.debug("进入AbstractQuery-->getConditionByName方法!");
		if (HelpFunction.isEmpty(conditionMap)){
			throw new ServiceException("条件map为空!");
		}
		if (HelpFunction.isEmpty(condName)){
			throw new ServiceException("条件名称为空!");
		}
		log.debug("condName="+condName);
		// Also returns null when the matching key maps to a null value, so null alone does not
		// show the name is absent.
		for(Iterator<Map.Entry<String, String>> iterator = conditionMap.entrySet().iterator() ; iterator.hasNext() ;){
			Map.Entry<String, String> entry= iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.equalsIgnoreCase(condName)){
				return value;
			}
		}
		return null;
	}
	
	/**
	 * 判断条件map中是否有指定的字段condName
	 * @param conditionMap
	 * @param condName
	 * @throws ServiceException 
	 */
	public boolean isCondHasFiled(HashMap<String,String> conditionMap, String condName) throws ServiceException{
		log.debug("进入AbstractQuery-->isCondHasFiled方法!");
		if (HelpFunction.isEmpty(conditionMap)){
			err = "条件map为空!";
			log.error(err);
			throw new ServiceException(err);
		}
		if (HelpFunction.isEmpty(condName)){
			err ="给定的条件名称为空!";
			log.error(err);
			throw new ServiceException(err);
		}
		// Uses the same case-insensitive match as getConditionByName, so the two agree on whether
		// a name is present.
		for(String key: conditionMap.keySet()){
			if (key.equalsIgnoreCase(condName)){
				return true;
			}
		}	
		return false;
	}
	

	/**
	 * 处理外部对象中date类型字段的值,超过19位时截取前19位
	 * @param outsideColumnName
	 * @param str
	 * @return
	 * @throws ServiceException 
	 */
	public String processDate(String outsideColumnName, String str) throws ServiceException{
		log.debug("进入AbstractQuery-->processDate方法!");
		log.debug("outsideColumnName="+outsideColumnName);
		log.debug("str="+str);
		for(Iterator<Map.Entry<String, OutsideTableColumn>> iterator = outsideTableColumnMap.entrySet().iterator() ; iterator.hasNext() ;){
			Map.Entry<String, OutsideTableColumn> entry = iterator.next();
			String key = entry.getKey();
			OutsideTableColumn outsideTableColumn = entry.getValue();
			// The column name is matched case-insensitively against the keys loaded by
			// initOutsideColumnMap. An unknown column or an empty map returns str unchanged.
			if (outsideColumnName.equalsIgnoreCase(key)){
				// Only types containing "date" or "DATE" count; a mixed-case type such as "Date"
				// is not truncated. A 21-character value keeps its first 19 characters.
				if (outsideTableColumn.getFieldType().indexOf("date")> -1 || outsideTableColumn.getFieldType().indexOf("DATE")> -1){
					if (str.length()>19){
						return str.substring(0, 19);
					}else{
						return str;
					}
				}else
					return str;
			}
		}
 		return str;
	}
	
	/**
	 * 根据指定的外部表结构id初始化outsideTableColumnMap
	 * @param outsideTableId
	 * @throws ServiceException
	 */
	public void initOutsideColumnMap(String outsideTableId) throws ServiceException{
		log.debug("进入AbstractQuery-->initOutsideColumnMap方法!");
		log.debug("outsideTableId="+outsideTableId);
        @SuppressWarnings("unchecked")
		List<OutsideTableColumn> outsideColList = hu.getBeansByNamedHql("hql_getOutTableColumns", new Object[] { outsideTableId });
        if (HelpFunction.isEmpty(outsideColList)) {
        	err = "根据外部数据对象id" + outsideTableId + "找不到外部数据对象列";
        	log.error(err);
        	throw new ServiceException(err);
        }
        // Entries are added to the existing map without clearing it, so repeated calls accumulate,
        // and a same-named column overwrites the earlier entry.
        for(OutsideTableColumn otc : outsideColList){
        	this.outsideTableColumnMap.put(otc.getFieldEnName(), otc);
        }
	}
	
	/**
	 * 释放客户端资源
	 */
	public void closeClient(){
		log.debug("准备释放连接资源!");
		try {
			if (this.client != null) {
				// Failures are only logged. After a successful destroy the field is nulled, so
				// initArgument will build a new client.
				this.client.destroy();
				this.client = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("警告:AbstractQuery.closeClient关闭调用第三方客户端失败,"+e.getMessage());
		}
	}

	public WSClient getClient() {
		return client;
	}

	public void setClient(WSClient client) {
		this.client = client;
	}

	public String getJkxlh() {
		return jkxlh;
	}

	public void setJkxlh(String jkxlh) {
		this.jkxlh = jkxlh;
	}

	public String getJkid() {
		return jkid;
	}

	public void setJkid(String jkid) {
		this.jkid = jkid;
	}

	public String getJkid1() {
		return jkid1;
	}

	public void setJkid1(String jkid1) {
		this.jkid1 = jkid1;
	}

	public String getJkid2() {
		return jkid2;
	}

	public void setJkid2(String jkid2) {
		this.jkid2 = jkid2;
	}

	public String getJkid3() {
		return jkid3;
	}

	public void setJkid3(String jkid3) {
		this.jkid3 = jkid3;
	}

	public String getJkid4() {
		return jkid4;
	}

	public void setJkid4(String jkid4) {
		this.jkid4 = jkid4;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public int getSplitFlag() {
		return splitFlag;
	}

	public void setSplitFlag(int splitFlag) {
		this.splitFlag = splitFlag;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getTotalPages() {
		return this.totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentPage() {
		// Zero is reported as 1 here, but the index methods below read the raw field, so a zero
		// there is not replaced.
		return (this.currentPage==0) ? 1 : this.currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return (this.pageSize==0) ? 1 : this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getThirdPartPageSize() {
		return thirdPartPageSize;
	}
	
	/**
	 * Zero-based index of the first local record. For pageSize 20 and currentPage 3 it is 20*2 =
	 * 40.
	 */
	public int getStartIndex(){
		return this.pageSize*(this.currentPage-1);
	}
	
	/**
	 * Zero-based, inclusive index of the last local record. For the same page it is 20*3-1 = 59.
	 */
	public int getEndIndex(){
		return this.pageSize*this.currentPage-1;
	}
	
	/**
	 * Rounds (startIndex+1)/50 up. Start 40 gives 41/50 = 0, plus 1, so page 1. Start 49 gives
	 * exactly 1. Start 50 gives page 2. It also overwrites thirdPartPageNumber.
	 */
	public int getTPPageNumberByStart(){
		int startIndex = getStartIndex();
		if((startIndex+1)%this.thirdPartPageSize==0){
			this.thirdPartPageNumber = (startIndex+1)/this.thirdPartPageSize;
		}else{
			this.thirdPartPageNumber = (startIndex+1)/this.thirdPartPageSize+1;
		}
		return this.thirdPartPageNumber;
	}
	
	/**
	 * Same rounding on the end index: end 59 gives 60/50 = 1, plus 1, so page 2. Local page 3 of
	 * size 20 therefore spans third-party pages 1 and 2.
	 */
	public int getTPPageNumberByEnd(){
		int endIndex = getEndIndex();
		if((endIndex+1)%this.thirdPartPageSize==0){
			this.thirdPartPageNumber = (endIndex+1)/this.thirdPartPageSize;
		}else{
			this.thirdPartPageNumber = (endIndex+1)/this.thirdPartPageSize+1;
		}
		return this.thirdPartPageNumber;
	}
	
	public int getThirdPartStartIndex(){
		// Gives the one-based position of the first wanted record. The modulo applies to the
		// product (currentPage-1)*pageSize. For page 3 of size 20: (1-1)*50 + 40%50 + 1 = 41. For
		// page 4: (2-1)*50 + 60%50 + 1 = 61.
		this.thirdPartStartIndex = (getTPPageNumberByStart()-1)*this.thirdPartPageSize + (this.currentPage-1)*this.pageSize%this.thirdPartPageSize+1;
		return this.thirdPartStartIndex;
	}
	
	public int getThirdPartEndIndex(){
		// Uses the start page, not the end page, so it returns the last one-based position on that
		// third-party page. A start page of 1 gives 50. It also resets thirdPartPageNumber to the
		// start page.
		this.thirdPartEndIndex = getTPPageNumberByStart()*this.thirdPartPageSize;
		return thirdPartEndIndex;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public Element getRootElement() {
		return rootElement;
	}

	public void setRootElement(Element rootElement) {
		this.rootElement = rootElement;
	}

	public List<HashMap<String, String>> getReturnList() {
		return returnList;
	}

	public void setReturnList(List<HashMap<String, String>> returnList) {
		this.returnList = returnList;
	}

	public Map<String, OutsideTableColumn> getOutsideTableColumnMap() {
		return outsideTableColumnMap;
	}

	public void setOutsideTableColumnMap(
			Map<String, OutsideTableColumn> outsideTableColumnMap) {
		this.outsideTableColumnMap = outsideTableColumnMap;
	}

}
