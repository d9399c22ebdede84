/*
 * Maps a numeric save-mode code to an instance-name string: 1 gives "logbackAppLog" and 2 gives
 * "dbAppLog".
 */
package com.ralvalor.drs.ppc.enums;

/**
 * @Description:扩展生产日志保存方式
 * @Title: PpcLogEnum
 */
public enum PpcLogEnum {

    /** logback日志保存 */
    PPC_LOGBACK_LOG(1, "logbackAppLog"),

    /** 数据库保存 */
    PPC_DB_LOG(2, "dbAppLog");

    private int appLogSaveMode;

    private String instance;

    private PpcLogEnum(int appLogSaveMode, String instance){
        this.appLogSaveMode = appLogSaveMode;
        this.instance = instance;
    }

    public int getAppLogSaveMode() {
        return appLogSaveMode;
    }

    public String getInstance() {
        return instance;
    }

    /**
     * A linear scan that returns the first constant whose code matches. An unknown code, such as
     * 3, returns an empty string, not null.
     */
    public static String getInstance(int appLogSaveMode) {
        PpcLogEnum[] arrs = PpcLogEnum.values();
        for (PpcLogEnum one : arrs) {
            if(one.getAppLogSaveMode() == appLogSaveMode){
                return one.getInstance();
            }
        }
        return "";
    }
}
