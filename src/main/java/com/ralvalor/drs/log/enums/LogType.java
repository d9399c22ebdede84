/*
 * Enumerates operation types recorded in logs as pairs of code and display name. getNameByCode
 * resolves a stored code to its name by exact string match.
 */
package com.ralvalor.drs.log.enums;

/**
 * :操作类型枚举类
 *
 **/
public enum LogType {
    LOGIN("0", "登录"),
    LOGOUT("1", "登出"),
    QUERY("2", "查询"),
    ADD("3", "新增"),
    DELETE("4", "删除"),
    MODIFY("5", "修改"),
    BUSINESS("6", "业务操作"),
    /**
     * DEFAULT uses "-1", which lies outside the 0 to 6 range of the other codes.
     */
    DEFAULT("-1", "默认类型")
    ;

    private String typeCode;

    private String typeName;

    LogType(String typeCode, String typeName) {
        this.typeCode = typeCode;
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * 根据日志操作类型code获取名称
     */
    public static String getNameByCode(String code) {
        LogType types[] = LogType.values();
        for (LogType type : types) {
            if (type.getTypeCode().equals(code)) {
                return type.getTypeName();
            }
        }
        // Unknown codes, including null, return an empty string.
        return "";
    }
}
