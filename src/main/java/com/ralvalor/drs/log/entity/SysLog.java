/*
 * JPA entity for one operation log row in T_DRS_SYS_LOG, a plain field-per-column mapping with
 * getters and setters and no behaviour. There is no generated-value annotation, so the id must be
 * assigned before the entity is persisted. The column lengths shape generated schema only; this
 * class neither truncates nor checks values against them.
 */
package com.ralvalor.drs.log.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description:系统操作日志
 * @Title: SysLog
 */
@Entity
@Table(name = "T_DRS_SYS_LOG")
public class SysLog implements Serializable {

    private static final long serialVersionUID = -7715329106829312545L;

    //id
    @Id
    @Column(name = "ID", length = 64)
    private String id;

    //操作人账号
    @Column(name = "ACCOUNT", length = 64)
    private String account;

    //操作人姓名
    @Column(name = "NAME", length = 100)
    private String name;

    //操作人IP
    @Column(name = "IP", length = 64)
    private String ip;

    //日志类型(LogType编码，查询后转为名称)
    @Column(name = "LOG_TYPE", length = 32)
    private String logType;

    //功能模块(LogModule编码，查询后转为名称)
    @Column(name = "LOG_MODULE", length = 32)
    private String logModule;

    //操作内容
    @Column(name = "MODULE_DETAIL", length = 500)
    private String moduleDetail;

    //操作结果："1"=成功，其他=失败
    @Column(name = "RESULT", length = 32)
    private String result;

    //备注(失败原因等)
    @Column(name = "REMARK", length = 2000)
    private String remark;

    //操作时间(毫秒)
    @Column(name = "CREATE_TIMESTAMP")
    private Long createTimestamp;

    public String getId() {
        return id;
    }

    /**
     * Caller-supplied primary key, mapped to a 64-character column.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogModule() {
        return logModule;
    }

    public void setLogModule(String logModule) {
        this.logModule = logModule;
    }

    public String getModuleDetail() {
        return moduleDetail;
    }

    public void setModuleDetail(String moduleDetail) {
        this.moduleDetail = moduleDetail;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * REMARK allows up to 2000 characters, the widest text column in this entity.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    /**
     * A boxed Long, so an unset time stays null rather than 0.
     */
    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }
}
