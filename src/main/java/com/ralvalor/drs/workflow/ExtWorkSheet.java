/*
 * Extends WorkSheet with the request and response beans for query and operate calls, the parsed
 * request condition, and per-operation SQL and parameter maps. The workflow steps read and write
 * these fields. ExecuteWorkFlowStep reads specialMultiQueryDs and the query response bean to
 * decide whether to move on to the next outside data source.
 */
package com.ralvalor.drs.workflow;

import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.parser.ParseAppReqCondition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtWorkSheet extends WorkSheet {

    private OperateResBean operateResBean;
    private OperateReqBean operateReqBean;
    private QueryResBean queryResBean;
    private QueryReqBean queryReqBean;
    /** 判断多表查询*关联查询是否需要特殊处理 */
    private boolean specialMultiQueryDs = false;
    private ParseAppReqCondition parseAppReqCondition;
    /**
     * Maps a table to an operate id. The two LinkedHashMaps below are keyed by operate id and keep
     * insertion order, so iteration follows the order in which operations were added.
     */
    private Map<String, String> tableAndOperateId = new HashMap<>();
    private LinkedHashMap<String, List<String>> operateIdAndSql = new LinkedHashMap<>();
    private LinkedHashMap<String, List<Object[]>> operateIdAndParam = new LinkedHashMap<>();

    /** 操作返回数据集合 */
    private List<OperateResDataBean> operateResDataList;

    public OperateResBean getOperateResBean() {
        return operateResBean;
    }

    public void setOperateResBean(OperateResBean operateResBean) {
        this.operateResBean = operateResBean;
    }

    /**
     * ExecuteWorkFlowStep reads this bean and treats a non-null result as found data when the
     * current table's data object type is 5.
     */
    public QueryResBean getQueryResBean() {
        return queryResBean;
    }

    public void setQueryResBean(QueryResBean queryResBean) {
        this.queryResBean = queryResBean;
    }

    /**
     * When this is true, ExecuteWorkFlowStep applies the empty-result jump to the next data source
     * even when the dsid is not "*".
     */
    public boolean isSpecialMultiQueryDs() {
        return specialMultiQueryDs;
    }

    public void setSpecialMultiQueryDs(boolean specialMultiQueryDs) {
        this.specialMultiQueryDs = specialMultiQueryDs;
    }

    public OperateReqBean getOperateReqBean() {
        return operateReqBean;
    }

    public void setOperateReqBean(OperateReqBean operateReqBean) {
        this.operateReqBean = operateReqBean;
    }

    public QueryReqBean getQueryReqBean() {
        return queryReqBean;
    }

    public void setQueryReqBean(QueryReqBean queryReqBean) {
        this.queryReqBean = queryReqBean;
    }

    public ParseAppReqCondition getParseAppReqCondition() {
        return parseAppReqCondition;
    }

    public void setParseAppReqCondition(ParseAppReqCondition parseAppReqCondition) {
        this.parseAppReqCondition = parseAppReqCondition;
    }

    /**
     * The getters return the live maps, so callers change the worksheet's state directly; the
     * setters replace the whole map.
     */
    public Map<String, String> getTableAndOperateId() {
        return tableAndOperateId;
    }

    public void setTableAndOperateId(Map<String, String> tableAndOperateId) {
        this.tableAndOperateId = tableAndOperateId;
    }

    public LinkedHashMap<String, List<String>> getOperateIdAndSql() {
        return operateIdAndSql;
    }

    public void setOperateIdAndSql(LinkedHashMap<String, List<String>> operateIdAndSql) {
        this.operateIdAndSql = operateIdAndSql;
    }

    public LinkedHashMap<String, List<Object[]>> getOperateIdAndParam() {
        return operateIdAndParam;
    }

    public void setOperateIdAndParam(LinkedHashMap<String, List<Object[]>> operateIdAndParam) {
        this.operateIdAndParam = operateIdAndParam;
    }

    /**
     * Unlike the maps, this list starts null, so readers get no list until one is set.
     */
    public List<OperateResDataBean> getOperateResDataList() {
        return operateResDataList;
    }

    public void setOperateResDataList(List<OperateResDataBean> operateResDataList) {
        this.operateResDataList = operateResDataList;
    }

}
