/*
 * Provides a Redis-backed mutex per task key so that one node at a time runs a scheduled job. lock
 * stores this instance's owner string under the prefixed key with SET NX and an expiry, then reads
 * the key back to decide whether it holds the lock. unlock runs a Lua script that deletes the key
 * only while it still holds that owner string. Callers pair lock and unlock on the same key, and a
 * lock that is never released lapses at its expiry. Redis errors in either method are logged and
 * not thrown.
 */
package com.ralvalor.drs.lock;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisStringCommands.SetOption;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

/**
 * 定时任务的集群锁(redis)：同一时刻只有取得锁的节点执行任务。
 * <p>
 * 锁是 redis 键 SCHEDULED_LOCK:&lt;任务键&gt;，值为本节点标识，带过期时间，
 * 节点异常退出时锁也会到期释放；只有持有者能释放锁。
 * </p>
 */
@Component
public class ScheduledLock {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledLock.class);

    /**
     * Prepended to every task key in both lock and unlock, so key syncDict becomes
     * SCHEDULED_LOCK:syncDict.
     */
    private static final String PREFIX = "SCHEDULED_LOCK:";

    /** 值与本节点标识相同时才删除 */
    private static final String UNLOCK_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then\n"
            + "    return redis.call('del', KEYS[1])\n" + "else\n" + "    return 0\n" + "end";

    /** 本节点(进程)标识 */
    private final String owner = ManagementFactory.getRuntimeMXBean().getName() + ":" + UUID.randomUUID();

    /**
     * unlock passes key and owner through this template's serializers while lock encodes them with
     * raw; both must yield the same bytes for the script comparison to match.
     */
    @Autowired
    @Qualifier("redisTemplate_string_string")
    private RedisTemplate<String, String> redisTemplate;

    /**
     * @param minutes 锁的有效时长(分钟)
     * @return 有效时长，单位毫秒
     */
    public Long getExpireMillis(int minutes) {
        // For example, 5 minutes gives 300000.
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * 尝试加锁(SET NX PX)。
     *
     * @param key          任务键
     * @param expireMillis 锁的有效时长(毫秒)
     * @return true 取得锁；false 锁被其他节点持有或 redis 异常
     */
    public boolean lock(String key, final Long expireMillis) {
        final byte[] rawKey = raw(PREFIX + key);
        final byte[] rawValue = raw(owner);
        try {
            Boolean locked = redisTemplate.execute(new RedisCallback<Boolean>() {
                @Override
                public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                    // SET_IF_ABSENT leaves an existing key and its expiry untouched.
                    connection.set(rawKey, rawValue, Expiration.milliseconds(expireMillis),
                            SetOption.SET_IF_ABSENT);
                    // set 在事务/管道之外不返回结果，用读回的值判断是否由本节点持有
                    byte[] current = connection.get(rawKey);
                    // If this same instance already holds the key, the NX set does nothing but the
                    // read-back still matches, so lock returns true again without extending the
                    // expiry.
                    return current != null && owner.equals(new String(current, StandardCharsets.UTF_8));
                }
            });
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("任务锁 {} 加锁结果 {}", key, locked);
            }
            // A null result from execute counts as not locked.
            return Boolean.TRUE.equals(locked);
        } catch (Exception e) {
            LOGGER.error("任务锁 {} 加锁异常", key, e);
            // Any failure reports false, so the caller behaves as if another node held the lock.
            return false;
        }
    }

    /**
     * 释放本节点持有的锁；锁已到期或被其他节点持有时不做任何事。
     */
    public void unlock(String key) {
        try {
            DefaultRedisScript<Long> script = new DefaultRedisScript<Long>(UNLOCK_SCRIPT, Long.class);
            // Redis runs the script as one unit, so no other node can take the key between the
            // compare and the delete; a return of 0 (not held by this owner) is ignored.
            redisTemplate.execute(script, Collections.singletonList(PREFIX + key), owner);
        } catch (Exception e) {
            // Errors are only logged; the key then stays until it expires.
            LOGGER.error("任务锁 {} 解锁异常", key, e);
        }
    }

    private static byte[] raw(String s) {
        // StringRedisSerializer encodes as UTF-8, matching the decoding in lock's read-back.
        return new StringRedisSerializer().serialize(s);
    }
}
