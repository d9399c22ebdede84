/*
 * Exposes remote operations for cache management: it lists the source ids held in the dictionary
 * cache and clears the dictionary, data source and outside field caches. Every clear method first
 * empties the whole DRS cache service, writes one DELETE system log entry, and returns true. The
 * dictionary and field variants also edit their shared static map while holding the monitor of
 * that cache's class. The monitor only excludes code that synchronizes on the same class.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.cache.DictCache;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.SensitiveProcess;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存管理
 **/
public class CacheManagerDWR {

    Logger log = LoggerFactory.getLogger(CacheManagerDWR.class);

    /**
     * DRS缓存服务
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    /**
     * 系统日志
     */
    private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);


    /**
     * 获取缓存的字典源id
     *
     * @return
     */
    public String[] getdictCacheDsId() {
        // Returns null, not an empty array, when nothing is cached. Ids come out in HashMap key
        // order, which is unspecified.
        HashMap<String, HashMap<String, String>> dictdMap = DictCache.getDictItemValues();
        if (dictdMap.isEmpty()) {
            return null;
        }
        String[] dictDsId = new String[dictdMap.size()];
        dictdMap.keySet().toArray(dictDsId);
        return dictDsId;
    }


    /**
     * 清理字典缓存
     *
     * @param dictDsId 为空: 清理全部缓存; 其他：清理指定dsId缓存
     * @return
     */
    public boolean clearDictCache(String dictDsId) {
        HashMap<String, HashMap<String, String>> dictdMap = DictCache.getDictItemValues();

        // The sensitive data cache and the DRS cache are cleared on every call, whatever id is
        // given, and before the lock is taken.
        SensitiveProcess.getInstance().clear();
        DRS_CACHE_SERVICE.clearDrsCache();
        synchronized (DictCache.class) {
        if (!dictdMap.isEmpty()) {
            // An empty id clears every dictionary source. An id that is not cached changes
            // nothing, yet the call still logs and returns true.
            if (HelpFunction.isEmpty(dictDsId)) {
                dictdMap.clear();
                log.debug("清理全部字典缓存");
            } else {
                if (dictdMap.containsKey(dictDsId)) {
                    dictdMap.remove(dictDsId);
                    log.debug("清理" + dictDsId + "字典源缓存");
                }
            }
        }
        }

        sysLogService.createSysLog(LogType.DELETE, LogModule.CACHE_MANAGE, "清空字典缓存", "1", "");

        return true;
    }

    /**
     * 清空数据源缓存
     *
     * @param dsId
     * @return
     */
    public boolean clearDsCache(String dsId) {

        // The dsId argument is not used: the whole DRS cache is cleared every time.
        DRS_CACHE_SERVICE.clearDrsCache();

        sysLogService.createSysLog(LogType.DELETE, LogModule.CACHE_MANAGE, "清空数据源缓存", "1", "");

        return true;
    }

    /**
     * 清理外部字段缓存
     *
     * @param lt 本地表id
     * @param ot 外部表id
     * @return
     */
    public boolean clearOtcCache(String lt, String ot) {

        DRS_CACHE_SERVICE.clearDrsCache();

        // Keys are lower-cased outside table ids, so lookups below lower-case ids before removing
        // them.
        HashMap<String, HashMap<String, OutsideTableColumn>> otchMap = FieldsMapCache.getOutFields();
        synchronized (FieldsMapCache.class) {
        if (!otchMap.isEmpty()) {
            // The branch depends on which ids are set: neither clears everything, a local id alone
            // clears every outside table linked to it, and an outside id removes that one entry,
            // ignoring the local id.
            if (HelpFunction.isEmpty(lt) && HelpFunction.isEmpty(ot)) {
                otchMap.clear();
                log.debug("清理全部外部字段缓存");
            } else if (!HelpFunction.isEmpty(lt) && HelpFunction.isEmpty(ot)) {
                // The linked tables come from the database, so this branch queries the DAO while
                // holding the lock.
                FieldMappingDao fmd = DaoService.getFieldMappingDao();
                //清理关联外表缓存
                List<OutsideTable> otList = fmd.getAvailableOutDS(lt);
                //遍历
                for (OutsideTable otn : otList) {
                    String otnId = otn.getId().toLowerCase();
                    if (otchMap.containsKey(otnId))
                        otchMap.remove(otnId);
                    log.debug("清理" + otnId + "外部字段缓存");
                }
            } else {
                String ctId = ot.toLowerCase();

                if (otchMap.containsKey(ctId))
                    otchMap.remove(ctId);

                log.debug("清理" + ot + "外部字段缓存");
            }
        }
        }

        sysLogService.createSysLog(LogType.DELETE, LogModule.CACHE_MANAGE, "清空外部字段缓存", "1", "");

        return true;
    }
}
