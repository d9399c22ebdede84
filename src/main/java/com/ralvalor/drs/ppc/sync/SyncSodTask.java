/*
 * Runs a cron-scheduled job, timed by sodSync.schedule, that syncs three SOD catalogues through
 * SyncSodService in a fixed order: applications, then application resource permissions, then
 * resources. A run does anything only when the sodJobs.switch property equals "1" and
 * scheduledLock.lock returns true for the SOD_SYNC_TASK key; that key is released after all three
 * steps.
 */
package com.ralvalor.drs.ppc.sync;

import com.ralvalor.drs.lock.ScheduledLock;
import com.ralvalor.drs.ppc.service.SyncSodService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 *
 * 同步SOD目录定时任务
 */
@Component
@Lazy(false)
public class SyncSodTask {
    private static Logger logger = LoggerFactory.getLogger(SyncSodTask.class);

    private static final String SOD_SYNC_TASK_REDIS_KEY = "SOD_SYNC_TASK";

    @Autowired
    private SyncSodService syncSodService;

    @Autowired
    private ScheduledLock scheduledLock;

    /** 任务开关 */
    @Value("${sodJobs.switch}")
    private String SOD_JOB_SWITCH;

    @Scheduled(cron = "${sodSync.schedule}")
    public void sync() {
        // Any switch value other than the exact string "1" disables the job, and calling equals on
        // the literal also handles a null value.
        if ("1".equals(SOD_JOB_SWITCH)) {
            Long expireMillis = scheduledLock.getExpireMillis(5);
            // When lock returns false, every sync step is skipped and nothing is logged.
            boolean isUnlock = scheduledLock.lock(SOD_SYNC_TASK_REDIS_KEY, expireMillis);
            if (isUnlock) {
                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod应用目录任务开始...");
                // Each step has its own try/catch, so if the application sync fails, the error is
                // logged and the permission and resource steps still run.
                try {
                    syncSodService.syncSodApp();
                } catch (Exception e) {
                    logger.error("sbma 定时同步sod应用目录任务异常", e);
                }
                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod应用目录任务结束...");

                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod应用资源权限任务开始...");
                try {
                    syncSodService.syncSodAppRes();
                } catch (Exception e) {
                    logger.error("sbma 定时同步sod应用资源权限任务异常", e);
                }
                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod应用资源权限任务结束...");

                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod资源目录任务开始...");
                try {
                    syncSodService.syncSodRes();
                } catch (Exception e) {
                    logger.error("sbma 定时同步sod资源目录任务异常", e);
                }
                if (logger.isDebugEnabled()) logger.debug("sbma 定时同步sod资源目录任务结束...");
                // This line is reached whether or not any step threw an Exception, because each
                // step catches its own errors above.
                scheduledLock.unlock(SOD_SYNC_TASK_REDIS_KEY);
            }
        }

    }

}
