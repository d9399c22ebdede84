/*
 * Serves metadata lookups (local tables, outside tables and columns, field mappings, data sources,
 * app permissions, third-party app info and SOD app and resource records) through Spring's
 * @Cacheable, so a DAO is queried only on a cache miss and later calls with the same arguments get
 * the cached value. Fifteen lookups share the "default" cache, and the three SOD lookups use
 * "sodCache". Every key joins the simple class name, the method name and the arguments with
 * colons. The two clear methods first empty the local caches through DrsCacheClearService, then
 * send an HTTP GET to each peer host listed in the SysInfo servlet-context attribute, asking it to
 * clear too.
 */
package com.ralvalor.drs.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.dao.OutsideColumnDao;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.dao.OutsideTableDao;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.ppc.dao.SodAppDao;
import com.ralvalor.drs.ppc.dao.SodAppResDao;
import com.ralvalor.drs.ppc.dao.SodResDao;
import com.ralvalor.drs.ppc.entity.SodApp;
import com.ralvalor.drs.ppc.entity.SodAppRes;
import com.ralvalor.drs.ppc.entity.SodRes;
import com.ralvalor.drs.ppc.service.DrsCacheClearService;
import com.ralvalor.drs.service.AppTablePowerService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Drs缓存服务实现
 * 
 */
