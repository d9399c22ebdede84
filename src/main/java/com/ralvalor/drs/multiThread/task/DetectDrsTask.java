/*
 * Callable that checks one interface URL, fixed at construction, through HealthDetectService and
 * returns its Boolean result. The service bean is fetched when the task is created, so the bean
 * context must already exist at that point.
 */
package com.ralvalor.drs.multiThread.task;

import com.ralvalor.drs.service.HealthDetectService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测drs的接口任务
 */
public class DetectDrsTask implements Callable<Boolean>{

    private static final Logger log = LoggerFactory.getLogger(DetectDrsTask.class);
    private HealthDetectService healthDetectService = BeanUtils.getBean(HealthDetectService.class);
    private String url = "";

    public DetectDrsTask(String url){
        this.url = url;
    }

    @Override
    public Boolean call() throws Exception {
        log.debug("...");
        return healthDetectService.detectInterfaceUrl(url);
    }
}
