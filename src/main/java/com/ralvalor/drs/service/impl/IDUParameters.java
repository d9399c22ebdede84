/*
 * Mutable holder for everything one IDU needs: the target outside data source, the affected
 * tables, the prepared SQL statements with their argument arrays, the caller's identity and the
 * generated IDU XML. It has no logic of its own. version and transactionType start with fixed
 * defaults, and the three lists start empty, so callers can add to them without setting them
 * first.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.UserUnitInfo;

import java.util.ArrayList;

/**
 * 用于传递IDU所需各项参数
 * 
 */
public class IDUParameters{
    /**
     * 接口版本号
     */
    private String version = "20130101";

    /**
     * 事务提交类型
     */
    private int transactionType = 1;
    
    /**
     * 目标外部数据源
     */
    private OutsideDataSource outDS;

    /**
     * 所操作的外部表
     */
    private ArrayList<Table> tables = new ArrayList<Table>();
    
    /**
     * 已拼装好的预编译sql
     */
    private ArrayList<String> pSqls = new ArrayList<String>();
    
    /**
     * 对应pSql的参数
     */
    private ArrayList<Object[]> parameters = new ArrayList<Object[]>();
    
    /**
     * 用户身份信息
     */
    private UserUnitInfo uuInfo;
    
    /**
     * 待下发的IDU XML
     */
    private String iduXml;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getTransactionType()
    {
        return transactionType;
    }

    public void setTransactionType(int transactionType)
    {
        this.transactionType = transactionType;
    }

    /**
     * Returns the live list, not a copy, so adding tables through this getter changes this object.
     */
    public ArrayList<Table> getTables()
    {
        return tables;
    }

    /**
     * Replaces the list reference; passing null makes getTables return null.
     */
    public void setTables(ArrayList<Table> tables)
    {
        this.tables = tables;
    }

    public OutsideDataSource getOutDS()
    {
        return outDS;
    }

    public void setOutDS(OutsideDataSource outDS)
    {
        this.outDS = outDS;
    }

    /**
     * Live list whose entries match getParameters by index: the SQL at index 2 takes the array at
     * index 2, and nothing here checks that both lists are the same size.
     */
    public ArrayList<String> getpSqls()
    {
        return pSqls;
    }

    public void setpSqls(ArrayList<String> pSqls)
    {
        this.pSqls = pSqls;
    }

    public ArrayList<Object[]> getParameters()
    {
        return parameters;
    }

    public void setParameters(ArrayList<Object[]> parameters)
    {
        this.parameters = parameters;
    }

    public UserUnitInfo getUuInfo()
    {
        return uuInfo;
    }

    public void setUuInfo(UserUnitInfo uuInfo)
    {
        this.uuInfo = uuInfo;
    }

    public String getIduXml()
    {
        return iduXml;
    }

    public void setIduXml(String iduXml)
    {
        this.iduXml = iduXml;
    }
}
