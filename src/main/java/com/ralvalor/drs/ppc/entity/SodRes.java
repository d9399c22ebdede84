/*
 * Maps one synced resource row keyed by resourceId, carrying the network and regionalism codes
 * that locate it and its forwarding address. Unlike SodApp and SodAppRes, status is a primitive
 * int. It is never null, and a newly built instance reports 0 until setStatus is called.
 */
package com.ralvalor.drs.ppc.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description:从SOD同步的资源
 * @Title: SodRes
 */
@Entity
@Table(name = "T_DRS_SOD_RES")
public class SodRes implements Serializable {

    private static final long serialVersionUID = -2904170433158226183L;

    //资源ID
    @Id
    @Column(name = "RESOURCE_ID", length = 64)
    private String resourceId;

    //资源所在网络代码
    @Column(name = "NETWORK_CODE", length = 32)
    private String networkCode;

    //资源所属行政区划代码
    @Column(name = "REGIONALISM_CODE", length = 32)
    private String regionalismCode;

    //资源接口地址(跨地市访问时转发的地址)
    @Column(name = "RESOURCE_INTERFACE_ADDRESS", length = 500)
    private String resourceInterfaceAddress;

    //资源状态：4=已上架，其他状态不可访问
    @Column(name = "STATUS")
    private int status;

    //SOD端最后更新时间(毫秒)，下次增量同步的起点
    @Column(name = "UPDATE_TIME")
    private Long updateTime;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    /**
     * Returned as stored; this class does no check on the address format.
     */
    public String getResourceInterfaceAddress() {
        return resourceInterfaceAddress;
    }

    public void setResourceInterfaceAddress(String resourceInterfaceAddress) {
        this.resourceInterfaceAddress = resourceInterfaceAddress;
    }

    /**
     * Returns a primitive, so callers can compare it with == directly, but no null case can tell
     * an unset status apart from 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A boxed Long, so unlike status it stays null on a new instance until set.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
