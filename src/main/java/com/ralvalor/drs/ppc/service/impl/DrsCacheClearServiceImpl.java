/*
 * Empties Spring-managed caches. Each method body only logs, and its CacheEvict annotation removes
 * every entry of the named cache after the method returns. Eviction therefore happens only when
 * the call goes through the Spring proxy, not on a call from inside this class.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.ralvalor.drs.ppc.service.DrsCacheClearService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

@Service
public class DrsCacheClearServiceImpl implements DrsCacheClearService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrsCacheClearServiceImpl.class);

    /**
     * Clears all entries of the cache named default.
     */
    @Override
    @CacheEvict(value = "default", allEntries = true)
    public void clearLocalCache() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("clear local drsCache");
        }
    }

    /**
     * Clears all entries of the cache named sodCache.
     */
    @Override
    @CacheEvict(value = "sodCache", allEntries = true)
    public void clearLocalSodCache() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("clear local sodCache");
        }
    }
}
