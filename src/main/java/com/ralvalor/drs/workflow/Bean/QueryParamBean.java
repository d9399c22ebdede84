package com.ralvalor.drs.workflow.Bean;

/**
 * Query request body posted by CommonHttpInterFaceAdapter to a generic HTTP data interface:
 * {"beginNo", "pageSize", "page", "orderBy", "conditions"}.
 */
public class QueryParamBean {

    /**
     * Page number requested by the DRS caller (QueryRequest.getPageNumber).
     */
    private int beginNo;

    private int pageSize;

    /**
     * Whether the interface should page the result.
     */
    private boolean page;

    /**
     * The outside table's configured condition/ordering text, passed on as is.
     */
    private String orderBy;

    /**
     * Query conditions as "field=value" pairs joined by "&", e.g. "name=abc&age=3".
     */
    private String conditions;

    public int getBeginNo() {
        return beginNo;
    }

    public void setBeginNo(int beginNo) {
        this.beginNo = beginNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
