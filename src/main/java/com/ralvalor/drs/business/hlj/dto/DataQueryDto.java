package com.ralvalor.drs.business.hlj.dto;

import java.util.List;

/**
 * The fields of one PageQuery request: sender and service ids, the end user (JSON array
 * [name, sfzh, unit code, ""]), the condition (JSON of a DateQueryConditionDto), the upper-cased
 * required items, paging (0 = use the default), the police ID number and the query kind cxlb
 * ("1" exact / "2" fuzzy).
 */
public class DataQueryDto {
    private String senderId;
    private String serviceId;
    private String endUser;
    private String condition;
    private List<String> requiredItems;
    private int rowsPerPage;
    private int pageNum;
    private String sfzh;
    private String cxlb;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getEndUser() {
        return endUser;
    }

    public void setEndUser(String endUser) {
        this.endUser = endUser;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<String> getRequiredItems() {
        return requiredItems;
    }

    public void setRequiredItems(List<String> requiredItems) {
        this.requiredItems = requiredItems;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getCxlb() {
        return cxlb;
    }

    public void setCxlb(String cxlb) {
        this.cxlb = cxlb;
    }
}
