/*
 * Holds the state of one data request as it passes through WorkFlow steps: the operation type and
 * request parameters go in, translated SQL pieces and the current outside table are filled in
 * along the way, and query rows, a row total or a return string come out. Steps share it by
 * calling getters and setters on the same instance; the HTTP adapter, for example, runs
 * OrganizeSql on the sheet and then reads getTranslateWhereSql. Several collections have only
 * getters and start as empty instances, so callers fill them in place rather than replacing them.
 */
package com.ralvalor.drs.workflow;

import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.util.DataOperateType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Plain mutable holder whose setters do no checks; every getter returns the field itself, so
 * changes made through a returned map or list are seen by all later steps.
 */
public class WorkSheet {

    //数据操作类型:增、删、改、查
    private DataOperateType doType = DataOperateType.query;
    //查询操作的请求
    private QueryRequest queryParameters;
    //查询操作的结果，以二维数组形式存储
    private QueryResult queryResult = new QueryResult();
    //是否查字典
    private boolean queryDict = false;
    //查询结果集掩码需要的参数
    private Object[] qMaskParameters;
    //增删改操作的传递的参数
    private IDUParameters idup;
    //增删改操作的返回值
    private IDUResult iduResult = new IDUResult();
    //编译后的where部分sql语句
    private String translateWhereSql;
    //编译后的待执行查询sql
    private String translateQuerySql;
    //当前外部表
    private OutsideTable currOutTable;
    //待访问的外部表列表
    private List<OutsideTable> outTableList;
    //日期的显示格式配置,k:本地表字段名,v:日期转换格式，TO_CHAR(LICENCESISSUINGTIME,'YYYY-MM-DD HH24:MI') 将字段时间转换为以上示例显示
    private HashMap<String, String> dateFormat = new HashMap<String, String>();
    //记录本地字段与外部字段的映射 k:本地表字段名
    private LinkedHashMap<String, String> localOutMapFields = new LinkedHashMap<String, String>();
    //记录本地字段与外部字段的映射 k:外部字段名,本地表字段名
    private LinkedHashMap<String, String> outLocalMapFields = new LinkedHashMap<String,String>();
    //返回结果总条数
    private long rowTotal;

    //在编译forode标签过程中，将编译的待删除、插入、更新的字段及值存储在该Bean
    private HashMap<String,OutsideTableColumn> translateOutFields= new HashMap<String,OutsideTableColumn>();
    //在调用外部接口前将待插入、更新、删除的字段及其值的对应放在该列表中
    private List<HashMap<String, String>> translatedFieldsAndValues= new ArrayList<HashMap<String, String>>(0);//value:键值对了

    //每一个外部表访问得到的查询结果，以List<HashMap<String, String>>形式存储,字段为record中插入到本地表的字段
    private List<HashMap<String, String>> queryResultList = new ArrayList<HashMap<String, String>>(
            0);//value:键值对了
    //返回给服务的客户端的结果：0||ok(放且结果) 或 2||error message
    private String returnResult;

    private String sf;

    private String xdjadwdm;

    //数据源配置
    private OutsideDataSourceConfig odsc;

    //ppc接口查询请求参数
    private ReqParamBean<ReqQueryParamBean> queryParamBean;

    //ppc接口新增、更新、删除请求参数
    private ReqParamBean<ReqOperateParamBean> operateParamBean;

    private String userBillStr;
    private String appBillStr;

    private String traceId;   //接口调用时DRS生成的唯一标识

    public String getXdjadwdm() {
        return xdjadwdm;
    }

    public void setXdjadwdm(String xdjadwdm) {
        this.xdjadwdm = xdjadwdm;
    }

    public String getSf() {
        return sf;
    }

    public void setSf(String sf) {
        this.sf = sf;
    }

    public boolean isQueryDict() {
        return queryDict;
    }

    public void setQueryDict(boolean queryDict) {
        this.queryDict = queryDict;
    }

    /**
     * Defaults to query, so a sheet whose type is never set takes the query branch in
     * CommonHttpInterFaceAdapter; if null is set, that adapter's equality check fails and it takes
     * the insert, update and delete branch.
     */
    public DataOperateType getDoType() {
        return doType;
    }


    public void setDoType(DataOperateType doType) {
        this.doType = doType;
    }

    public QueryRequest getQueryParameters() {
        return queryParameters;
    }


    public void setQueryParameters(QueryRequest queryParameters) {
        this.queryParameters = queryParameters;
    }


    /**
     * Returns the QueryResult object, which starts as an empty new instance; it is separate from
     * queryResultList, and the HTTP adapter fills only the list.
     */
    public QueryResult getQueryResult() {
        return queryResult;
    }


    public void setQueryResult(QueryResult queryResult) {
        this.queryResult = queryResult;
    }

    public IDUParameters getIdup() {
        return idup;
    }

