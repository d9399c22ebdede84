/*
 * Counts police incidents and criminal cases by category for one work sheet, and writes the totals
 * into a single result row. process first loads dictionary codes and builds, for each category, a
 * string of quoted codes separated by commas. queryJQ and queryAJ then each parse the sheet's
 * condition string and build a where clause from a date range and a department-code prefix. Each
 * runs a grouped count on its own table and adds every returned ab code to a category total by
 * matching it against those code strings. Both write through addUniqueResult into the first row of
 * the sheet's result list, so the codes must be loaded before either query runs.
 */
package com.ralvalor.drs.business.qd;

import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>警情、案件统计</h1> 
 * <p>统计时考虑的是多个code类型（b_asj_xsab和asj_jq_01）。
 */
public class JQCount implements WorkFlow{

	private static final Logger log = LoggerFactory.getLogger(JQCount.class);
	
	/**数据源配置查询*/
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();
	
	/**
	 * Runs the dictionary lookup, then the incident counts, then the case counts, in that order. A
	 * ServiceException from any step stops the later ones, so a failed dictionary load writes no
	 * counts at all.
	 */
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入process()...");
		long times = System.currentTimeMillis();
		
		//1.查询字典码值
		log.debug("查询数据库");
		// Each category name maps to a string such as '0101','0102' that both query methods read.
		// Every category key is put even when no code matched it, and such a key holds an empty
		// string.
		Map<String,String> codes = queryCodes();

		//2.根据条件查询警情
		this.queryJQ(sheet,codes);
		
		//3.根据条件查询案件
		this.queryAJ(sheet,codes);
		
		//4.主题强制结束标识
		sheet.setRowTotal(1L);
		
