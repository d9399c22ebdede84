package com.ralvalor.drs.ppc.bean;

/**
 * One PPC sort item: {orderbyField, sort}, sort being "asc" or "desc".
 */
public class OrderByBean {

    private String orderbyField;

    private String sort;

    public String getOrderbyField() {
        return orderbyField;
    }

    public void setOrderbyField(String orderbyField) {
        this.orderbyField = orderbyField;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
