/*
 * Enumerates the modules a log entry can belong to. Each constant pairs a numeric-string code,
 * stored with the log, with a display name, and getNameByCode maps a stored code back to that
 * name.
 */
package com.ralvalor.drs.log.enums;

/**
 * :日志模块枚举类
 *
 **/
public enum  LogModule {

    LOGIN("0", "登录登出"),
    SYSTEM_CONFIG("1", "系统配置"),
    APP_MANAGER("2", "应用管理"),
    DATASOURCE_CONFIG("3", "外部数据源配置"),
    APP_LOCALTABLE_POWER("4", "应用本地表权限管理"),
    IMPORT_LOCALTABLE("5", "导入外部表或视图"),
    OUTSIDETABLE_MANAGE("6", "外部表字段管理"),
    LOCALTABLE_MANAGE("7", "本地表字段管理"),
    FIELD_MAPPING_MANAGER("8", "字段映射管理"),
    GYDM_MANAGE("9", "公用代码表管理"),
    CLASS_MANAGE("10", "处理类管理"),
    LOG4J_MANAGE("11", "log4j日志管理"),
    CACHE_MANAGE("12", "缓存管理"),
    LOGIN_MANAGE("13", "登录管理"),
    TEST_MANAGE("14", "查询录入测试"),
    SYS_LOG_MANAGE("15", "系统操作日志")
    ;

    private String moduleCode;

    private String moduleName;

    LogModule(String moduleCode, String moduleName) {
        this.moduleCode = moduleCode;
        this.moduleName = moduleName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * 根据模块code获取名称
     */
    public static String getNameByCode(String code) {
        LogModule types[] = LogModule.values();
        for (LogModule type : types) {
            // Matching is exact string equality, so "01" does not match "1". A null code matches
            // nothing, because equals is called on the constant's own code.
            if (type.getModuleCode().equals(code)) {
                return type.getModuleName();
            }
        }
        // An unknown or null code yields an empty string rather than null, so callers can display
        // the result directly.
        return "";
    }
}
