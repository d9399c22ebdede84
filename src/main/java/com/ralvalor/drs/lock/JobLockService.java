/*
 * Coordinates scheduled job runs across nodes through Redis string keys under the JOB_LOCK:
 * prefix. addLock writes the current epoch minute into a key. isUnlock atomically advances that
 * stored value only when the given time is strictly greater, and reports whether it did. delete
 * lets the key lapse 30 seconds later instead of removing it at once. For any one time value, only
 * the first caller to advance the key gets true; later callers with the same time get false.
 */
package com.ralvalor.drs.lock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Service;

/**
 * :任务锁
 *
 **/
@Service
public class JobLockService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobLockService.class);

    @Autowired
    @Qualifier("redisTemplate_string_string")
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Every method prepends this to the bare job code, so all three address the same Redis key for
     * one job.
     */
    private static final String PREFIX = "JOB_LOCK:";

    /**
     * 该脚本判断当前时间是否大于上次执行时间,如果是,则更新为当前时间 参数1:使用key为KEYS[1]的value判断。如果当前key不存在表明第一次执行
     * 将redis中当前key对应的value更新为ARGV[1]的值(当前时间)
     */
    private static final String LUA_SCRIPT = "local time = redis.call('get', KEYS[1])\n"
            + "if not time or tonumber(time) < tonumber(ARGV[1]) then\n" + "    redis.call('set', KEYS[1], ARGV[1])\n"
            + "    return 1\n" + "else\n" + "    return 0\n" + "end";

    /**
     * 添加任务锁,值为当前时间戳（单位：分钟）
     */
    public void addLock(String key) {
        ValueOperations<String, String> operations = redisTemplate.opsForValue();
        // The stored value is whole minutes since the epoch, e.g. 1,700,000,000,000 ms becomes
        // 28333333. isUnlock compares its time argument numerically against this, so the
        // comparison only lines up when callers use the same unit.
        operations.set(PREFIX + key,
                String.valueOf(TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis())));
    }

    /**
     * 判断是否可以正常执行
     * 
     * @return true: 获取锁成功，可以执行<br>
     *         false: 如果值被其他节点更新了，则不需要在执行了
     */
    public synchronized boolean isUnlock(String key, long time) {
        try {
            key = PREFIX + key;
            List<String> keys = new ArrayList<String>();
            keys.add(key);
            // The script runs inside Redis as a single command, so another node's call cannot
            // interleave between its get, compare and set. The synchronized modifier only
            // serializes callers within this one instance.
            RedisScript<Long> redisScript = new DefaultRedisScript<Long>(LUA_SCRIPT, Long.class);
            Long result = redisTemplate.execute(redisScript, keys, String.valueOf(time));
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("key:{} - {} - {}", key, time, result);
            }
            // The script returns 1 when it stored the time and 0 otherwise. A null result, or any
            // exception such as a lost Redis connection, is reported as false, so the caller
            // treats the job as not runnable.
            return null != result && result > 0;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 延时删除锁
     * 
     * @param key
     *            定时任务代码
     */
    public void delete(String key) {
        try {
            // Setting a 30-second expiry instead of deleting keeps the last time visible for that
            // window. Another node calling isUnlock with the same or an older time during it still
            // gets false.
            redisTemplate.expire(PREFIX + key, 30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("删除锁异常key: {}", key, e);
            } else {
                LOGGER.error("删除锁异常key: {}", key);
            }

        }
    }

}
