/*
 * Runs one background thread that repeatedly takes pending application logs from AppLogCache and
 * saves them through DrsSodAppLogService. The thread is started only when the appLogSaveMode
 * setting equals the database-mode constant. startUp submits the loop once per instance, and
 * shutdown interrupts it via shutdownNow. Empty polls sleep 15 seconds and failed saves sleep one
 * minute; an interrupt during either wait ends the loop.
 */
package com.ralvalor.drs.log.manager;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.ppc.cache.AppLogCache;
import com.ralvalor.drs.ppc.entity.SodAppLog;
import com.ralvalor.drs.ppc.logs.DrsSodAppLogService;
import com.ralvalor.drs.util.Const;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * :应用日志管理类
 *
 **/
@Component
public class AppLogManager {

    private static final Logger logger = LoggerFactory.getLogger(AppLogManager.class);

    /**
     * This flag keeps repeated startUp calls from queueing a second loop. volatile makes a write
     * from one thread visible to the others.
     */
    private volatile boolean isStart = false;

    /**
     * 日志入库线程
     */
    private ExecutorService threadPoolTaskExecutor = Executors.newSingleThreadExecutor();

    @Autowired
    private DrsSodAppLogService logService;

    /**
     * 启动应用日志记录线程
     *
     */
    public void startUp() {
        // 应用已经设置不入库,不启动日志线程
        if (Const.PpcConst.APP_LOG_SAVE_MODE_DATA_BASE.intValue()
                != SystemConfig.getInstance().getInt("appLogSaveMode", 0)) {
            if (logger.isDebugEnabled()) {
                logger.debug("记录模式不是数据库模式,提前结束");
            }
            return;
        }
        if (!isStart) {
            // The flag is set before submitting and never reset, so a startUp after shutdown
            // submits nothing.
            isStart = true;
            threadPoolTaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Renaming the pool thread makes log output and thread dumps show
                    // "appLogHandle-thread".
                    Thread.currentThread().setName("appLogHandle-thread");
                    if (logger.isDebugEnabled()) {
                        logger.debug("---------->启动应用日志入库处理线程");
                    }
                    // This loop runs until the thread is interrupted, which shutdown() does.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // AppLogCache decides how many entries each pass receives; the loop
                            // saves whatever list it returns.
                            List<SodAppLog> logs = AppLogCache.getArray();
                            if (logs.size() > 0) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("---------->本次有{}条应用日志入库", logs.size());
                                }
                                logService.saveQueryLog(logs);
                            } else {
                                // 没取到日志,暂停执行15秒
                                TimeUnit.SECONDS.sleep(15L);
                            }
                        } catch (InterruptedException e) {
                            // Restoring the interrupt flag makes the while condition false, so the
                            // loop exits after its sleep is interrupted.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // The failure is logged with its stack trace, and the loop resumes
                            // after a one-minute pause rather than ending.
                            logger.error("保存应用日志失败", e);
                            try {
                                TimeUnit.MINUTES.sleep(1L);
                            } catch (InterruptedException e1) {
                                // An interrupt during the pause is logged and ends the loop.
                                logger.error(e1.getMessage());
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 关闭日志入库线程池
     *
     */
    public void shutdown() {
        if (logger.isDebugEnabled()) {
            logger.debug("关闭应用日志入库线程......");
        }
        // shutdownNow interrupts the worker, which exits at its next check or interrupted sleep. A
        // save already in progress is not waited for.
        threadPoolTaskExecutor.shutdownNow();
    }
}
