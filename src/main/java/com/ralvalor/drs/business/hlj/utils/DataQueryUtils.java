/*
 * Turns a caller's SQL WHERE fragment plus a map from column name to condition code into the JSON
 * fields of a DataQueryDto. buildDto creates the DTO; fillEndUser, fillRequiredItems and
 * fillCondition then set its separate fields, and convertTjxhMap parses the column-to-code JSON
 * that fillCondition takes as its map. fillCondition parses the fragment with Druid's MySQL parser
 * (druidConditions), keeps only the conditions whose column has a code, and serializes them as one
 * code with values or, for several conditions, as a "#" code with a list of entries.
 */
package com.ralvalor.drs.business.hlj.utils;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.mysql.parser.MySqlStatementParser;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;
import com.alibaba.druid.sql.parser.SQLStatementParser;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.drs.business.hlj.dto.DataQueryConditionDto;
import com.ralvalor.drs.business.hlj.dto.DataQueryDto;
import com.ralvalor.drs.business.hlj.dto.DateQueryConditionDto;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.ServiceException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class DataQueryUtils {

    private static final Logger logger = LoggerFactory.getLogger(DataQueryUtils.class);

    /**
     * Key under which the condition code is written when no WHERE fragment is given.
     */
    private static final String QUERY_TYPE_KEY = "tjxh";

    /**
     * Copies every top-level key of the JSON object into an insertion-ordered map, each value read
     * back as a string. Null or empty input gives an empty map, and any parse failure becomes a
     * ServiceException.
     */
    public static Map<String,String> convertTjxhMap(String json) throws ServiceException {
        HashMap<String,String> response = Maps.newLinkedHashMap();
        if (StringUtils.isEmpty(json)){
            return response;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(json,JSONObject.class);
            if (jsonObject.keySet().isEmpty()){
                return response;
            }
            Set<String> keys = jsonObject.keySet();
            for (String key:keys) {
                response.put(key,jsonObject.getString(key));
            }

            return response;
        }catch (Exception e){
            throw new ServiceException("配置查询条件编码格式异常!");
        }
    }

    /**
     * Stores a four-element JSON array of police name, ID number, unit code and a fixed two-space
     * string as the end user. The result is always true.
     */
    public static boolean fillEndUser(DataQueryDto dto, UserUnitInfo uuInfo) {
        String[] endUser = new String[4];
        endUser[0] = uuInfo.getPoliceName();
        endUser[1] = uuInfo.getPoliceSfzh();
        endUser[2] = uuInfo.getUnitCode();
        endUser[3] = "  ";
        String json = JSON.toJSONString(endUser);
        logger.debug("获取");
        dto.setEndUser(json);
        return true;
    }

    /**
     * Collects the upper-cased values, not the keys, of the map in iteration order and skips empty
     * ones. It returns false without touching the dto when the map is null or empty.
     */
    public static boolean fillRequiredItems(DataQueryDto dto, LinkedHashMap<String, String> fields) {
        List<String> requiredItems = Lists.newArrayList();
        if (CollectionUtils.isEmpty(fields)) {
            return false;
        }

        for (String field : fields.values()) {
            if (StringUtils.isEmpty(field)){
                continue;
            }
            requiredItems.add(field.toUpperCase());
        }

        dto.setRequiredItems(requiredItems);
        return true;
    }

    /**
     * Returns the first non-null value in the map's iteration order, or null if the map is empty
     * or every value is null.
     */
    private static  <K,V> V getFirstNotNull(Map<K,V> map){
        V obj = null;
        for (Map.Entry<K,V> entry : map.entrySet()) {
            obj = entry.getValue();
            if (obj != null){
                break;
            }
        }

        return obj;
    }

    /**
     * With no fragment, the condition is only the first non-null code from the map. For example,
     * {"name":"A01"} becomes {'tjxh':'A01'} in single-quoted JSON.
     */
    public static boolean fillCondition(DataQueryDto dto, String translateWhereSql,Map<String,String> map) throws ServiceException {
        // 默认条件
        JSONObject response = new JSONObject();
        if (StringUtils.isEmpty(translateWhereSql)) {
            response.put(QUERY_TYPE_KEY,getFirstNotNull(map));
            dto.setCondition(JSON.toJSONString(response, SerializerFeature.UseSingleQuotes));
            return true;
        }

        logger.debug("translateWhereSql [{}]", translateWhereSql);
        // 扩展条件
        DateQueryConditionDto query = fillConditions(dto, translateWhereSql,map);
        if (query == null) {
            throw new ServiceException("查询条件不可为空!");
        }

        if (StringUtils.isEmpty(query.getTjxh())) {
            throw new ServiceException("未包含有效查询条件!");
        }

        dto.setCondition(JSON.toJSONString(query, SerializerFeature.UseSingleQuotes));

        return true;
    }

    /**
     * Maps operators to codes, "=" to "1" and LIKE to "2". The operator check runs before the map
     * lookup, so "a = 1 and b > 2" throws even when b has no code.
     */
    private static DateQueryConditionDto fillConditions(DataQueryDto dto, String sql,Map<String,String> map) throws ServiceException {
        DateQueryConditionDto query = new DateQueryConditionDto();
        List<TableStat.Condition> druidConditions = druidConditions(sql);
        List<DataQueryConditionDto> validConditions = Lists.newArrayList();

        for (TableStat.Condition condition : druidConditions) {
            // Conditions whose column name is "1" are passed over.
            if ("1".equals(condition.getColumn().getName())){
                logger.debug("默认字段");
                continue;
            }
            DataQueryConditionDto validCondition = new DataQueryConditionDto();
            validCondition.setOperator(condition.getOperator());
            if ("=".equals(condition.getOperator())){
                validCondition.setOperator("1");
            }else if ("LIKE".equals(condition.getOperator())){
                validCondition.setOperator("2");
            }else{
                throw new ServiceException("不支持的操作");
            }
            validCondition.setName(condition.getColumn().getName());

            String tjxh = map.get(validCondition.getName());
            if (StringUtils.isEmpty(tjxh)){
                // 过滤掉无效的字段
                logger.debug("非查询条件,忽略[{}]",validCondition.getName());
                continue;
            }

            // Only the first value of a multi-valued condition is kept.
            if (condition.getValues().size() > 1){
                logger.debug("同一个参数多个值[{}],只取第一个",validCondition.getName());
                validCondition.setValue(Lists.newArrayList(condition.getValues().get(0)));
            }else{
                validCondition.setValue(condition.getValues());
            }

            validConditions.add(validCondition);
        }

        if (validConditions.isEmpty()){
            throw new ServiceException("没有有效查询条件!");
        }

        // One condition uses its own code and operator code. For example, with map {"name":"A01"},
        // "name = 'x'" gives tjxh "A01", value ["x"] and cxlb "1".
        if (validConditions.size() == 1){
            DataQueryConditionDto oneCondition = validConditions.get(0);
            query.setTjxh(map.get(oneCondition.getName()));

            List values = Lists.newArrayList();
            for (Object value:oneCondition.getValue()) {
                if (value instanceof String){
                    if (isNumeric(String.valueOf(value))){
                        values.add(value);
                    }else{
                        values.add(value.toString());
                    }
                }else{
                    values.add(value);
                }
            }

            query.setValue(values);
            dto.setCxlb(oneCondition.getOperator());
        }else {
            query = fillMoreConditions(dto,validConditions,map);
            dto.setCxlb("1");
        }


        return query;
    }

    /**
     * A shared compiled pattern is safe to reuse because each call gets its own Matcher.
     */
    private static Pattern pattern = Pattern.compile("[0-9]*");
    /**
     * 判断字符串是否是数字
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to be digits, so "12a" fails and "123" passes.
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Builds one ordered entry per condition with its column name, its first value and an exact or
     * fuzzy match label from the operator code, all under the code "#".
     */
    private static DateQueryConditionDto fillMoreConditions(DataQueryDto dto, List<DataQueryConditionDto> validConditions, Map<String, String> map) {
        DateQueryConditionDto query = new DateQueryConditionDto();
        query.setTjxh("#");
        List values = Lists.newArrayList();
        for (DataQueryConditionDto condition: validConditions) {
            Map<String,Object> json = Maps.newLinkedHashMap();
            json.put("参数",condition.getName());
            json.put("值",condition.getValue().get(0));
            if ("1".equals(condition.getOperator())){
                json.put("查询类型","精确");
            }
            if ("2".equals(condition.getOperator())){
                json.put("查询类型","模糊");
            }

            values.add(json);
        }
        query.setValue(values);

        return query;
    }

    /**
     * Puts the fragment after a fixed SELECT so the MySQL parser accepts it as a full statement.
     * The schema visitor then lists each column, operator and value comparison found in the WHERE
     * clause.
     */
    private static List<TableStat.Condition> druidConditions(String condition) throws ServiceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("select 1 from dual where ").append(condition);
        try{
            SQLStatementParser parser = new MySqlStatementParser(buffer.toString());
            SQLStatement statement = parser.parseStatement();
            MySqlSchemaStatVisitor visitor = new MySqlSchemaStatVisitor();
            statement.accept(visitor);

            return visitor.getConditions();
        }catch (Exception e){
            // The built SQL is logged with the cause, and the caller only gets a generic
            // ServiceException.
            logger.warn("转换机sql异常 sql[{}]",buffer,e);
            throw new ServiceException("查询条件异常!");
        }
    }

    /**
     * Sets only the service and sender IDs, and the fill methods add the rest.
     */
    public static DataQueryDto buildDto(String serviceId, String senderId) {
        DataQueryDto dto = new DataQueryDto();
        dto.setServiceId(serviceId);
        dto.setSenderId(senderId);
        return dto;
    }

    /**
     * Parses a fixed statement with a LIKE that has no operand, the same way as druidConditions,
     * and prints the first condition found. It fails with an exception if none is found.
     */
    public static void main(String[] args){
        String sql = "select 1 from dual where x   like   or y=1";
        SQLStatementParser parser = new MySqlStatementParser(sql);
        SQLStatement statement = parser.parseStatement();
        MySqlSchemaStatVisitor visitor = new MySqlSchemaStatVisitor();
        statement.accept(visitor);

        List<TableStat.Condition> conditons = visitor.getConditions();
        System.out.println(conditons.get(0));
    }
}