@Service
public class DrsCacheServiceImpl implements DrsCacheService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DrsCacheServiceImpl.class);
    
    @Autowired
    private AppTablePowerService appTablePowerService;
    
    @Autowired
    private SodAppDao sodAppDao;
    
    @Autowired
    private SodResDao sodResDao;
    
    @Autowired
    private SodAppResDao sodAppResDao;
    
    @Autowired
    private HttpClientOperate clientOperate;
    
    @Autowired
    private DrsCacheClearService drsCacheClearService;
    
    /**
     * The DAOs below are static and fetched through BeanUtils once, when the class is initialised,
     * instead of being injected, so every instance shares them.
     */
    private static final LocalTableDao ltDao = BeanUtils.getBean(LocalTableDao.class);
    
    private static final FieldMappingDao FIELD_MAPPING_DAO = BeanUtils.getBean(FieldMappingDao.class);
    
    private static final OutsideTableDao otDao = BeanUtils.getBean(OutsideTableDao.class);
    
    private static final OutsideColumnDao ocd = BeanUtils.getBean(OutsideColumnDao.class);
    
    private static final OutsideDsDao odDao = BeanUtils.getBean(OutsideDsDao.class);
    
    //缓存 key父节点
    public static final String KEYS_PARRENT = DrsCacheServiceImpl.class.getSimpleName();
    
    /**
     * For the name t_user the key is "DrsCacheServiceImpl:getLocalTable:t_user", because
     * #root.targetClass resolves to the target class and not the proxy; repeat calls with that
     * name skip the DAO until the entry is cleared.
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#localTableName")
    public LocalTable getLocalTable(String localTableName)
    {       
        LocalTable lt = ltDao.getTable(localTableName);
        return lt;
    }

    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#localTableName")
    public List<OutsideTable> getAvailableOutDS(String localTableName)
    {
        List<OutsideTable> outsideTableList = FIELD_MAPPING_DAO.getAvailableOutDS(localTableName);
        return outsideTableList;
    }

    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#localTableName")
    public List<OutsideTable> getOutsideTableByLocalTable(String localTableName)
    {
        return FIELD_MAPPING_DAO.getOutsideTable(localTableName);
    }

    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#outTableId")
    public List<OutsideTable> getOutsideTableByOutTableId(String outTableId)
    {
        return otDao.getOutsideTable(outTableId);
    }

    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#tableId")
    public List<OutsideTableColumn> getNeedColumns(String tableId)
    {
        return ocd.getNeedColumns(tableId);
    }

    /**
     * The key holds both arguments, so local table A with outside table 7 is cached as
     * "DrsCacheServiceImpl:getFieldMappingEx:A:7", apart from A with any other outside table id.
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#localTable+':'+#outTableId")
    public List<FieldMapping> getFieldMappingEx(String localTable, String outTableId)
    {
        return FIELD_MAPPING_DAO.getFieldMappingEx(localTable, outTableId);  
    }

    /**
     * Delegates to AppTablePowerService and adds a cache layer keyed by table name, then app key.
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#localTableName+':'+#appKey")
    public AppTablePower getByTableNameAndAppKey(String localTableName, String appKey)
    {
        return appTablePowerService.getByTableNameAndAppKey(localTableName, appKey);
    }

    /**
     * With no argument the key is just "DrsCacheServiceImpl:getAllTables", so one cached list
     * serves every caller until it is cleared.
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName")
    public List<LocalTable> getAllTables()
    {
        return DaoService.getLocalTableDao().getAllTables();
    }

    /**
     * getByAppKey sql bean mapping
     * 查询数据库
     * @param appId
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#appId")
    public List<AppTablePower> getPowerListByAppKey(String appId)
    {
        // Runs the named query sql_get_ByAppKey with appId as its only positional parameter and
        // maps the rows to AppTablePower beans.
        return BeanUtils.getBean(HibernateUtil.class).getBeansByNamedSql(
                "sql_get_ByAppKey", new Object[] { appId }, "r", AppTablePower.class);
    }

    /**
     * 获取第三方应用信息
     * @param appKey
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#appKey")
    public ThirdPartyAppInfo getThirdPartyAppInfo(String appKey)
    {
        List<ThirdPartyAppInfo> results = BeanUtils.getBean(HibernateUtil.class)
                .getBeansByNamedSql("sql_getThirdPartyAppInfoByAppKey",
                        new Object[] { appKey }, "r", ThirdPartyAppInfo.class);
        
        // An empty result yields null instead of an exception; when several rows match, only the
        // first is returned and cached.
        if(HelpFunction.isEmpty(results))
        {
            return null;
        }
        
        return results.get(0);
    }

    @Override
    @Cacheable (value = "default",key="#root.targetClass.simpleName+':'+#root.methodName+':'+#tableId")
    public List<OutsideTableColumn> getAllColumns(String tableId)
    {
        return DaoService.getOutColumnDao().getAllColumns(tableId);
    }

    @Override
    @Cacheable (value = "default", key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#dsId")
    public OutsideDataSourceConfig getOsdcByDsId(String dsId)
    {
        return odDao.getOsdcByDsId(dsId);
    }

    @Override
    @Cacheable(value="default",key="#root.targetClass.simpleName+':'+#root.methodName+':'+#dsId")
    public OutsideDataSource getDSByDsId(String dsId)
    {
        return odDao.getDS(dsId);
    }

    /**
     * SOD lookups use the separate "sodCache" and add a literal sodCache segment, so appId A1 with
     * code R1 gives "DrsCacheServiceImpl:sodCache:getByAppIdRegCode:A1:R1".
     */
    @Override
    @Cacheable(value = "sodCache",key ="#root.targetClass.simpleName+':'+'sodCache:'+"
            + "#root.methodName+':'+#appId+':'+#appRegionalismCode")
    public SodApp getByAppIdRegCode(String appId, String appRegionalismCode)
    {
        return sodAppDao.get(appId, appRegionalismCode);
    }

    @Override
    @Cacheable(value = "sodCache",key ="#root.targetClass.simpleName+':'+'sodCache:'"
            + "+#root.methodName+':'+#resId")
    public SodRes getByResId(String resId)
    {
        return sodResDao.get(resId);
    }

    @Override
    @Cacheable(value = "sodCache",key ="#root.targetClass.simpleName+':'+'sodCache:'"
            + "+#root.methodName+':'+#appId+':'+#appRegionalismCode+':'+#resId")
    public SodAppRes get(String appId, String appRegionalismCode, String resId)
    {
        return sodAppResDao.get(appId, appRegionalismCode, resId);
    }

    /**
     * The key holds only cacheKey, not the names collection, so callers must pass a distinct
     * cacheKey for each distinct set of names; two sets under one cacheKey both get whichever list
     * was cached first.
     */
    @Override
    @Cacheable(value = "default",
            key = "#root.targetClass.simpleName+':'+#root.methodName+':'+#cacheKey")
	public List<LocalTable> getTablesByLocalTableName(Collection<String> localTableNameList,String cacheKey) {
		// Copies the collection into a new ArrayList for the DAO call instead of handing over the
		// caller's collection.
		return ltDao.getTablesByLocalTableName(new ArrayList<String>(localTableNameList));
	}
    
    @Override
    @Cacheable (value = "default",key="#root.targetClass.simpleName+':'+#root.methodName+':'+#outTableID+':'+#outFieldName")
	public OutsideTableColumn getOutsideTableColumnByIdAndKey(String outTableID, String outFieldName) {
		return ocd.get(outTableID,outFieldName);
	}
    
    /**
     * 清除缓存,采用广播方式
     */
    @Override
    public void clearDrsCache()
    {
        // Both local clears run before any network call, so this node's caches are emptied even
        // when no peer can be reached.
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("即将清除本地所有缓存");
        }
        
        drsCacheClearService.clearLocalCache();
        drsCacheClearService.clearLocalSodCache();
        
        String[] unicastHostList = getUnicastHostList();
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("获取到集群地址:{}", JSON.toJSONString(unicastHostList));
        }
        
        // With no configured peers the method ends after the local clear.
        if(unicastHostList.length == 0)
        {
            // 不处理
            return;
        }
        
        
        // Each host is tried once, in list order; a failure or a blank reply is only logged and
        // the loop goes on, so no peer error reaches the caller.
        for(String host : unicastHostList)
        {
            // The URL is the host, a slash and the path, so a host value H becomes H +
            // "//annoy/clearCache.do".
            try
            {
                //集群地址 / 后台 / URL
                String url = new StringBuilder().append(host).append("/")
                        .append("/annoy/clearCache.do").toString();
                
                HttpResult httpResult = clientOperate.doGet(url);
                
                String retJson = httpResult.getContent();
                // A blank body is logged as an error, but the debug log below still runs for that
                // host.
                if(StringUtils.isBlank(retJson))
                {
                    LOGGER.error("清除集群中{}的所有缓存时发生异常:", host);
                }
                
                if(LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("向集群中的{}发送清除所有缓存返回结果:{}", host, retJson);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("清除集群中{}的所有缓存时发生异常:", host);
            }
        }
        
    }
    
    /**
     * 清除SOD缓存,采用广播方式
     */
    @Override
    public void clearSodCache()
    {
        // Clears only the local SOD cache and leaves the default cache alone, then broadcasts to
        // each peer's clearSodCache.do path with the same per-host handling as clearDrsCache.
        drsCacheClearService.clearLocalSodCache();
  
        String[] unicastHostList = getUnicastHostList();
        if(unicastHostList.length == 0)
        {
            // 不处理
            return;
        }
        
        for(String host : unicastHostList)
        {
            try
            {
                HttpResult httpResult = clientOperate.doGet(new StringBuilder()
                        .append(host).append("/").append("/annoy/clearSodCache.do")
                        .toString());
                
                String retJson = httpResult.getContent();
                if(StringUtils.isBlank(retJson))
                {
                    LOGGER.error("清除集群中{}的SOD缓存时发生异常:", host);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("清除集群中{}的SOD缓存时发生异常:", host);
            }
        }
        
    }
    
    /**
     * 获取集群地址
     */
    private String[] getUnicastHostList()
    {
        // Works only where a current web application context is available; the peer list comes
        // from the SysInfo object stored as a servlet-context attribute.
        WebApplicationContext webApplicationContext = ContextLoader
                .getCurrentWebApplicationContext();
        ServletContext sct = webApplicationContext.getServletContext();
        SysInfo sysInfo = (SysInfo) sct.getAttribute("SysInfo");
        
        String hosts = sysInfo.getUnicastHosts();
        
        // A blank or null setting yields an empty array, which both callers treat as having no
        // peers.
        if(StringUtils.isBlank(hosts))
        {
            return new String[0];
        }
        
        // Splits on commas without trimming, so "h1,h2" gives two hosts, and in "h1, h2" the
        // second keeps its leading space.
        return hosts.split(",");
    }
}
