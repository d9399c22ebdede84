package com.ralvalor.drs.core.page;

/**
 * Paging state of one API-gateway request (HandlerContext): the requested page number and size
 * (request keys "pageNo" and "pageSize", Const.PAGE_NO_STR / PAGE_SIZE_STR) and the total row
 * count once known. Boxed, so values not sent stay null.
 */
public class PageBean {

    private Integer pageNo;

    private Integer pageSize;

    private Long total;

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
