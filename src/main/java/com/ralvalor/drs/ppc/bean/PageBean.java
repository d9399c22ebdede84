package com.ralvalor.drs.ppc.bean;

/**
 * PPC paging node: {pageNo, pageSize} in requests, {total, pageNo, pageSize} in query responses.
 * Boxed types so an absent value stays null.
 */
public class PageBean {

    private Long total;

    private Integer pageNo;

    private Integer pageSize;

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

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
}
