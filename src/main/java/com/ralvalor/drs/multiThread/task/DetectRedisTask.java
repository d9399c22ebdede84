/*
 * Callable that returns the Redis health check result from HealthDetectService. Like the other
 * detection tasks, it fetches the service bean during construction, which needs the bean context
 * to be ready.
 */
package com.ralvalor.drs.multiThread.task;

import com.ralvalor.drs.service.HealthDetectService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测redis的任务
 */
public class DetectRedisTask implements Callable<Boolean>{
    private static final Logger log = LoggerFactory.getLogger(DetectRedisTask.class);
    private HealthDetectService healthDetectService = BeanUtils.getBean(HealthDetectService.class);

    @Override
    public Boolean call() throws Exception {
        log.debug("...");
        return healthDetectService.detectRedis();
    }
}
