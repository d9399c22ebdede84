/*
 * Formats Spring StopWatch timings into one log-ready line: the total time followed by each
 * recorded task's time in milliseconds.
 */
package com.ralvalor.drs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * StopWatch工具类
 * 工作流程耗时情况记录类
 */
public class StopWatchUtil {

    private static final Logger logger = LoggerFactory.getLogger(StopWatchUtil.class);

    /**
     * Joins task times in recording order with commas and no trailing comma: tasks of 12, 5 and 30
     * ms give "12,5,30", and no tasks give "".
     */
    public static String getTimeStr(StopWatch watch) {
        StopWatch.TaskInfo[] taskInfos = watch.getTaskInfo();
        int count = 0;
        if (null != taskInfos && (count = taskInfos.length) > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for(int i = 0; i < count - 1; i++) {
                stringBuilder.append(taskInfos[i].getTimeMillis()).append(",");
            }
            stringBuilder.append(taskInfos[count - 1].getTimeMillis());
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * For method "save", trace "t1", a 47 ms total and those tasks, the result is
     * "save方法整体耗时情况:(t1)总耗时与各子流程耗时,47,12,5,30"; a null watch gives "".
     */
    public static String getMethodTimeStr(String methodName, String traceId, StopWatch watch) {

        if (null == watch) {
            return "";
        }

        return String.format("%s方法整体耗时情况:(%s)总耗时与各子流程耗时,%s,%s",
                methodName,
                traceId,
                watch.getTotalTimeMillis(),
                StopWatchUtil.getTimeStr(watch));
    }
}
