/*
 * Keeps tokens in Redis through RedisTemplate under keys built from a prefix, by default
 * RedisConst.RedisConstant.THIRD_APP_PREFIX. add stores the value under prefix:key plus a reverse
 * entry leading back to the key; both expire after the configured minutes. get, delay and
 * invalidate address prefix:token, and get renews the expiry when auto-delay is on. The overloads
 * that take their own prefix use it instead, or the bare token when it is empty. The deprecated
 * methods scan keys by pattern.
 */
package com.ralvalor.drs.token.operator;

import com.ralvalor.drs.constant.RedisConst;
import com.ralvalor.drs.token.config.TokenConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RedisTokenOperator extends AbstractTokenOperator {

    private Logger LOG = LoggerFactory.getLogger(getClass());

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    private String prefix = RedisConst.RedisConstant.THIRD_APP_PREFIX;

    @Autowired
    public RedisTokenOperator(TokenConfig config) {
        super(config);
    }

    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * With prefix "p" and key "k" this gives "p:k".
     */
    private String actualKey(String key) {
        return prefix + ":" + key;
    }

    /**
     * With prefix "p", value "v" and key "k" this gives "p:v:k". Putting the value first lets
     * value(String) find every key stored for "v" with the pattern "p:v*".
     */
    private String actualReverseKey(String key, String value) {
        return prefix + ":" + value + ":" + key;
    }

    @Override
    public String add(String value) {
        // The new key comes from the key generator held by the config.
        String key = config.getKeyGenerator().key();
        if (LOG.isDebugEnabled()) {
            LOG.debug("开始生成  KEY:{}", key);
        }
        String actualKey = actualKey(key);
        if (LOG.isDebugEnabled()) {
            LOG.debug("开始生成业务需要的Redis KEY:{}", actualKey);
        }
        String actualReverseKey = actualReverseKey(key, value);
        if (LOG.isDebugEnabled()) {
            LOG.debug("开始生成业务需要的Redis Reverse KEY:{}", actualReverseKey);
        }
        // Both entries get the same expiry. A later get or delay renews only the forward entry.
        redisTemplate.opsForValue().set(actualKey, value, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        //反向索引：由value找回key
        redisTemplate.opsForValue().set(actualReverseKey, key, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);

        return key;
    }

    @Override
    public String add(String key, String value) {
        String actualKey = actualKey(key);
        String actualReverseKey = actualReverseKey(key, value);
        redisTemplate.opsForValue().set(actualKey, value, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        //反向索引：由value找回key
        redisTemplate.opsForValue().set(actualKey(value), key, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        return key;
    }

    @Override
    public Object get(String token) {
        String actualKey = actualKey(token);
        // With auto-delay each read resets the expiry, so a token in use keeps living. A missing
        // key returns null.
        if (config.isAutoDelay()) {
            redisTemplate.expire(actualKey, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        }
        return redisTemplate.opsForValue().get(actualKey);
    }

    @Deprecated
    @Override
    public List<Object> value(String value) {
        // Matches the prefix:value:key reverse entries written by add(String) and returns their
        // stored keys. It also matches any other key that begins with the same text.
        Set<String> set = redisTemplate.keys(prefix + ":" + value + "*");
        List<Object> list = redisTemplate.opsForValue().multiGet(set);
        return list;
    }

    @Deprecated
    @Override
    public List<Object> values() {
        // The pattern has no colon, so it returns values of forward and reverse entries alike,
        // plus any key that merely starts with the prefix.
        Set<String> set = redisTemplate.keys(prefix + "*");
        List<Object> list = redisTemplate.opsForValue().multiGet(set);
        return list;
    }

    @Deprecated
    @Override
    public Map<String, Object> all() {
        // Keys and fetched values are paired by position. This works because the same set instance
        // is passed to multiGet and then iterated.
        Set<String> set = redisTemplate.keys(prefix + "*");
        List<Object> list = redisTemplate.opsForValue().multiGet(set);
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> iterator = set.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, list.get(i));
            i++;
        }

        return map;
    }

    @Override
    public boolean delay(String token) {
        String actualKey = actualKey(token);
        // Returns whatever RedisTemplate.expire reports, which is false for a key that does not
        // exist.
        return redisTemplate.expire(actualKey, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
    }

    @Override
    public boolean invalidate(String token) {
        String actualKey = actualKey(token);
        redisTemplate.delete(actualKey);
        // Returns true whether or not the key existed. Only the forward entry is deleted; any
        // reverse entry stays until it expires.
        return true;
    }

    @Override
    public void add(String key, long value) {
        // The number is stored under the key exactly as given, with no prefix and no expiry.
        redisTemplate.opsForValue().set(key, value);
    }

    @Override
    public Object get(String prefix, String token) {
        String actualKey = actualKey(prefix, token);
        if (config.isAutoDelay()) {
            redisTemplate.expire(actualKey, config.getExpiredTimeInMinutes(), TimeUnit.MINUTES);
        }
        return redisTemplate.opsForValue().get(actualKey);
    }

    @Override
    public List<Object> values(String prefix) {
        // An empty prefix returns null rather than scanning every key.
        if (StringUtils.isEmpty(prefix)) {
            return null;
        }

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
        return true;
    }

    /**
     * The prefix parameter hides the field. ("s","t") gives "s:t", and ("","t") or (null,"t")
     * gives "t".
     */
    private String actualKey(String prefix, String key) {
        if (!StringUtils.isEmpty(prefix)) {
            key = prefix + ":" + key;
        }
        return key;
    }
}
