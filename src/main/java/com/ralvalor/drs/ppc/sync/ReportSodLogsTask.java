/*
 * Runs a cron-scheduled job, timed by the sodLog.schedule property, that reports application logs
 * to SOD only when the configured appLogSaveMode matches the database save mode. Each run must
 * first get true from scheduledLock.lock under a fixed key; it then calls reportLogs and releases
 * that key afterwards.
 */
package com.ralvalor.drs.ppc.sync;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.lock.ScheduledLock;
import com.ralvalor.drs.ppc.logs.DrsSodAppLogService;
import com.ralvalor.drs.util.Const;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 向SOD上报日志定时任务
 */
@Component
@Lazy(false)
public class ReportSodLogsTask {
    private static Logger logger = LoggerFactory.getLogger(ReportSodLogsTask.class);

    private static final String REPORT_SOD_LOG_TASK_REDIS_KEY = "REPORT_SOD_LOG_TASK";

    @Autowired
    private DrsSodAppLogService appLogService;

    @Autowired
    private ScheduledLock scheduledLock;

    @Scheduled(cron="${sodLog.schedule}")
    public void sync() {
        // 当前环境是数据库模式, 则上报日志
        int saveMode = SystemConfig.getInstance().getInt("appLogSaveMode", 0);
        if (Const.PpcConst.APP_LOG_SAVE_MODE_DATA_BASE.equals(saveMode)) {
            Long expireMillis = scheduledLock.getExpireMillis(5);
            // The lock is requested with an expiry taken from getExpireMillis; when lock returns
            // false, the run ends here without reporting and without any log message.
            boolean isUnlock = scheduledLock.lock(REPORT_SOD_LOG_TASK_REDIS_KEY, expireMillis);
            if (isUnlock) {
                if (logger.isDebugEnabled()) logger.debug("Sbma 定时上报日志开始...");
                try {
                    // Any Exception thrown by reportLogs is caught and logged, so control still
                    // reaches the unlock below after a failed report.
                    appLogService.reportLogs();
                } catch (Exception e) {
                    logger.error("Sbma 定时上报日志异常", e);
                }
                if (logger.isDebugEnabled()) logger.debug("Sbma 定时上报日志结束...");
                scheduledLock.unlock(REPORT_SOD_LOG_TASK_REDIS_KEY);
            }
        } else {
            // When the save mode is not the database mode, no lock is taken and nothing is
            // reported.
            if (logger.isDebugEnabled()) logger.debug("应用访问日志记录模式不是数据库模式,因此不向SOD上报日志");
        }
     }
}
