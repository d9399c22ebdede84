/*
 * Maps one synced grant row that links an application to a resource, keyed by a single
 * appResourceId. The application is identified by appId plus appRegionalismCode, the same pair
 * that forms SodApp's composite key. These are plain columns with no JPA association, so the
 * mapping itself neither joins nor enforces the link.
 */
package com.ralvalor.drs.ppc.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description:从SOD同步的应用资源授权(应用可访问的资源)
 * @Title: SodAppRes
 */
@Entity
@Table(name = "T_DRS_SOD_APP_RES")
public class SodAppRes implements Serializable {

    private static final long serialVersionUID = 6083358519012657402L;

    //应用资源授权ID
    @Id
    @Column(name = "APP_RESOURCE_ID", length = 64)
    private String appResourceId;

    //应用ID
    @Column(name = "APP_ID", length = 64)
    private String appId;

    //应用所属行政区划代码
    @Column(name = "APP_REGIONALISM_CODE", length = 32)
    private String appRegionalismCode;

    //资源ID
    @Column(name = "RESOURCE_ID", length = 64)
    private String resourceId;

    //授权状态：1=有效，0=失效
    @Column(name = "STATUS")
    private Integer status;

    //SOD端最后更新时间(毫秒)，下次增量同步的起点
    @Column(name = "UPDATE_TIME")
    private Long updateTime;

    public String getAppResourceId() {
        return appResourceId;
    }

    public void setAppResourceId(String appResourceId) {
        this.appResourceId = appResourceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppRegionalismCode() {
        return appRegionalismCode;
    }

    public void setAppRegionalismCode(String appRegionalismCode) {
        this.appRegionalismCode = appRegionalismCode;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the boxed value, which is null until set. Comparing it with an int literal unboxes
     * it and throws NullPointerException on null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Milliseconds as a Long, null on a new instance until set.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
