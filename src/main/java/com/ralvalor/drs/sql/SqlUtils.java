/*
 * Builds and parses SQL condition text with regular expressions. getRowTotal makes a count query.
 * translateSrcCondition turns a row's source condition into a where clause, renaming column keys
 * from the table's map. fetchQueryCondition splits an and-joined condition into an ordered
 * key/value map. All methods are static and share only the compiled patterns.
 */
package com.ralvalor.drs.sql;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlUtils {
	
	
	
	private static final String GET_ROW_TOTAL = "select count(0) total from #TABLE_NAME ";
	private static final String TABLE_NAME = "#TABLE_NAME";


	public static final String TOTAL = "total";
	private static Pattern pattern = Pattern.compile("^\\s*where\\b",
			Pattern.CASE_INSENSITIVE);
	public static final Pattern pWhereOrder = Pattern.compile(
			"^\\s*(where|order)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern pOrder = Pattern.compile("\\border\\b",
			Pattern.CASE_INSENSITIVE);
	/**
	 * For table t and condition "a=1 order by b", the condition starts with neither where nor
	 * order, so " where " is added. The text from "order" on is cut because a count needs no
	 * ordering. The result is "select count(0) total from t  where a=1 ". An empty condition
	 * yields the bare count.
	 */
	public static String getRowTotal(String tableName, String condition) {

		String sql = GET_ROW_TOTAL.replace(TABLE_NAME, tableName);
		if (!HelpFunction.isEmpty(condition)) {
			if (!SqlUtils.pWhereOrder.matcher(condition).find()) {
				sql += " where ";
			}
			Matcher mc = pOrder.matcher(condition);
			if (mc.find()) {
				condition = condition.substring(0, mc.start());
			}
			sql += condition;
		}
		return sql;
	}
	
	public static void translateSrcCondition(Table table,Row row) throws ServiceException{
		String whereSql = "";
		// Adds " where " unless the condition already starts with where. A leading space is added
		// either way, so the later whole-word key replacement can match at the start.
		Matcher matcher = pattern.matcher(row.getSrcCondition());
		if(matcher.find()){
			whereSql = " "+row.getSrcCondition();
		}else{
			whereSql += " where " +row.getSrcCondition();
		}
		// A condition that is empty once its leading where is removed, such as "where" or blanks,
		// is rejected with ServiceException.
		if(HelpFunction.isEmpty(pattern.matcher(whereSql).replaceFirst("").trim())){
			throw new ServiceException("where字句后面必须指定条件");
		}
		HashMap<String, OutsideTableColumn> maps = table.getMaps();
		Iterator<Map.Entry<String, OutsideTableColumn>> it = maps.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, OutsideTableColumn> entry = it.next();
			// Each map key is used as a case-insensitive regex between word boundaries, not as
			// quoted text. Each match becomes the column's field name plus a space.
			whereSql = Pattern.compile("\\b"+entry.getKey()+"\\b", Pattern.CASE_INSENSITIVE).
					matcher(whereSql).replaceAll(entry.getValue().getFieldEnName()+" ");
		}
		row.setTranslateCondition(whereSql);
	}

	/**
	 * 提取原始查询语句中条件信息
	 * @return  条件名称:值  顺序与配置条件顺序保持一致    原始查询中 a =2aa and b =2bbb;
	 * 	Map.key=a value=a值   Map.key=b value=b值
	 */
	public static LinkedHashMap<String, String> fetchQueryCondition(String translateCondition){
		LinkedHashMap<String, String> maps = new LinkedHashMap<>();
		String[] kv = null;
		String pattern = "\\s+and\\s+";//以and 分割为条件对应大小
		Matcher noAnd = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE).matcher(translateCondition);//translateCondition可以是a=aaaa 这种条件
		// With no "and" separator, the whole text is one key=value pair.
		if(!noAnd.find()){
			kv = translateCondition.split("=");
			maps.put(kv[0].trim(), kv[1].replaceAll("'","").trim());
			return maps;
		}
		
		Matcher match = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(translateCondition);
		String tmp = null;
		int nextEndIdx = -1;
		// For "a = 2 and b='x' and c=3", the first match takes "a = 2". Each later match takes the
		// text since the previous "and". When no further "and" follows, the tail "c=3" is added,
		// giving {a=2, b=x, c=3}. Single quotes are stripped from values. A part without "="
		// throws ArrayIndexOutOfBoundsException.
		while(match.find()){
			if(nextEndIdx == -1){
				tmp = translateCondition.substring(0,match.start());
			}else{
				tmp = translateCondition.substring(nextEndIdx,match.start());
			}
			
			nextEndIdx = match.end();
			kv = tmp.split("=");
			maps.put(kv[0].trim(), kv[1].replaceAll("'","").trim());
			Matcher match2 = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(translateCondition.substring(nextEndIdx));
			if(!match2.find()){
				tmp = translateCondition.substring(nextEndIdx);
				kv = tmp.split("=");
				maps.put(kv[0].trim(), kv[1].replaceAll("'","").trim());
			}
		}
		return maps;
	}
	
	
}