    public void setIdup(IDUParameters idup) {
        this.idup = idup;
    }

    /**
     * CommonHttpInterFaceAdapter reads this right after running OrganizeSql on the sheet and calls
     * replaceAll on it without a null check, so on that path it must be non-null.
     */
    public String getTranslateWhereSql() {
        return translateWhereSql;
    }

    public void setTranslateWhereSql(String translateWhereSql) {
        this.translateWhereSql = translateWhereSql;
    }

    public String getTranslateQuerySql() {
        return translateQuerySql;
    }

    public void setTranslateQuerySql(String translateQuerySql) {
        this.translateQuerySql = translateQuerySql;
    }

    /**
     * The HTTP adapter reads the data source id, the condition text and the table id from this
     * table, so calling it with this unset ends in a NullPointerException.
     */
    public OutsideTable getCurrOutTable() {
        return currOutTable;
    }

    public void setCurrOutTable(OutsideTable currOutTable) {
        this.currOutTable = currOutTable;
    }

    public List<OutsideTable> getOutTableList() {
        return outTableList;
    }

    public void setOutTableList(List<OutsideTable> outTableList) {
        this.outTableList = outTableList;
    }

    /**
     * Returns the live format map keyed by local field name; setDateFormat can swap in another
     * map, or null, after which this returns null.
     */
    public HashMap<String, String> getDateFormat() {
        return dateFormat;
    }

    /**
     * Both field-mapping maps have getters only, so they are filled in place and keep insertion
     * order; nothing in this class keeps the two directions consistent with each other.
     */
    public LinkedHashMap<String, String> getLocalOutMapFields() {
        return localOutMapFields;
    }

    public LinkedHashMap<String, String> getOutLocalMapFields() {
        return outLocalMapFields;
    }

    /**
     * Zero until set; the HTTP adapter stores the total reported by the remote service as given,
     * without comparing it to the number of rows in queryResultList.
     */
    public long getRowTotal() {
        return rowTotal;
    }

    public void setRowTotal(long rowTotal) {
        this.rowTotal = rowTotal;
    }

    /**
     * Never returns null: the list starts empty and its only setter replaces null with a new empty
     * list.
     */
    public List<HashMap<String, String>> getQueryResultList() {
        return queryResultList;
    }

    /**
     * This overload of setQueryResult replaces queryResultList and leaves queryResult untouched.
     * The overload taking a QueryResult sets the other field. A handler that found no record may
     * hand in null, which is kept as an empty list.
     */
    public void setQueryResult(List<HashMap<String, String>> queryResultList) {
        this.queryResultList = queryResultList == null ? new ArrayList<HashMap<String, String>>() : queryResultList;
    }

    public String getReturnResult() {
        return returnResult;
    }

    /**
     * The write branch of the HTTP adapter sets "0||ok" here after the call succeeds; failures on
     * that branch throw ServiceException instead of writing an error string.
     */
    public void setReturnResult(String returnResult) {
        this.returnResult = returnResult;
    }

    public HashMap<String, OutsideTableColumn> getTranslateOutFields() {
        return translateOutFields;
    }

    /**
     * Starts as an empty list with capacity 0 and has no setter, so entries are added to the
     * returned list itself.
     */
    public List<HashMap<String, String>> getTranslatedFieldsAndValues() {
        return translatedFieldsAndValues;
    }

    public Object[] getqMaskParameters() {
        return qMaskParameters;
    }

    public void setqMaskParameters(Object[] qMaskParameters) {
        this.qMaskParameters = qMaskParameters;
    }

    /**
     * Starts as an empty IDUResult; the setter can replace it with null, and the HTTP adapter's
     * write branch never touches it.
     */
    public IDUResult getIduResult() {
        return iduResult;
    }

    public void setIduResult(IDUResult iduResult) {
        this.iduResult = iduResult;
    }

    public OutsideDataSourceConfig getOdsc() {
        return odsc;
    }

    public void setOdsc(OutsideDataSourceConfig odsc) {
        this.odsc = odsc;
    }

    public ReqParamBean<ReqQueryParamBean> getQueryParamBean() {
        return queryParamBean;
    }

    public void setQueryParamBean(ReqParamBean<ReqQueryParamBean> queryParamBean) {
        this.queryParamBean = queryParamBean;
    }

    public ReqParamBean<ReqOperateParamBean> getOperateParamBean() {
        return operateParamBean;
    }

    public void setOperateParamBean(ReqParamBean<ReqOperateParamBean> operateParamBean) {
        this.operateParamBean = operateParamBean;
    }

    public void setDateFormat(HashMap<String, String> dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getUserBillStr() {
        return userBillStr;
    }

    public void setUserBillStr(String userBillStr) {
        this.userBillStr = userBillStr;
    }

    public String getAppBillStr() {
        return appBillStr;
    }

    public void setAppBillStr(String appBillStr) {
        this.appBillStr = appBillStr;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
