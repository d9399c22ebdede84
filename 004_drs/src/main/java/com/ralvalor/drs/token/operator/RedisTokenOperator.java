/*
 * Stores token values in Redis under keys built from a caller prefix and a generated token key,
 * with expiry taken from TokenConfig. The add method creates the token and returns only the bare
 * key, so callers must pass the same prefix again to get, delay or invalidate it. The
 * redisTemplate field is filled by field injection after the constructor receives the config. When
 * autoDelay is on, every get pushes the expiry forward, giving a sliding lifetime.
 */
package com.ralvalor.drs.token.operator;

import com.ralvalor.drs.token.config.TokenConfig;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * RedisTokenOperator
 */
@Component
public class RedisTokenOperator extends AbstractTokenOperator {
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    public RedisTokenOperator(TokenConfig config) {
        super(config);
    }

    @Override
    public String add(String prefix, String value) {
        String key = config.getKeyGenerator().key();
        String actualKey = actualKey(prefix, key);
        // The value is written together with its expiry in one call, so a stored token always has
        // a lifetime.
        redisTemplate.opsForValue().set(actualKey, value, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        return key;
    }

    @Override
    public Object get(String prefix, String token) {
        String actualKey = actualKey(prefix, token);
        if (config.isAutoDelay()) {
            // Resetting the expiry before reading means an active token keeps living; on a key
            // that does not exist this has no effect and the read below returns null.
            redisTemplate.expire(actualKey, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        }
        return redisTemplate.opsForValue().get(actualKey);
    }

    @Override
    public List<Object> values(String prefix) {
        if (StringUtils.isEmpty(prefix)) {
            return null;
        }

        // The pattern is the raw prefix followed by a wildcard, so a prefix "drs:user:token"
        // matches every key starting with that text.
        Set<String> set = redisTemplate.keys(prefix + "*");
        List<Object> list = redisTemplate.opsForValue().multiGet(set);
        return list;
    }

    @Override
    public boolean delay(String prefix, String token) {
        String actualKey = actualKey(prefix, token);
        return redisTemplate.expire(actualKey, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
    }

    @Override
    public boolean invalidate(String prefix, String token) {
        String actualKey = actualKey(prefix, token);
        redisTemplate.delete(actualKey);
        // Returns true whether or not the key existed.
        return true;
    }

    private String actualKey(String prefix, String key) {
        if (!StringUtils.isEmpty(prefix)) {
            // Example: prefix "drs:user:token" and key "abc" give "drs:user:token:abc"; an empty
            // or null prefix leaves the key unchanged.
            key = prefix + ":" + key;
        }
        return key;
    }

    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
