package com.ralvalor.drs.service;

import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.ppc.entity.SodApp;
import com.ralvalor.drs.ppc.entity.SodAppRes;
import com.ralvalor.drs.ppc.entity.SodRes;

import java.util.Collection;
import java.util.List;

/**
 * Cached lookups of resource configuration and of SOD authorization entities. clearDrsCache and
 * clearSodCache drop these two groups separately.
 */
public interface DrsCacheService {

    /**
     * 通过localTable的key查找localTable
     * 从cache中查找，如没有则从db中查找并存放cache
     *
     * @param localTableName
     * @return
     */
    public LocalTable getLocalTable(String localTableName);

    /**
     * @param dsId 数据源id
     * @return List<OutSideTable>
     */
    public List<OutsideTable> getAvailableOutDS(String dsId);

    /**
     * 通过本地表id获取outsideTable config
     *
     * @param localTableName
     * @return
     */
    public List<OutsideTable> getOutsideTableByLocalTable(String localTableName);

    /**
     * 通过外部表id获取
     *
     * @param outTableId
     * @return
     */
    public List<OutsideTable> getOutsideTableByOutTableId(String outTableId);

    /**
     * 获取业务表字段映射关系，优先从缓存查找，如没有则从数据库查找并放入缓存
     *
     * @param outTableId
     * @return
     */
    public List<OutsideTableColumn> getNeedColumns(String outTableId);

    /**
     * 通过outTableId和localTable查询字段映射
     *
     * @param outTableId
     * @param localTableName
     * @return
     */
    public List<FieldMapping> getFieldMappingEx(String outTableId, String localTableName);
    
    /**
     * 通过appKey和localTableName查询有权限表
     * @param localTableName
     * @param appKey
     * @return
     */
    public AppTablePower getByTableNameAndAppKey(String localTableName,String appKey);

    /**
     * Returns every local table.
     */
    public List<LocalTable> getAllTables();

    /**
     * 通过appkey获取权限表
     * @param appKey
     * @return
     */
    public List<AppTablePower> getPowerListByAppKey(String appKey);

    /**
     * 通过appKey获取第三方应用信息
     * @param appKey
     * @return
     */
    public ThirdPartyAppInfo getThirdPartyAppInfo(String appKey);
    
    /**
     * 获取出库表所有字段
     * @param outTableId
     * @return
     */
    public List<OutsideTableColumn> getAllColumns(String outTableId);
    
    /**
     * 获取OutsideDataSourceConfig
     * @param dsId
     * @return
     */
    public OutsideDataSourceConfig getOsdcByDsId(String dsId);
    
    /**
     * 获取outsideDs
     * @param dsId
     * @return
     */
    public OutsideDataSource getDSByDsId(String dsId);
    
    /**
     * Looks up an SOD app by appId and regCode together.
     */
    public SodApp getByAppIdRegCode(String appId,String regCode);
    
    /**
     * Looks up an SOD resource by its resId.
     */
    public SodRes getByResId(String resId);
    
    /**
     * Looks up the SOD app-resource link keyed by appId, resId and regCode together.
     */
    public SodAppRes get(String appId,String resId,String regCode);
    
    /**
	 * 根据表名获取本地表对象
	 * @param tableNames
	 * @param dsType
	 */
	public List<LocalTable> getTablesByLocalTableName(Collection<String> tableNames,String dsType);

	/**
	 * Finds one column of an outside table by its localTableKey.
	 */
	public OutsideTableColumn getOutsideTableColumnByIdAndKey(String outTableId,String localTableKey);
    
    //缓存管理
    /**
     * 清除资源管理缓存
     */
    public void clearDrsCache();
    
    /**
     * 清除授权管理缓存（SOD缓存）
     */
    public void clearSodCache();
    
}
