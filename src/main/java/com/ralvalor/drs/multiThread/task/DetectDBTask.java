/*
 * Callable that returns the Oracle database health check result by delegating to
 * HealthDetectService. The service bean is fetched when each task is constructed, so the bean
 * context must already be available.
 */
package com.ralvalor.drs.multiThread.task;

import com.ralvalor.drs.service.HealthDetectService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行检测oracle数据连接的任务
 */
public class DetectDBTask implements Callable<Boolean>{

    private static final Logger log = LoggerFactory.getLogger(DetectDBTask.class);
    private HealthDetectService healthDetectService = BeanUtils.getBean(HealthDetectService.class);

    @Override
    public Boolean call() throws Exception {
        log.debug("...");
        return healthDetectService.detectOracleDB();
    }
}
