/*
 * Buffers SodAppLog entries in one static in-memory queue shared by the whole process, sized at
 * class load from the appLog.memory.size setting. Producers call add or addAll, and a consumer
 * calls getArray to take everything queued so far.
 */
package com.ralvalor.drs.ppc.cache;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.ppc.entity.SodAppLog;
import com.ralvalor.drs.ppc.logs.AppLogBlockingQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLogCache {
    private static Logger LOGGER = LoggerFactory.getLogger(AppLogCache.class);

    static final int APPLOG_MEMORY_SIZE = SystemConfig.getInstance().getInt("appLog.memory.size");//内存缓存大小

    private static final BlockingQueue<SodAppLog> LOG_CACHE = new AppLogBlockingQueue<SodAppLog>(APPLOG_MEMORY_SIZE);

    public static void add(SodAppLog log) {
        LOG_CACHE.add(log);
    }

    public static void addAll(List<SodAppLog> logs){
        LOG_CACHE.addAll(logs);
    }

    public static void clear() {
        LOG_CACHE.clear();
    }

    public static List<SodAppLog> getArray(){
        List<SodAppLog> resultList = new ArrayList<SodAppLog>();
        // drainTo removes every element present at that moment, so each entry is handed out once
        // and the queue is emptied.
        LOG_CACHE.drainTo(resultList);
        return resultList;
    }
}
