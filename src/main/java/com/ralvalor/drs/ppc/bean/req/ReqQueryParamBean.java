package com.ralvalor.drs.ppc.bean.req;

import com.ralvalor.drs.ppc.bean.ConditionBean;
import com.ralvalor.drs.ppc.bean.OrderByBean;
import com.ralvalor.drs.ppc.bean.PageBean;

import java.util.List;

/**
 * The "parameter" node of a PPC query:
 * {dataObjId, fields, condition{logicalOperate, keyValueList[]}, orderBy[{orderbyField, sort}],
 * page{pageNo, pageSize}}. Everything but dataObjId is optional; a missing page means page 1 of
 * 10 rows (PpcInvokeServiceImpl).
 */
public class ReqQueryParamBean {

    /**
     * Resource id of the SOD catalog. StandardNormativeWorkFlow overwrites it with the remote data
     * object id before the request is passed on.
     */
    private String dataObjId;

    /**
     * Comma-separated field names to return.
     */
    private String fields;

    private ConditionBean condition;

    private List<OrderByBean> orderBy;

    private PageBean page;

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public ConditionBean getCondition() {
        return condition;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public List<OrderByBean> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(List<OrderByBean> orderBy) {
        this.orderBy = orderBy;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
