/*
 * Implements Spring's `Cache` interface on top of Redis through the injected `RedisTemplate`,
 * using `key.toString()` as the Redis key. `put` writes values that expire after `liveTime` hours.
 * `get` wraps whatever Redis returns. `evict` deletes one key, while `clear` deletes every key
 * under the `DrsCacheServiceImpl.KEYS_PARRENT` prefix. The name and lifetime setters take effect
 * for later calls.
 */
package com.ralvalor.drs.cache;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.service.impl.DrsCacheServiceImpl;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RedisCache implements Cache {

	private static final Logger logger = LoggerFactory.getLogger(RedisCache.class);

	@Autowired
	private RedisTemplate<String, Object> redisTemplate;

	private String name = "default";
	
	/**
	 * Expiry for stored entries, in hours, because `put` passes `TimeUnit.HOURS`; 24 means one
	 * day.
	 */
	private long liveTime = 24;

	@Override
	public void clear() {
		if (logger.isDebugEnabled()) {
			logger.debug("-------緩存清空------");
		}
		// Only keys starting with the shared prefix are removed, so other data in the same Redis
		// database survives a clear.
		Set<String> keys = redisTemplate.keys(DrsCacheServiceImpl.KEYS_PARRENT+"*");
		redisTemplate.delete(keys);
	}

	@Override
	public void evict(Object key) {
		String keyf = key.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("-------緩存刪除:{}------", keyf);
		}
		redisTemplate.delete(keyf);
	}

	@Override
	public ValueWrapper get(Object key) {
		String keyf = key.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("------缓存获取-------:{}", keyf);
		}
		Object object = redisTemplate.opsForValue().get(keyf);
		// A missing key yields null rather than an empty wrapper, which Spring's cache contract
		// treats as a miss.
		SimpleValueWrapper wrapper = object != null ? new SimpleValueWrapper(object) : null;
		if (logger.isDebugEnabled()) {
			logger.debug("------获取到内容:{}-------", JSON.toJSONString(object));
		}
		return wrapper;
	}

	@Override
	public void put(Object key, Object value) {
		if (logger.isDebugEnabled()) {
			logger.debug("-------加入缓存------");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("key----:{}", String.valueOf(key));
			logger.debug("value----:{}", value);
		}
		// Spring's `StringUtils.isEmpty(Object)` is true for null and for "", so neither is
		// written and a later `get` for that key stays a miss.
		if (StringUtils.isEmpty(value)) {
			if (logger.isDebugEnabled()) {
				logger.debug("-------value为空不再添加缓存-------");
			}
		} else {
			String keyf = key.toString();
			redisTemplate.opsForValue().set(keyf, value, liveTime, TimeUnit.HOURS);
			if (logger.isDebugEnabled()) {
				logger.debug("-------加入缓存成功------");
			}
		}

	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Object getNativeCache() {
		// The template itself is exposed as the native cache.
		return this.redisTemplate;
	}

	public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLiveTime(long liveTime) {
		this.liveTime = liveTime;
	}
	
}