		log.debug("统计结果查询完毕");
		log.debug("总消耗时间:" + (System.currentTimeMillis()-times));
	}

	/**
	 * 查询警情
	 * @param sheet
	 * @param codes
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private void queryJQ(WorkSheet sheet,Map<String,String> codes) throws ServiceException{
		long times = System.currentTimeMillis();
		
		//最终结果
		HashMap<String,String> hashMap = new HashMap<String,String>();
		Connection conn = null;
		try{
			long count = 0;
			String sql = null;
			//查询表对象
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_jq");
			// Only the first configured source is used. A null or empty list raises a
			// ServiceException, which the catch below wraps again with the same message.
			if(ots == null || ots.size()<1){
				throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
			}
			OutsideTable outsideTable = ots.get(0);
			//从连接池中获得连接
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			// 拼出查询条件
			LinkedHashMap<String, String> conditions = this.fetchQueryCondition(sheet.getQueryParameters().getCondition());
			// createDateWhere always returns text that starts with 1=1, so the date bounds are
			// optional and the department clause below is joined with and.
			String wheresql = this.createDateWhere(conditions, "SLJJSJ");// 接警时间
			
			//组合机构代码where条件
			String startCode = this.getStartCode(conditions.get("departmentcode"));
			log.debug("原始where：" + wheresql);
			// startCode is the department code with its trailing zeros removed, so 370200 gives
			// the clause departmentcode like '3702%'. With no departmentcode key the prefix is
			// empty and the pattern is just '%'.
			if (wheresql!=null && !"".equals(wheresql)){
				wheresql = wheresql + " and departmentcode like '" + startCode + "%'";
			} else{
				wheresql = wheresql + " departmentcode like '" + startCode + "%'";	
			}
			log.debug("变更条件后where：" + wheresql);
			
			//拼出查询语句sql，按照ab分组
			sql = "select ab, count(1) as count from yb_asj_jq where "+wheresql+" group by ab order by ab";
			log.debug("完整sql语句：" + sql);
			
			//循环变量（用分类归总）
			long qiangjieCount = 0;//抢劫
			long qiangduoCount = 0;//抢夺
			long daoqieCount = 0;	//盗窃
			long paqieCount = 0;	//扒窃
			
			//如下查出来的只是具体号码，需循环进行归类
			ArrayList<HashMap<String,String>> rows = DB2Util.query(conn, sql, true);
			// Each row holds one distinct ab code and its count. The SQL groups by code but not by
			// category, so several rows can add to one total.
			if(rows!=null && rows.size()>0){
				//例举可能存在的类别
				log.debug("JQ_QIANGJIE（抢劫）："+codes.get("抢劫"));
				log.debug("JQ_QIANGDUO（抢夺）："+codes.get("抢夺"));
				log.debug("JQ_DAOQIE（盗窃）："+codes.get("盗窃"));
				log.debug("JQ_PAQIE（扒窃）："+codes.get("扒窃"));
				
				for(HashMap<String,String> hashMap2:rows){
					if(hashMap2.containsKey("ab")){
						String value = hashMap2.get("ab");
						if(value != null && !"".equals(value)){
							if(hashMap2.containsKey("count")){
								// A count that is not numeric makes parseLong throw, and the catch
								// below then ends the whole query.
								long sl = Long.parseLong(hashMap2.get("count"));
								// Quotes around the code make contains match a whole entry of the
								// list. With the list '0101','0102', code 0101 becomes '0101' and
								// matches, while code 01 becomes '01' and does not.
								value = "'" + value + "'";
								// The else-if chain puts a code into at most one category, checked
								// in the order robbery, snatching, theft, pickpocketing. A code
								// found in none of the lists is left out of every total.
								if(codes.get("抢劫").contains(value)){
									qiangjieCount += sl;
									log.debug("抢劫-数量：" + sl);
								}else if(codes.get("抢夺").contains(value)){
									qiangduoCount += sl;
									log.debug("抢夺-数量：" + sl);
								}else if(codes.get("盗窃").contains(value)){
									daoqieCount += sl;
									log.debug("盗窃-数量：" + sl);
								}else if(codes.get("扒窃").contains(value)){
									paqieCount += sl;
									log.debug("扒窃-数量：" + sl);
								}
							}
						}
					}
				}
			}
			log.debug("qiangjieCount：" + qiangjieCount);
			log.debug("qiangduoCount：" + qiangduoCount);
			log.debug("daoqieCount：" + daoqieCount);
			log.debug("paqieCount：" + paqieCount);
			
			//循环完毕，对各类别及总量进行赋值
			hashMap.put("qiangjie", String.valueOf(qiangjieCount));
			hashMap.put("qiangduo", String.valueOf(qiangduoCount));
			hashMap.put("daoqie", String.valueOf(daoqieCount));
			hashMap.put("paqie", String.valueOf(paqieCount));
			
			//总量
			count = qiangjieCount + qiangduoCount + daoqieCount + paqieCount;
			// qbjq is the sum of the four categories, not of all returned rows, so codes outside
			// the categories do not raise it.
			hashMap.put("qbjq", String.valueOf(count));
			log.debug("全部警情数量：" + (String.valueOf(count)));
			
			log.debug("总消耗时间:" + (System.currentTimeMillis()-times));
			
		}catch(Exception e){
			// Every failure, including a missing source, is logged and thrown again as a
			// ServiceException that carries only the message, so no result is written.
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally{
			// The connection is closed on both the success and the failure path. An exception from
			// close is swallowed so that it cannot replace the original error.
			if(conn != null){
				try {
					conn.close();
				} catch (Exception e1) {}
				conn = null;
			}
		}
		log.debug("警情查询结束");
		// This call sits outside the try, so it is reached only when counting succeeded.
		this.addUniqueResult(sheet, hashMap);
	}
	
	/**
	 * 查询案件
	 * @param sheet
	 * @param codes
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private void queryAJ(WorkSheet sheet, Map<String,String> codes) throws ServiceException{
		// Follows the same steps as queryJQ, but on yb_asj_aj with five case categories. The date
		// bounds again apply to the SLJJSJ column.
		long times = System.currentTimeMillis();
		
		//最终结果
		HashMap<String,String> hashMap = new HashMap<String,String>();
				
				Connection conn = null;
		try {
			String sql = null;
			long count = 0;
			//查询表对象
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_aj");
			if(ots == null || ots.size()<1){
				throw new ServiceException("未找到对应数据源（t_yb_asj_aj）");
			}
			OutsideTable outsideTable = ots.get(0);
			//从连接池中获得连接
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			// 将统计条件加入查询语句中
			LinkedHashMap<String, String> conditions = this.fetchQueryCondition(sheet.getQueryParameters().getCondition());
			String wheresql = this.createDateWhere(conditions, "SLJJSJ");// 接警时间
			
			//组合机构代码where条件
			String startCode = this.getStartCode(conditions.get("departmentcode"));
			log.debug("原始where：" + wheresql);
			if (wheresql!=null && !"".equals(wheresql)){
				wheresql = wheresql + " and departmentcode like '" + startCode + "%'";
			} else{
				wheresql = wheresql + " departmentcode like '" + startCode + "%'";	
			}
			log.debug("变更条件后where：" + wheresql);
			
			//拼出查询语句sql
			sql = "select ab, count(1) as count from yb_asj_aj where "+ wheresql + " group by ab order by ab";
			log.debug("完整sql语句：" + sql);
			
			//循环变量
			long sharenCount = 0;//杀人
			long guyishanghaiCount =0;	//故意伤害
			long qiangjianCount = 0;	//强奸
			long bangjiaCount = 0;	//绑架
			long zhapianCount = 0;//诈骗
			
			//如下查出来的可能只是具体号码，所以要转换成大类的数量
			ArrayList<HashMap<String,String>> rows = DB2Util.query(conn, sql, true);
			if(rows!=null && rows.size()>0){
				//例举可能存在的类别
				log.debug("AJ_SHAREN（杀人）："+ codes.get("杀人"));
				log.debug("AJ_GUYISHANGHAI（故意伤人）："+ codes.get("故意伤害"));
				log.debug("AJ_QIANGJIAN（强奸）："+ codes.get("强奸"));
				log.debug("AJ_BANGJIA（绑架）："+ codes.get("绑架"));
				log.debug("AJ_ZHAPIAN（诈骗）："+ codes.get("诈骗"));
				
				for(HashMap<String,String> hashMap2:rows){
					if(hashMap2.containsKey("ab")){
						String value = hashMap2.get("ab");
						if(value != null && !"".equals(value)){
							if(hashMap2.containsKey("count")){
								long sl = Long.parseLong(hashMap2.get("count"));
								value = "'" + value + "'";
								// Checks run in the order homicide, intentional injury, rape,
								// kidnapping, fraud. They use the same quoted whole-entry test as
								// the incident query, so each code adds to at most one total.
								if(codes.get("杀人").contains(value)){
									sharenCount += sl;
									log.debug("杀人-数量：" + sl);
								}else if(codes.get("故意伤害").contains(value)){
									guyishanghaiCount += sl;
									log.debug("故意伤人-数量：" + sl);
								}else if(codes.get("强奸").contains(value)){
									qiangjianCount += sl;
									log.debug("强奸-数量：" + sl);
								}else if(codes.get("绑架").contains(value)){
									bangjiaCount += sl;
									log.debug("绑架-数量：" + sl);
								}else if(codes.get("诈骗").contains(value)){
									zhapianCount += sl;
									log.debug("诈骗-数量：" + sl);
								}								
							}
						}
					}
				}
			}
			log.debug("sharenCount：" + sharenCount);
			log.debug("guyishanghaiCount：" + guyishanghaiCount);
			log.debug("qiangjianCount：" + qiangjianCount);
			log.debug("bangjiaCount：" + bangjiaCount);
			log.debug("zhapianCount：" + zhapianCount);
			
			hashMap.put("sharen", String.valueOf(sharenCount));
			hashMap.put("guyishanghai", String.valueOf(guyishanghaiCount));
			hashMap.put("qiangjian", String.valueOf(qiangjianCount));
			hashMap.put("bangjia", String.valueOf(bangjiaCount));
			hashMap.put("zhapian", String.valueOf(zhapianCount));
			
			count = sharenCount + guyishanghaiCount + qiangjianCount
						+ bangjiaCount + zhapianCount; 
			// qbaj totals only the five categories. Its keys do not overlap the incident keys, so
			// merging them into the shared row overwrites nothing from queryJQ.
			hashMap.put("qbaj", String.valueOf(count));
			log.debug("全部案件数量：" + (String.valueOf(count)));
			
		}catch(Exception e){
			log.error("查询失败："+e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally{
			if(conn != null){
				try {
					conn.close();
				} catch (Exception e1) {
					;
				}
				conn = null;
			}
		}
		log.debug("案件查询结束");
		// When called from process, the first result row already holds the incident keys, and this
		// call adds the case keys to it.
		this.addUniqueResult(sheet, hashMap);
		log.debug("消耗时间:" + (System.currentTimeMillis()-times));
	}

	
	/**
	 * 加入出结果
	 * @param sheet
	 * @param hashMap	只有一个行
	 */
	private void addUniqueResult(WorkSheet sheet, HashMap<String, String> hashMap) {
		// Keeps the result to a single row. The first call on an empty list adds the given map
		// itself, and later calls copy their entries into row 0, overwriting any equal keys.
		List<HashMap<String, String>> list = sheet.getQueryResultList();
		
		if(list.size() <1 ){
			list.add(hashMap);
		}else{
			list.get(0).putAll(hashMap);
		}
		
	}

	/**
	 * 获得起始机构代码
	 * @param code
	 * @return
	 */
	private String getStartCode(String code) {
		// A null code is treated as empty. For example, 3702000 loses one trailing zero per pass,
		// becoming 370200, then 37020, then 3702, and stops because the last character is 2. A
		// code made only of zeros ends as an empty string, and lastIndexOf on the empty buffer
		// gives -1, which ends the loop.
		StringBuffer codeBuff = new StringBuffer(code==null?"":code);
		while (true) {
			int index = codeBuff.lastIndexOf("0");
			if (index != -1 && index == (codeBuff.length() - 1)) {
				codeBuff.deleteCharAt(index);
			} else {
				break;
			}
		}
		return codeBuff.toString();
	}
	
	
	
	/**
	 * 查询代码字典，做码值的安全转换，防止做变化后，代码不正确
	 * 
	 * 字典表示通过detail或kind联系的
	 * @return
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> queryCodes() throws ServiceException{
		long times = System.currentTimeMillis();
		
		Connection conn = null;
		//最终结果
		Map<String, String> codeMap = new HashMap<String, String>();
		try{
			//查询表对象
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if(ots == null || ots.size()<1){
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}
			OutsideTable outsideTable = ots.get(0);
			//从连接池中获得连接
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			//拼出查询语句sql
			StringBuffer sqlBuffer = new StringBuffer();
			// The table name comes from the source's configured data object. Because and binds
			// tighter than or, the query returns rows that match any one of the kind values, the
			// detail keywords or the code pattern.
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
			sqlBuffer.append(" and kind='").append(QdDictionaries.JQ_KIND).append("'");//警情
			sqlBuffer.append(" or kind='").append(QdDictionaries.AJ_KIND).append("'");//刑事案件
			sqlBuffer.append(" or kind='").append(QdDictionaries.DW_KIND).append("'");//部
			sqlBuffer.append(" or detail like '").append("%盗窃%").append("'");//盗窃
			sqlBuffer.append(" or detail like '").append("%扒窃%").append("'");//扒窃
			sqlBuffer.append(" or detail like '").append("%抢夺%").append("'");//抢夺
			sqlBuffer.append(" or detail like '").append("%抢劫%").append("'");//抢劫
			sqlBuffer.append(" or detail like '").append("%绑架%").append("'");//绑架
			sqlBuffer.append(" or detail like '").append("%故意伤害%").append("'");//故意伤害
			sqlBuffer.append(" or detail like '").append("%强奸%").append("'");//强奸
			sqlBuffer.append(" or detail like '").append("%杀人%").append("'");//杀人
			sqlBuffer.append(" or detail like '").append("%诈骗%").append("'");//诈骗
			sqlBuffer.append(" or code like '").append("%3702%").append("'");//机构代码
			
			
			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);
			
			// Each buffer collects entries written as 'code' followed by a comma, and trimComma
			// removes the last comma afterwards.
			StringBuffer codeBuffer_JQ_DAOQIE = new StringBuffer();
			StringBuffer codeBuffer_JQ_PAQIE = new StringBuffer();
			StringBuffer codeBuffer_JQ_QIANGDUO = new StringBuffer();
			StringBuffer codeBuffer_JQ_QIANGJIE = new StringBuffer();
			StringBuffer codeBuffer_AJ_BANGJIA = new StringBuffer();
			StringBuffer codeBuffer_AJ_GUYISHANGHAI = new StringBuffer();
			StringBuffer codeBuffer_AJ_QIANGJIAN = new StringBuffer();
			StringBuffer codeBuffer_AJ_SHAREN = new StringBuffer();
			StringBuffer codeBuffer_AJ_ZHAPIAN = new StringBuffer();
			
			StringBuffer codeBuffer_DW_DETAIL_FENJU = new StringBuffer();
			StringBuffer codeBuffer_DW_CODE_SHIJU = new StringBuffer();
			//查询					
			ArrayList<HashMap<String,String>> rows = DB2Util.query(conn, sql, false);
			// Rows are sorted only by kind. The incident, case and unit kinds each have their own
			// keyword checks, and rows of any other kind add nothing, even though the detail or
			// code filters returned them.
			if(rows!=null&&rows.size()>0){
				for(HashMap<String,String> hashMap:rows){
					if(hashMap.containsKey("kind")){
						String value = hashMap.get("kind");
						if(value != null && !"".equals(value)){
							if(value.equals(QdDictionaries.JQ_KIND)){
								//警情各分类
								if(hashMap.containsKey("detail")){
									String detail = hashMap.get("detail");
									// The first matching keyword wins, so a detail that names both
									// theft and pickpocketing is filed under theft only.
									if(detail.contains("盗窃")){
										codeBuffer_JQ_DAOQIE.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("扒窃")){
										codeBuffer_JQ_PAQIE.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("抢夺")){
										codeBuffer_JQ_QIANGDUO.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("抢劫")){
										codeBuffer_JQ_QIANGJIE.append("'").append(hashMap.get("code")).append("',");
									}
								}
							}else if(value.equals(QdDictionaries.AJ_KIND)){
								//案件各分类
								if(hashMap.containsKey("detail")){
									String detail = hashMap.get("detail");
									if(detail.contains("杀人")){
										codeBuffer_AJ_SHAREN.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("故意伤害")){
										codeBuffer_AJ_GUYISHANGHAI.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("强奸")){
										codeBuffer_AJ_QIANGJIAN.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("绑架")){
										codeBuffer_AJ_BANGJIA.append("'").append(hashMap.get("code")).append("',");
									}else if(detail.contains("诈骗")){
										codeBuffer_AJ_ZHAPIAN.append("'").append(hashMap.get("code")).append("',");
									}
								}
							}else if(value.equals(QdDictionaries.DW_KIND)){
								//分局（取部中是否包含“分局”这样的字眼）
								if(hashMap.containsKey("detail")){
									String detail = hashMap.get("detail");
									// Unit rows are kept only when their detail contains 分局, and
									// their codes go into the branch list.
									if(detail.contains("分局")){
										codeBuffer_DW_DETAIL_FENJU.append("'").append(hashMap.get("code")).append("',");
									}
								}
							}
						}
					}
				}
			}
			
			// Each list loses its final comma, so '0101','0102', becomes '0101','0102'. An empty
			// buffer stays empty.
			codeBuffer_JQ_DAOQIE = this.trimComma(codeBuffer_JQ_DAOQIE);		
			codeBuffer_JQ_PAQIE = this.trimComma(codeBuffer_JQ_PAQIE);		
			codeBuffer_JQ_QIANGDUO = this.trimComma(codeBuffer_JQ_QIANGDUO);		
			codeBuffer_JQ_QIANGJIE = this.trimComma(codeBuffer_JQ_QIANGJIE);		
			codeBuffer_AJ_BANGJIA = this.trimComma(codeBuffer_AJ_BANGJIA);		
			codeBuffer_AJ_GUYISHANGHAI = this.trimComma(codeBuffer_AJ_GUYISHANGHAI);		
			codeBuffer_AJ_QIANGJIAN = this.trimComma(codeBuffer_AJ_QIANGJIAN);		
			codeBuffer_AJ_SHAREN = this.trimComma(codeBuffer_AJ_SHAREN);		
			codeBuffer_AJ_ZHAPIAN = this.trimComma(codeBuffer_AJ_ZHAPIAN);		
			codeBuffer_DW_DETAIL_FENJU = this.trimComma(codeBuffer_DW_DETAIL_FENJU);		
			codeBuffer_DW_CODE_SHIJU = this.trimComma(codeBuffer_DW_CODE_SHIJU);
			
			// These Chinese keys are the exact names that queryJQ and queryAJ look up, so renaming
			// one here breaks the category match there.
			codeMap.put("盗窃", codeBuffer_JQ_DAOQIE.toString());
			codeMap.put("扒窃", codeBuffer_JQ_PAQIE.toString());
			codeMap.put("抢夺", codeBuffer_JQ_QIANGDUO.toString());
			codeMap.put("抢劫", codeBuffer_JQ_QIANGJIE.toString());
			codeMap.put("绑架", codeBuffer_AJ_BANGJIA.toString());
			codeMap.put("故意伤害", codeBuffer_AJ_GUYISHANGHAI.toString());
			codeMap.put("强奸", codeBuffer_AJ_QIANGJIAN.toString());
			codeMap.put("杀人", codeBuffer_AJ_SHAREN.toString());
			codeMap.put("诈骗", codeBuffer_AJ_ZHAPIAN.toString());			
			log.debug("分局：" + codeBuffer_DW_DETAIL_FENJU.toString());
			log.debug("市局：" + codeBuffer_DW_CODE_SHIJU.toString());
			String temp = codeBuffer_DW_DETAIL_FENJU.toString()+","+codeBuffer_DW_CODE_SHIJU.toString();
			codeMap.put("分局", temp);
			
		} catch (Exception e) {
			log.error("字典查询失败..");
			// Any failure, including a missing jzzdb source, becomes a ServiceException with the
			// original message. process then stops before either count query.
			throw new ServiceException(e.getMessage());
		} finally {
			if(conn!=null){
				try {
					conn.close();
				} catch (Exception e2) {
				}
				conn=null;
			}
		}

		log.debug("消耗时间:" + (System.currentTimeMillis()-times));
		return codeMap;
	}
	
	/**
	 * Splits the condition on the word and surrounded by whitespace, in any case, and stores each
	 * key=value part in order. For example, a='1' and B=2 AND c=3 gives {a=1, B=2, c=3}. A later
	 * duplicate key overwrites the earlier value but keeps its first position. A null argument
	 * makes matcher throw a NullPointerException.
	 */
	public LinkedHashMap<String, String> fetchQueryCondition(String translateCondition) {
	
		LinkedHashMap<String,String> maps = new LinkedHashMap<String,String>();
		
		String pattern = "\\s+and\\s+";
		
		Matcher noAnd = Pattern.compile(pattern , Pattern.CASE_INSENSITIVE).matcher(translateCondition);
		
		//不含有and等，转化成map后直接返回
		if(!noAnd.find()){
			this.putByCondition(maps, translateCondition);
			
			return maps;
		}
		
		Matcher match = Pattern.compile(pattern , Pattern.CASE_INSENSITIVE).matcher(translateCondition);
		
		String tmp = null;
		int nextEndIdx = -1;
		// Each match ends the segment that began after the previous match, or at index 0 for the
		// first match. When the text after this match holds no further separator, that remainder
		// is stored as the last pair here, and the loop then finds no more matches.
		while (match.find()) {
			if(nextEndIdx == -1){
				tmp = translateCondition.substring(0, match.start());
			}else{
				tmp = translateCondition.substring(nextEndIdx,match.start());
			}
			
			nextEndIdx = match.end();
			
			this.putByCondition(maps, tmp);
			
			// A fresh matcher on the remaining text tells whether another separator follows, which
			// decides whether the tail is stored now.
			Matcher match2 = Pattern.compile(pattern , Pattern.CASE_INSENSITIVE).matcher(translateCondition.substring(nextEndIdx));
			
			//下一个已经包含and
			if(match2.find()){
				continue;
			}else{
				//下一个不包含and,说明nextEndIdx到结尾的数据是个整体
				tmp = translateCondition.substring(nextEndIdx);
				this.putByCondition(maps, tmp);
			}
		}
		
		return maps;
	}
	
	/**
	 * Splits at the first '=', so a value may itself contain '='. All single quotes are removed
	 * from the value and both sides are trimmed, so departmentcode = '370200' gives departmentcode
	 * -> 370200. A segment without '=' makes substring throw a StringIndexOutOfBoundsException.
	 */
	private void putByCondition(LinkedHashMap<String,String> maps , String condition){
		
		//按第一个等号拆分键和值，值中去掉单引号
		int index = condition.indexOf("=");
		String key = condition.substring(0, index);
		String value = condition.substring(index+1, condition.length());
		
		maps.put(key.trim(), value.replaceAll("'", "").trim());
	}
	
	/**
	 * 根据条件拼出where语句
	 * @param conditions
	 * @param dateColumnName
	 * @return
	 */
	private String createDateWhere(LinkedHashMap<String,String> conditions , String dateColumnName){
		//条件sql语句
		StringBuffer wheresql = new StringBuffer("1=1");
		//如果有时间范围
		for(Map.Entry<String,String> entry:conditions.entrySet()){
			// Key names match regardless of case, both bounds are inclusive, and every other key
			// is ignored. The value goes unchanged inside to_date with a year-month-day
			// hour:minute:second mask. With only startDate=X, the result is 1=1 and SLJJSJ >=
			// to_date('X','yyyy-mm-dd hh24:mi:ss').
			if("startDate".equalsIgnoreCase(entry.getKey())){
				wheresql.append(" and " + dateColumnName + " >= to_date('").append(entry.getValue()).append("','yyyy-mm-dd hh24:mi:ss')");
			}else if("endDate".equalsIgnoreCase(entry.getKey())){
				wheresql.append(" and " + dateColumnName + " <= to_date('").append(entry.getValue()).append("','yyyy-mm-dd hh24:mi:ss')");
			}
		}
		
		return wheresql.toString();
	}

	/**
	 * 处理逗号
	 * @param sb
	 * @return
	 */
	private StringBuffer trimComma(StringBuffer sb) {
		// Removes at most one comma, and only when it is the last character. The same buffer is
		// changed in place and returned.
		if(sb.length()>0 && sb.lastIndexOf(",") == sb.length()-1){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb;
	}

}
