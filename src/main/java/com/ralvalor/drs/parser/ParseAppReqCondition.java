/*
 * Converts the condition, returned fields and ordering of an application request from local field
 * names into the names of the external table behind the current work sheet. For a query,
 * parseCondition resolves one external table and builds a local-to-external field map from cached
 * mappings. It then rewrites the condition with ConditionParser and converts fields and orderBy.
 * For an operation request, it rewrites the condition of each operation whose type is not 1.
 * Results live in instance fields, so the getters are read after parseCondition; a failure clears
 * success and sets errorMsg.
 */
package com.ralvalor.drs.parser;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 解析应用的查询和操作的条件的工具，使用druid
 * 支持条件解析，排序字段解析，返回字段解析
 */
public class ParseAppReqCondition {
    private static final Logger log = LoggerFactory.getLogger(ParseAppReqCondition.class);
    /**
     * Looked up once when the class loads, so the bean context must exist by then.
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
    private ExtWorkSheet sheet;
    private boolean success = true;
    private String errorMsg = null;
    private String condition;
    /**
     * Holds rewritten conditions keyed by operation id, or by query for a query request.
     */
    private HashMap<String, String> operateIdCondition = new HashMap<>();
    private String fields;
    private String orderBy;

    /**
     * 构造函数，一个传参
     */
    public ParseAppReqCondition(ExtWorkSheet sheet){
        this.sheet = sheet;
    }

    /**
     * 判断是否解析成功
     */
    public boolean isSuccess(){
        return success;
    }

    /**
     * 解析失败,获取信息
     */
    public String getErrorMsg(){
        return errorMsg;
    }

    /**
     * 获取查询条件
     */
    public String getCondition() {
        return condition;
    }

    /**
     * 获取操作OperateID的条件
     */
    public HashMap<String, String> getOperateIdCondition(){
        return operateIdCondition;
    }

