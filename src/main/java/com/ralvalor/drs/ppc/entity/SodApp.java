/*
 * Maps one synced application row for each pair of app ID and regionalism code. SodAppKey is the
 * JPA id class, so the entity holds its two @Id fields directly while lookups go through a key
 * object. SodAppKey supplies the value equality the persistence provider needs to match keys. The
 * entity itself does not override equals or hashCode.
 */
package com.ralvalor.drs.ppc.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * @Description:从SOD同步的应用。同一应用ID在不同行政区划下各有一条，主键为应用ID+行政区划代码
 * @Title: SodApp
 */
@Entity
@Table(name = "T_DRS_SOD_APP")
@IdClass(SodApp.SodAppKey.class)
public class SodApp implements Serializable {

    private static final long serialVersionUID = 2301957452846174128L;

    //应用ID
    @Id
    @Column(name = "APP_ID", length = 64)
    private String appId;

    //应用所属行政区划代码
    @Id
    @Column(name = "REGIONALISM_CODE", length = 32)
    private String regionalismCode;

    //应用状态：1=启用，0=停用
    @Column(name = "STATUS")
    private Integer status;

    //SOD端最后更新时间(毫秒)，下次增量同步的起点
    @Column(name = "UPDATE_TIME")
    private Long updateTime;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 复合主键：应用ID+行政区划代码
     */
    public static class SodAppKey implements Serializable {

        private static final long serialVersionUID = -6418775519466131785L;

        private String appId;

        private String regionalismCode;

        /**
         * JPA needs this public no-argument constructor to instantiate the key.
         */
        public SodAppKey() {
        }

        public SodAppKey(String appId, String regionalismCode) {
            this.appId = appId;
            this.regionalismCode = regionalismCode;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getRegionalismCode() {
            return regionalismCode;
        }

        public void setRegionalismCode(String regionalismCode) {
            this.regionalismCode = regionalismCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SodAppKey)) {
                return false;
            }
            SodAppKey other = (SodAppKey) obj;
            // Each field is compared null-safely, so two keys whose appId are both null are still
            // equal when their regionalism codes match; for example (null, R) equals (null, R).
            return (appId == null ? other.appId == null : appId.equals(other.appId))
                    && (regionalismCode == null ? other.regionalismCode == null : regionalismCode.equals(other.regionalismCode));
        }

        @Override
        public int hashCode() {
            int h = appId == null ? 0 : appId.hashCode();
            // Combines the parts as 31 * hash(appId) + hash(regionalismCode), with null counting
            // as 0, so equal keys hash alike. A key with both fields null hashes to 0.
            return 31 * h + (regionalismCode == null ? 0 : regionalismCode.hashCode());
        }
    }
}
