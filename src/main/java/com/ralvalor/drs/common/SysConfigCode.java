package com.ralvalor.drs.common;

/**
 * 所要用到的所有系统配置的 code
 */
public class SysConfigCode {
    /**
     * These strings are matched exactly as config keys. Changing one changes which entry is found.
     */
    public static final String ROOT = "ROOT"; // 根节点 code
    public static final String SOD = "SOD";

    public static final String SOD_LOG_REPORT_TIME = "SOD_LOG_REPORT_TIME"; // 日志上传 时间

}