    public String getFields() {
        return fields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * 解析condition条件，fields中的字段，orderBy中的字段
     */
    public void parseCondition(){
        if(log.isDebugEnabled()){
            log.debug("parseCondition....");
        }
        String localTable = "";
        String dsId = "";
        if(sheet.getDoType() == DataOperateType.query) {
            QueryReqDataBean reqData = sheet.getQueryReqBean().getParams().getData();
            condition = reqData.getCondition();
            localTable = reqData.getDataObjId();
            dsId = sheet.getCurrOutTable().getOutdsId();

            String outTableId = getOutTableId(localTable,dsId);
            List<OutsideTableColumn> columns = DRS_CACHE_SERVICE.getAllColumns(outTableId);
            List<FieldMapping> mapping = DRS_CACHE_SERVICE.getFieldMappingEx(localTable, outTableId);
            LinkedHashMap<String,String> localOutMapFields = new LinkedHashMap<>();
            for(FieldMapping fieldMapping : mapping){
                // Mappings whose external side contains a plus sign are left out. Such local
                // fields can then appear in neither the condition, the fields list nor orderBy.
                if(fieldMapping.getOutField().lastIndexOf("+") > -1){
                    continue;
                }
                // Keys are lowercased here, and the fields and orderBy conversions lowercase
                // request names before lookup. ConditionParser looks up the condition's
                // identifiers as written.
                localOutMapFields.put(fieldMapping.getLocalField().toLowerCase(),fieldMapping.getOutField());
            }

            ConditionParser condParse = new ConditionParser(condition,columns,localOutMapFields);
            condParse.parse();
            if (!condParse.isSuccess()){
                success = false;
                errorMsg = String.format("[40008]: 请求Body中,condition节点参数格式不正确：[%s]。", condParse.getErrorMsg());
                return;
            }
            // Null when the request had no real condition, and stored as such under query.
            condition = condParse.getResult();
            operateIdCondition.put("query",condition);

            // 解析返回字段和排序字段
            try{
                // Both conversions share the same map. A ServiceException from either one becomes
                // errorMsg, and orderBy stays unset when the fields conversion fails.
                fields = convertLocalFieldToOut(reqData.getFields(), localOutMapFields);
                orderBy = convertOrderBy(reqData.getOrderBy(), localOutMapFields, columns);
            }catch(ServiceException e){
                success = false;
                errorMsg = e.getMessage();
            }

        }else{
            //解析操作条件的字段
            List<ReqOperationBean> operations = sheet.getOperateReqBean().getParams().getData().getOperations();
            for(ReqOperationBean operateBean:operations){
                int operateType = operateBean.getOperationType();
                //如果操作类型是1则不解析字段
                if(1 != operateType){
                    //获取操作的名字和条件字段
                    String operateId = operateBean.getOperationId();
                    // The condition field is overwritten for each operation, so after the loop it
                    // holds the raw condition of the last parsed operation. The rewritten
                    // conditions live in operateIdCondition.
                    condition = operateBean.getCondition();
                    localTable = operateBean.getDataObjId();
                    dsId = sheet.getCurrOutTable().getOutdsId();

                    //获取外部表id
                    String outTableId = getOutTableId(localTable,dsId);
                    List<OutsideTableColumn> columns = DRS_CACHE_SERVICE.getAllColumns(outTableId);
                    List<FieldMapping> mapping = DRS_CACHE_SERVICE.getFieldMappingEx(localTable, outTableId);
                    LinkedHashMap<String,String> localOutMapFields = new LinkedHashMap<>();
                    for(FieldMapping fieldMapping : mapping){
                        // Unlike the query branch, keys keep their original case and plus-sign
                        // mappings are kept.
                        localOutMapFields.put(fieldMapping.getLocalField(),fieldMapping.getOutField());
                    }

                    //使用condParse解析条件
                    ConditionParser condParse = new ConditionParser(condition,columns,localOutMapFields);
                    condParse.parse();
                    if (!condParse.isSuccess()){
                        errorMsg = "解析操作条件出错,"+condParse.getErrorMsg();
                        success = false;
                        // Returns at the first bad operation; results for earlier operations stay
                        // in the map.
                        return;
                    }
                    operateIdCondition.put(operateId, condParse.getResult());//把解后的条件和操作的id封装起来
                }
            }
        }
    }

    /**
     * 获取外部表的id
     * @return 外部表id
     */
    private String getOutTableId(String localTable, String dsId){
        String outTableId = "";
        List<OutsideTable> outTableList = DRS_CACHE_SERVICE.getOutsideTableByLocalTable(localTable);
        // An empty or * data source id takes the first cached external table for the local table,
        // so that list must not be empty.
        if(HelpFunction.isEmpty(dsId) || "*".equals(dsId)){
            outTableId = outTableList.get(0).getId();
        }else{
            for(OutsideTable outTable:outTableList){
                // Matching ignores case and stops at the first hit; with no match the empty string
                // is returned.
                if(dsId.equalsIgnoreCase(outTable.getOutdsId())){
                    outTableId = outTable.getId();
                    break;
                }
            }
        }
        return outTableId;
    }

    /**
     * 转换返回字段为外部字段
     */
    private String convertLocalFieldToOut(String fields,Map<String,String> localOutMap) throws ServiceException{
        // A blank or * list expands to every mapped external field, in mapping insertion order.
        if(StringUtils.isBlank(fields) || "*".equals(fields)){

            // An empty map, or any mapping without an external field, is rejected with code 91004.
            if(CollectionUtils.isEmpty(localOutMap.values()) || localOutMap.containsValue(null)){
                throw new ServiceException(String.format("[91004]: 外部字段【%s】不存在", ""));
            }
            return StringUtils.join(localOutMap.values(),",");
        }
        String[] strings = fields.split(",");
        for (int i=0;i<strings.length;i++) {
            String field = strings[i];
            if(StringUtils.isBlank(field)){
                // Blank entries become null and joinArray drops them, so name,,age yields two
                // fields.
                strings[i] = null;
                continue;
            }
            field = field.trim().toLowerCase();
            if(localOutMap.get(field) == null){
                throw new ServiceException(
                        String.format("[40004]: 请求Body中，fields中字段[%s]不存在",field)
                );
            }
            // Example: with name mapped to n1 and age mapped to a1, the request Name, age becomes
            // n1,a1.
            strings[i] = localOutMap.get(field);
        }
        return joinArray(strings);
    }

    /**
     * 转换排序字段为外部字段，判断排序字段是否存在和可用
     */
    private String convertOrderBy(String orderBy,Map<String,String> map,List<OutsideTableColumn> columns) throws ServiceException{
        if(StringUtils.isBlank(orderBy)){
            return "";
        }
        String[] strings = orderBy.split(",");
        for (int i = 0; i < strings.length; i++) {
            String fieldOrder = strings[i];
            if(StringUtils.isBlank(fieldOrder)){
                strings[i] = null;
                continue;
            }
            // Splits on single spaces, so an entry needs exactly one space between field and
            // direction. Age  desc, with two spaces, gives three parts and is rejected.
            String[] fieldOrderArr = fieldOrder.trim().split(" ");
            // 字段和排序类型应对应
            if(fieldOrderArr.length != 2 || StringUtils.isBlank(fieldOrderArr[0]) || StringUtils.isBlank(fieldOrderArr[1])){
                throw new ServiceException("排序["+fieldOrder+"]不正确");
            }

            // 判断字段是否存在
            String field = map.get(fieldOrderArr[0].trim().toLowerCase());
            if(field == null){
                throw new ServiceException("排序字段["+fieldOrder+"]不存在");
            }

            // 判断排序类型是否支持
            String order = fieldOrderArr[1].trim().toLowerCase();
            String orderName = "";
            if("asc".equals(order)){// 升序
                // Directions become the codes 1 and 2 used by the column's sortColumn setting.
                order = "1";
                orderName = "升序";
            }else if("desc".equals(order)){// 降序
                order = "2";
                orderName = "降序";
            }else{
                throw new ServiceException("排序["+fieldOrder+"]不正确");
            }

            //根据查询外部表结构接口返回值中的SortColumn(1-升序,2-降序)判断该字段的是否支持排序
            for(OutsideTableColumn column : columns){
                // Only a column whose name equals the external field is checked; if none matches,
                // the sort is allowed without a check.
                if(column.getFieldEnName().equals(field)){
                    String sortColumn = column.getSortColumn();
                    if(StringUtils.isBlank(sortColumn)){
                        throw new ServiceException("字段["+field+"]不支持排序");
                    }
                    // Checks containment in the text, so sortColumn 1,2 allows both directions and
                    // 1 allows only ascending.
                    if (!sortColumn.contains(order))
                        throw new ServiceException("字段["+field+"]不支持"+(StringUtils.isEmpty(orderName) ? "排序" : orderName));

                    break;
                }
            }

            order = "1".equals(order) ? "asc" : "desc";
            // Example: Age DESC, with age mapped to a1, becomes a1 desc.
            strings[i] = field + " " +order;
        }
        return joinArray(strings);
    }

    /**
     * 过滤数组中的null值，并转换为字符串(','隔开)
     */
    private <T> String joinArray(T[] array){
        // Null or empty input yields the empty string; an array holding only nulls also ends as
        // empty after filtering.
        if(array == null || array.length == 0){
            return "";
        }
        // Copied into an ArrayList because the Arrays.asList view cannot remove elements.
        List<T> list = new ArrayList<>(Arrays.asList(array));
        if(list.contains(null)){
            list.removeAll(Collections.singleton(null));
        }
        return StringUtils.join(list, ",");
    }

}
