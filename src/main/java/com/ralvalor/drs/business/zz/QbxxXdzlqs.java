/*
 * Handles a sign-off request: for each incoming row it looks up the signer by the qsrbh value and
 * checks that the target record in t_zdry_ypzlxx is still unsigned (qsbs "0"). It then sets qsbs
 * to 1 or 2 depending on whether the deadline qssx has passed, and inserts a sign-off record into
 * t_zdry_ypzlqsxx. process drives the loop, getJyxx resolves the signer, and gxQszt does the
 * check, the update and the insert. OrganizeSql must run first, because it supplies each row's
 * translated condition that selects the target record.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 签收 更新状态工作流
 */
public class QbxxXdzlqs implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(QbxxXdzlqs.class);
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug(">>>>>开始执行郑州情报信息采集特殊处理类");
        //有翻译后的直接取翻译后的数据，没有取原始方案映射
        new OrganizeSql().process(sheet);
        Connection con = null;
        List<Table> tableList = sheet.getIdup().getTables();
    	if (tableList != null && tableList.size() > 0) {
    		for (Table table : tableList) {
    			// One connection, opened from the first table's data source, is reused for the
    			// signer lookups across all tables; gxQszt opens its own connection for the update
    			// and insert.
    			if(con == null){
    				con = DBConnectPool.getInstance().getConnection(table.getOutTable().getOutdsId());
    			}
    			List<Row> rowList = table.getRows();
    			for (Row row : rowList) {
    				// Every row needs a condition, because it is the only thing restricting the
    				// update in gxQszt; the first blank one fails the whole request.
    				if(StringUtils.isBlank(row.getTranslateCondition())){
        				throw new ServiceException("更新条件不能为空");
        			}
        			String condition = row.getTranslateCondition();
        			String qsrbh = "";
        			List<Column> columnList = row.getColumns();
        			HashMap<String, String> hashMap = new HashMap<>();
        			for (Column column : columnList) {
        				OutsideTableColumn outsideTableColumn = column.getOutColumn();
        				// Keys are lowercased field names, so the later lookups (qsrbh, qssx,
        				// yjxxbh, ypzlbh, sbbs, bzly) use lowercase; a repeated field name keeps
        				// the last value.
        				hashMap.put(outsideTableColumn.getFieldEnName().toLowerCase(), column.getValue());
        			}
        			qsrbh = hashMap.get("qsrbh");
        			HashMap<String,String> userinfo = getJyxx(con, qsrbh);
        			// getJyxx returns an empty map when no user matches or the query fails.
        			// Placeholders equal to their own key names are then used so that the insert
        			// still runs; for example, the qsrbh column gets the text id.
        			if(userinfo == null || userinfo.size() <= 0){
        				userinfo = new HashMap<>();
        				userinfo.put("id", "id");
        				userinfo.put("cardid", "cardid");
        				userinfo.put("realname", "realname");
        				userinfo.put("name", "name");
        				userinfo.put("deptid", "deptid");
        				userinfo.put("deptname", "deptname");
        			}
        			gxQszt(condition,hashMap,userinfo,table.getOutTable());
    			}
    		}
    		// Success is reported only after every row of every table has gone through gxQszt; an
    		// exception from any row stops the remaining rows.
    		sheet.setReturnResult("0||ok");
    	} else {
    		log.debug("没有要插入的数据");
            throw new ServiceException("没有要插入的数据");
    	}
	}
	
	/**
	 * Looks up the user and post by user name jh, and only the first joined row is used. An empty
	 * result makes get(0) throw, which is caught and logged, so the caller gets an empty map
	 * instead of an exception.
	 */
	public HashMap<String, String> getJyxx(Connection con,String jh){
        HashMap<String, String> userinfo = new HashMap<>();
    	String sql = "";
    	try {
    		sql = "select a.id ,a.cardid,a.realname,a.name,b.deptid,(select name from t_department where code = b.deptid ) as deptname from hnjzpt.t_user a,hnjzpt.t_post b where a.id = b.userid and a.name ='"+escapeSql(jh)+"'";
    		List<HashMap<String, String>> resultList = DBUtil.query(con, sql);
    		System.out.println("获取用户信息sql：" + sql);
	        HashMap<String, String> result = resultList.get(0);
	        userinfo.put("id", result.get("id"));
	        userinfo.put("cardid", result.get("cardid"));
	        userinfo.put("realname", result.get("realname"));
	        userinfo.put("name", result.get("name"));
	        userinfo.put("deptid", result.get("deptid"));
	        userinfo.put("deptname", result.get("deptname"));
    	}catch(Exception e){
    		log.error(e.getMessage(),e);
    	}
    	
		return userinfo;
    }
    
    /**
     * Condition is appended verbatim after the table name, so it must carry its own WHERE clause.
     * Any failure, including the already-signed check and a missing or non-numeric qssx, is
     * rethrown as a ServiceException carrying the original message.
     */
    public void gxQszt(String Condition,HashMap<String, String> map,HashMap<String, String> userinfo,OutsideTable table) throws ServiceException {
    	String sql = "";
    	String xxzt = "";
    	String qsbs = "1";
    	Connection con = null;
    	try {
    		if(table.getOwner() != null && !table.getOwner().isEmpty()){
    			sql = "select qsbs from "+table.getOwner()+".t_zdry_ypzlxx  "+Condition;
    		}else{
    			sql = "select qsbs from t_zdry_ypzlxx  "+Condition;
    		}
    		con = DBConnectPool.getInstance().getConnection(table.getOutdsId()); 
    		List<HashMap<String, String>> resultList = DBUtil.query(con, sql);
    		// Only qsbs "0" counts as unsigned; an empty select result throws from get(0) and ends
    		// in the catch.
    		xxzt = resultList.get(0).get("qsbs");
    		if("0".equals(xxzt)==false){
    			throw new ServiceException("已签收，不能重复更新！");
    		}
    		// now is used both for the deadline comparison and as qssj in the insert, so both see
    		// the same instant.
    		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    		// Both sides are yyyyMMddHHmmss digits compared as numbers, so qssx must use that
    		// format. A sign-off one second after qssx gives qsbs 2, while one at or before qssx
    		// keeps 1.
    		if(Long.parseLong(now) > Long.parseLong(map.get("qssx"))){
    			qsbs = "2";
    		}
    		if(table.getOwner() != null && !table.getOwner().isEmpty()){
    			sql = "update "+table.getOwner()+".t_zdry_ypzlxx set qsbs ='"+qsbs+"' "+Condition;
    		}else{
    			sql = "update t_zdry_ypzlxx set qsbs ='"+qsbs+"' "+Condition;
    		}
    		if(con == null || con.isClosed()){
    			con = DBConnectPool.getInstance().getConnection(table.getOutdsId());
    		}
    		DBUtil.executeSql(con, sql);
    		System.out.println("更新签收标示sql:"+sql);
    		// The key is user id, then dept id, then a yyMMddHHmmss stamp, then a random 0 to 99
    		// without padding, so its length varies; with the placeholders it starts with
    		// iddeptid.
    		String qszj = userinfo.get("id") + userinfo.get("deptid") +new SimpleDateFormat("yyMMddHHmmss").format(new Date())+(int)(Math.random()*100);
    		if(table.getOwner() != null && !table.getOwner().isEmpty()){
    			sql = "insert into "+table.getOwner()+".t_zdry_ypzlqsxx (yjxxbh,qssj,qsrsfzh,qsrxm,qsdw,qsdwjgdm,qszj,ypzlbh,qsrbh,sbbs,bzly) values ('"+escapeSql(map.get("yjxxbh"))+"','"+now+"','"+userinfo.get("cardid")+"','"+userinfo.get("realname")+"','"+userinfo.get("deptname")+"','"+userinfo.get("deptid")+"','"+qszj+"','"+escapeSql(map.get("ypzlbh"))+"','"+userinfo.get("id")+"','"+escapeSql(map.get("sbbs"))+"','"+escapeSql(map.get("bzly"))+"') ";
    		}else{
    			sql = "insert into t_zdry_ypzlqsxx (yjxxbh,qssj,qsrsfzh,qsrxm,qsdw,qsdwjgdm,qszj,ypzlbh,qsrbh,sbbs,bzly) values ('"+escapeSql(map.get("yjxxbh"))+"','"+now+"','"+userinfo.get("cardid")+"','"+userinfo.get("realname")+"','"+userinfo.get("deptname")+"','"+userinfo.get("deptid")+"','"+qszj+"','"+escapeSql(map.get("ypzlbh"))+"','"+userinfo.get("id")+"','"+escapeSql(map.get("sbbs"))+"','"+escapeSql(map.get("bzly"))+"') ";
    		}
    		if(con == null || con.isClosed()){
    			con = DBConnectPool.getInstance().getConnection(table.getOutdsId());
    		}
    		System.out.println("插入签收信息sql："+sql);
    		DBUtil.executeSql(con, sql);
    	} catch(Exception e){
    		log.debug(e.getMessage(),e); 
    		throw new ServiceException(e.getMessage());
    	}
    }

    //转义单引号，防止拼接到SQL字符串常量中的值破坏语句
    private static String escapeSql(String value) {
        // A null value stays null under StringUtils.replace.
        return StringUtils.replace(value, "'", "''");
    }

}
