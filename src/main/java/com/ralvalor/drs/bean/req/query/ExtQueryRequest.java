/*
 * Extends the base query request with context built by QueryReqBean.convertToQueryRequest: the
 * originating QueryReqBean, the source id and the order-by text. It also has checkSession and
 * foundDs flags and a source type, which that conversion does not set. Those start false and null
 * until other code fills them.
 */
package com.ralvalor.drs.bean.req.query;

import com.ralvalor.drs.service.QueryRequest;

import java.io.Serializable;

public class ExtQueryRequest extends QueryRequest implements Serializable  {

    private static final long serialVersionUID = 1L;
    /**
     * Back-reference to the request this query was converted from.
     */
    private QueryReqBean queryReqBean;
    private String sourceId;
    /**
     * The order-by text is copied verbatim from the request data, with no checking in the shown
     * conversion.
     */
    private String orderBy;
    private boolean checkSession;
    private String sourceType;
    private boolean foundDs;

    public QueryReqBean getQueryReqBean() {
        return queryReqBean;
    }

    public void setQueryReqBean(QueryReqBean queryReqBean) {
        this.queryReqBean = queryReqBean;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isCheckSession() {
        return checkSession;
    }

    public void setCheckSession(boolean checkSession) {
        this.checkSession = checkSession;
    }


    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isFoundDs() {
        return foundDs;
    }

    public void setFoundDs(boolean foundDs) {
        this.foundDs = foundDs;
    }
}
