/*
 * Adapts a Guava Cache of string keys to the CacheManager interface, storing nothing of its own.
 * setCache must be called before any other method, since each one dereferences the cache field.
 */
package com.ralvalor.drs.cache;

import com.google.common.cache.Cache;

/**
 * 基于 Guava Cache 的本地(进程内)缓存管理器。
 * 过期策略、容量由创建 Cache 的一方决定(见 SpringConfig#localData)。
 */
public class LocalCacheManager implements CacheManager {

    private Cache<String, Object> cache;

    public void setCache(Cache<String, Object> cache) {
        this.cache = cache;
    }

    @Override
    public void put(String key, Object object) {
        // Guava 不接受 null 值，null 视为删除
        if (object == null) {
            cache.invalidate(key);
            return;
        }
        cache.put(key, object);
    }

    @Override
    public Object get(String key) {
        // getIfPresent returns null for a missing or expired key and never loads a value.
        return cache.getIfPresent(key);
    }

    @Override
    public void invalid(String key) {
        cache.invalidate(key);
    }

    /**
     * 延长有效期：重新写入当前值，按写入时间计算的过期时间从现在重新开始。
     */
    @Override
    public void delay(String key) {
        Object value = cache.getIfPresent(key);
        if (value != null) {
            cache.put(key, value);
        }
    }

    @Override
    public boolean isExists(String key) {
        // Because put never stores null, a present key always holds a value.
        return cache.getIfPresent(key) != null;
    }

    @Override
    public void clearAll() {
        cache.invalidateAll();
    }
}
