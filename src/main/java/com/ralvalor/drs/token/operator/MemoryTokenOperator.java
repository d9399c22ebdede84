/*
 * Keeps tokens in an in-process Guava cache holding at most 30000 entries, as an alternative to
 * the Redis store with the same key scheme. The expiry policy is fixed at construction from
 * TokenConfig: with autoDelay each access restarts the timer, otherwise the timer starts from the
 * write. The cache loader always returns null and is reached only by delay, where Guava rejects
 * the null load, so a missing key makes delay return false. All other methods read and write the
 * cache directly.
 */
package com.ralvalor.drs.token.operator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ralvalor.drs.token.config.TokenConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * MemoryTokenOperator
 */
@Component
public class MemoryTokenOperator extends AbstractTokenOperator {
    /**
     * token 存储容器
     */
    private LoadingCache<String, Object> CONTAINER;

    @Autowired
    public MemoryTokenOperator(TokenConfig config) {
        super(config);
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // When the cache is full, Guava evicts entries before they expire.
        builder.maximumSize(30000);
        if (config.isAutoDelay()) {
            builder.expireAfterAccess(config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        } else {
            builder.expireAfterWrite(config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        }

        CONTAINER = builder.build(
                new CacheLoader<String, Object>() {
                    @Override
                    public Object load(String key) throws Exception {
                        return null;
                    }
                });
    }

    @Override
    public String add(String prefix, String value) {
        String key = config.getKeyGenerator().key();
        String actualKey = actualKey(prefix, key);
        CONTAINER.put(actualKey, value);
        return key;
    }

    @Override
    public Object get(String prefix, String token) {
        String actualKey = actualKey(prefix, token);
        // getIfPresent counts as an access, so under expireAfterAccess a read also extends the
        // token.
        return CONTAINER.getIfPresent(actualKey);
    }

    @Override
    public List<Object> values(String prefix) {
        if (StringUtils.isEmpty(prefix)) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        Map<String, Object> data = CONTAINER.asMap();
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            // Matches on the raw prefix text, the same way the Redis wildcard does.
            if (key.startsWith(prefix)) {
                list.add(data.get(key));
            }
        }
        return list;
    }

    @Override
    public boolean delay(String prefix, String token) {
        try {
            // For an existing key this access restarts the expiry timer when expireAfterAccess is
            // in use; for a missing key the null from the loader makes Guava throw, which is
            // caught below.
            CONTAINER.get(actualKey(prefix, token));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean invalidate(String prefix, String token) {
        CONTAINER.invalidate(actualKey(prefix, token));
        // Returns true whether or not an entry was removed.
        return true;
    }

    private String actualKey(String prefix, String key) {
        if (!StringUtils.isEmpty(prefix)) {
            // Same rule as the Redis store, so tokens use one key format in both.
            key = prefix + ":" + key;
        }
        return key;
    }
}
