/*
 * Allocates the next number from a gxsys_sequence row in an external data source and formats it as
 * a primary key for one of a fixed set of tables. process runs OrganizeSql, validates the request,
 * builds a locking select with generateSQL, then doDB reads or seeds the sequence row, stores the
 * incremented number, commits and formats the key with generatePK. generateSQL stores the table
 * name, group number and where clause in instance fields that bindCondition and doDB read later,
 * so generateSQL must run before doDB on the same instance. Failures travel as strings starting
 * with "-1|" until process turns them into ServiceException.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主键获取
 */
public class GetPK implements WorkFlow{
	private static final Logger log = LoggerFactory.getLogger(GetPK.class);
	/**
	 * These three fields are per-call state: they are set by generateSQL and read by bindCondition
	 * and doDB.
	 */
	private String strGXTableName;
	private String strGXGroupNO;
	private String strSQLCondition;
	public void process(WorkSheet sheet) throws ServiceException {
		String strRtn = "";
		log.debug("GetPK...");
		//对CONDITION进行格式化
		WorkFlow orgsql = new OrganizeSql();
		// Must run first, because conditionValues reads the translated where SQL and
		// qMaskParameters that this step fills in.
		orgsql.process(sheet);
		//对输入条件进行校验
		checkInValue(sheet);
		//生成SQL
		strRtn = generateSQL(sheet);
		log.debug("产生rtnsql" + strRtn);
		// An empty string means generateSQL did not recognise the requested table name.
		if( (strRtn.length() <1) ||(strRtn == "") )
		{
			throw new ServiceException("生成SQL语句出错！");
		}else{
			//进行数据库操作
			OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
			String errorMsg = "";
			if(ods == null){
				errorMsg = "外部数据源为null";
				throw new  com.ralvalor.drs.util.ServiceException(errorMsg);					
			}
			strRtn = doDB(strRtn, sheet);
			// The whole "-1|message" string becomes the exception message.
			if(strRtn.startsWith("-1")){
				throw new ServiceException(strRtn);
			}
			// The result is a single row whose only key is SECTNO, holding the generated key
			// rather than the raw sequence number.
			sheet.setRowTotal(1L);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("SECTNO", strRtn);
			sheet.getQueryResultList().add(hashMap);
		}
	}
	public void checkInValue(WorkSheet sheet)
	throws ServiceException
		{
			String localFields = sheet.getQueryParameters().getLocalFields();
			log.debug("GetPK类  checkInValue方法  localFields ："+localFields);
			StringBuilder strColumnsB = new StringBuilder();
			// Each requested field other than c_sectno (ignoring case) is collected, so
			// "c_sectno,name" fails with "name". An empty localFields splits to one empty string,
			// adds nothing and passes.
			String []strArray = localFields.split(",");
			for(int i = 0 ;  i < strArray.length ; i++ )
				if(strArray[i].compareToIgnoreCase("c_sectno") != 0)
					strColumnsB.append(strArray[i]);
					
			if(strColumnsB.length() > 0){
				log.debug("请求字段必须c_sectNO，本次为:"+strColumnsB.toString());
				throw new ServiceException("请求字段必须c_sectNO，本次为:"+strColumnsB.toString());
			}
			
			LinkedHashMap<String,String> maps = conditionValues(sheet);
			// StringUtils.isBlank rejects null, empty and whitespace-only values, so both
			// conditions must carry real text; later code calls substring and rPad on groupno
			// without checking for null.
			if(!StringUtils.isBlank(maps.get("tablename"))&& !StringUtils.isBlank(maps.get("groupno")))
			{
				//没问题
			}
			else{
				throw new ServiceException("输入参数错误，获得主键时须通过单位编码和表名");
			}
				
		}
	/**
	 * 翻译后条件的字段与值；OrganizeSql 对数据库数据源把条件值换成 ?（值在 qMaskParameters 中），这里按序填回
	 */
	private LinkedHashMap<String,String> conditionValues(WorkSheet sheet) {
		LinkedHashMap<String,String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
		Object[] params = sheet.getqMaskParameters();
		int p = 0;
		for (Map.Entry<String,String> entry : maps.entrySet()) {
			// p advances only on "?" entries, so literal values do not use up parameters. For
			// example, tablename=? and groupno=? with parameters ["GX_QBXX","3201"] become those
			// two values. Extra "?" entries stay "?" once the parameters run out.
			if ("?".equals(entry.getValue()) && params != null && p < params.length) {
				entry.setValue(String.valueOf(params[p++]));
			}
		}
		return maps;
	}
	/**
	 * 根据输入参数生成SQL查询语句
	 * @param sheet
	 * @return
	 */
	public String generateSQL(WorkSheet sheet){
		String strRTNSQL = "";
		String strSQLTablename = "";//拼SQL的时候用到的主键表表名
		String strConditionTablename= ""; //where 条件语句中获取的表名
		String strConditionGroupNo = "";//where 条件语句中获取的单位编码
		// isNull treats null, "" and "null" as no owner, so owner "DRS" gives "DRS.gxsys_sequence"
		// and no owner gives plain "gxsys_sequence".
		strSQLTablename = (isNull(sheet.getCurrOutTable().getOwner()) ? "" : sheet.getCurrOutTable().getOwner()+".")+"gxsys_sequence";
		//获取where SQL语句中的表名
		LinkedHashMap<String,String> maps = conditionValues(sheet);
		strConditionGroupNo = maps.get("groupno");
		strConditionTablename = maps.get("tablename");
		//确定主键表名和单位编码
		if("GX_JZRKXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("获得寄住人员表");
			strGXTableName = strConditionTablename;
			// rPad fills on the right to 12 characters, so groupno "3201" becomes "J320100000000".
			// A groupno longer than 12 characters is kept whole.
			strGXGroupNO = "J"+rPad(strConditionGroupNo, '0', 12);
			
		}
		else if("GX_CYRYJBXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("从业人员基本信息");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "Y"+rPad(strConditionGroupNo, '0', 12);
		}
		else if("GX_DWJBXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("单位基本信息表主键获取");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "DWJB";
			
		}
		else if("GX_RYTMTZXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("人员体貌特征信息表主键获取");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "RTM";
		}
		else if("GX_RYLXFS".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("人员联系方式表主键获取");
			strGXTableName = strConditionTablename;
			// An empty group number makes the where clause match on the table name alone.
			strGXGroupNO = "";
		}
		else if("GX_HYCSDWZAJCXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("行业场所单位治安检查信息表主键获取");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "JC";
		}
		else if("GX_QBXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("社区情报信息采集表主键获取");
			strGXTableName = strConditionTablename;
			// groupno needs at least 9 characters or substring throws. Only its first 9 are kept,
			// followed by the current four-digit year.
			strGXGroupNO = "X"+rPad(strConditionGroupNo.substring(0, 9), '0', 9)+ new SimpleDateFormat("yyyy").format(new Date());;
		}
		else if("GX_DZZXX".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("单位住址表主键获取");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "D"+rPad(strConditionGroupNo, '0', 12);
		}
		else if("JWT_CLYTCLXXB".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("查录一体车辆表主键获取");
			strGXTableName = strConditionTablename;
			// groupno needs at least 6 characters or substring throws. The prefix, the first 6
			// characters and the current year form the group number.
			strGXGroupNO = "CLYTCL"+ strConditionGroupNo.substring(0, 6)+new SimpleDateFormat("yyyy").format(new Date());
		}
		else if("JWT_CLYTRYXXB".equalsIgnoreCase(strConditionTablename))
		{
			log.debug("查录一体人员表主键获取");
			strGXTableName = strConditionTablename;
			strGXGroupNO = "CLYTRY"+ strConditionGroupNo.substring(0, 6)+new SimpleDateFormat("yyyy").format(new Date());
		}
		else
		{
			log.debug("没有对应表名:"+strConditionTablename+"无法获取该表的主键！");
			return "";
		}
			
		//表名和单位编码以参数绑定，见 bindCondition
		if((strGXGroupNO.length()<1)||("".equals(strGXGroupNO)))
			strSQLCondition = "tablename=? ";
		else
			strSQLCondition = "tablename=? and groupno=?" ;
		
		// "for update wait 5" locks the matching sequence row, waiting up to 5 seconds for another
		// holder, and the lock is held until doDB commits. This keeps concurrent requests for the
		// same table and group from receiving the same number.
		strRTNSQL = "select sectNo ,groupno,sysdate as time from "+strSQLTablename+" where "+strSQLCondition+" for update wait 5" ;
		return strRTNSQL;
	}
	/**
	 * 为 strSQLCondition 中的占位符绑定表名和单位编码
	 * @param pstmt
	 * @throws SQLException
	 */
	private void bindCondition(PreparedStatement pstmt) throws SQLException {
		// The table name is bound in upper case, the same form the insert in doDB stores.
		pstmt.setString(1, strGXTableName.toUpperCase());
		if(!"".equals(strGXGroupNO))
			pstmt.setString(2, strGXGroupNO);
	}
	/**
	 * 查询并更新主键流水，生成主键
	 * @param strSQL
	 * @param sheet
	 * @return 主键，出错时以"-1|"开头
	 */
	public String doDB (String strSQL, WorkSheet sheet) throws ServiceException{
		String strRTNPK = "";//返回主键
		String strTableName = "";
		String sql = "";
		sql = strSQL;
		String ls_sectno = "";
		String ls_groupno = "";
		String ls_time = "";
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		ResultSet rs = null;
		int i = 0;
		Connection conn = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
		if(conn == null){
			log.debug("获取数据源出现异常用，请检查！");
			throw new ServiceException("获取数据源出现异常用，请检查！");
		}else{
			try{
				// With autocommit off, the locking select, the optional insert and the update run
				// as one transaction.
				conn.setAutoCommit(false) ;
				PreparedStatement pstmt = conn.prepareStatement(sql);
				bindCondition(pstmt);
				rs = pstmt.executeQuery();
				// Every row counts, and the values of the last row read are kept.
				while(rs.next()){
					if(rs.getString("SECTNO")!=""){
						ls_sectno = rs.getString("SECTNO");
						ls_groupno = rs.getString("groupno");
						ls_time = df.format(rs.getDate("time"));
						i++;
					}
				}
				if(i>1){
					log.debug("按照："+strSQL+"查询，返回值不唯一，请检查！");
					return "-1|按照："+strSQL+"查询，返回值不唯一，请检查！";
				}else{
					// With no row, a seed row with sectno 0 and the current time as keytime is
					// inserted. It is then used as if the select had returned sectno "0", so the
					// first key gets number 1.
					if(i<1){
						sql = "insert into " + (isNull(sheet.getCurrOutTable().getOwner()) ? "" : sheet.getCurrOutTable().getOwner() + ".")+ 
						"gxsys_sequence (tablename,sectno,groupno,keyflag,keytime)" ;
						sql = sql + "values(?,0,? ,0,?)";
						log.debug("sql"+sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, strGXTableName.toUpperCase());
						pstmt.setString(2, strGXGroupNO);
						pstmt.setString(3, df.format(new Date()));
						// execute returns false for an insert, so true is treated as a failure.
						if(pstmt.execute()){
							log.debug("新增主键记录时出现问题，请检验！");
							return "-1|新增主键记录时出现问题，请检验！";
						} 
						ls_groupno = strGXGroupNO;
						ls_sectno = "0";
					}
					// The next number is written as a literal and the where clause is reused with
					// the same bindings. For example, sectno "41" stores 42, and the key is built
					// from "42".
					sql ="Update "+(isNull(sheet.getCurrOutTable().getOwner()) ? "" : sheet.getCurrOutTable().getOwner()+".")+"gxsys_sequence set sectNo="+ Integer.toString(Integer.parseInt(ls_sectno)+1) +" where "+ strSQLCondition;
					log.debug("update sql:" + sql);
					pstmt = conn.prepareStatement(sql);
					bindCondition(pstmt);
               		pstmt.executeUpdate();
               		// Committing here stores the new number and releases the row lock taken by the
               		// select.
               		conn.commit();
					if((ls_sectno.length() < 1)||(ls_sectno == "")){
						log.debug("获得表的主键时，流水出席空值导致无法获取主键主！");
						strRTNPK = ("-1|获得表的主键时，出现错误");
					}
					strRTNPK = generatePK(strGXGroupNO, Integer.toString(Integer.parseInt(ls_sectno)+1), strGXTableName);
					log.debug("产生"+strRTNPK);
					return strRTNPK;
				}
			}catch(Exception e){
				log.debug("获得表的主键时，出现错误");
				e.printStackTrace();
				try {
					// After an exception the work is rolled back, and the method ends by returning
					// the "-1|" message set here.
					conn.rollback();
					strRTNPK = ("-1|获得表的主键时，出现错误");
				} catch (SQLException e1) {
					e1.printStackTrace();
					strRTNPK = ("-1|获得表的主键时，出现错误");
				}
			}finally{
				try {
					// The finally block commits and closes the connection on every path, including
					// early returns; a failure here also sets a "-1|" message.
					conn.commit();
				} catch (SQLException e1) {
					e1.printStackTrace();
					strRTNPK = ("-1|获得表的主键时，出现错误");
				}
				try{ 
	                conn.close();
	          	}catch(Exception e){
	                log.debug("关闭数据库连接时，出在异常！");
	                e.printStackTrace();
	                strRTNPK = ("-1|关闭数据库连接时，出在异常");
	          	}
			}
		}
			
		return strRTNPK;
	}
	/**
	 * 生成主键
	 * @param groupno
	 * @param sectno
	 * @param strTableName
	 * @return
	 */
	public String generatePK(String groupno, String sectno,String strTableName){
		// The sequence number is left-padded with zeros to a width chosen by table and appended to
		// the group number. For GX_JZRKXX, 13 + 17 gives 30 characters; GX_CYRYJBXX,
		// GX_HYCSDWZAJCXX, GX_QBXX and GX_RYLXFS give 20. For GX_RYLXFS the group number is not
		// used. An unknown table yields a "-1|" message.
		String strRTN = "";
		if(strTableName.trim().compareToIgnoreCase("GX_JZRKXX")==0){
			log.debug("获得寄住人员表主键");
			strRTN = (groupno+ lPad(sectno, '0', 17));
		}else if(strTableName.trim().compareToIgnoreCase("GX_CYRYJBXX")==0){
			log.debug("从业人员基本信息");
			strRTN = (groupno +lPad(sectno, '0', 7));
		}else if(strTableName.trim().compareToIgnoreCase("GX_DWJBXX")==0){
			log.debug("单位基本信息表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 26));
		}else if(strTableName.trim().compareToIgnoreCase("GX_RYTMTZXX")==0){
			log.debug("人员体貌特征信息表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 27));
		}else if(strTableName.trim().compareToIgnoreCase("GX_HYCSDWZAJCXX")==0){
			log.debug("行业场所单位治安检查信息表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 18));
		}else if(strTableName.trim().compareToIgnoreCase("GX_QBXX")==0){
			log.debug("社区情报信息采集表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 6));
		}else if(strTableName.trim().compareToIgnoreCase("GX_DZZXX")==0){
			log.debug("单位住址表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 17));
		}else if("JWT_CLYTCLXXB".equalsIgnoreCase(strTableName.trim())){
			log.debug("查录一体车辆表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 14));
		}else if(strTableName.trim().compareToIgnoreCase("JWT_CLYTRYXXB")==0){
			log.debug("查录一体人员表主键获取");
			strRTN = (groupno+lPad(sectno, '0', 14));
		}else if(strTableName.trim().compareToIgnoreCase("GX_RYLXFS")==0){
			log.debug("人员联系方式表主键获取");
			strRTN = (lPad(sectno, '0', 20));
		}else
			strRTN = "-1|没有要查询的外部表！";
		return strRTN;
	}
	/***
	 * 左侧补字符至指定长度
	 * @param strP
	 * @param chP
	 * @param length
	 * @return
	 */
	public String lPad(String strP, char chP, int length)
	{
		int k = 0;
		StringBuilder strRtnB = new StringBuilder();
		// A string already at or over length is returned unchanged, not truncated; for example "7"
		// with length 5 becomes "00007".
		k = length - strP.length();
		if(k > 0)
		{
			for(int l = 0; l < k; l++)
				strRtnB.append(chP);
			strRtnB.append(strP);
		} else
		{
			strRtnB.append(strP);
		}
		return strRtnB.toString();
	}
	/**
	 * 右侧补字符至指定长度
	 * @param strP
	 * @param chP
	 * @param length
	 * @return
	 */
	public String rPad(String strP, char chP, int length)
	{
		int k = 0;
		String result = "";
		StringBuilder strRtnB = new StringBuilder();
		// As with lPad, longer input is kept whole; "3201" with length 12 becomes "320100000000".
		k = length - strP.length();
		if(k > 0)
		{
			for(int l = 0; l < k; l++)
				strRtnB.append(chP);
			result = strP+strRtnB.toString();
		} else
		{
			strRtnB.append(strP);
			result = strRtnB.toString();
		}
			
		return result;
	}
	/**
	 * 判断字符串为空
	 * @param val
	 * @return
	 */
	public boolean isNull(String val) {
		// The comparison ignores case, so "NULL" or "Null" also count as empty.
		if (val == null || "".equals(val) || val.compareToIgnoreCase("null") == 0) {
			return true;
		}
		return false;
	}
}
