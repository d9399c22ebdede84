package com.ralvalor.drs.common;

/**
 * 操作结果状态码，供 {@link ServerResponse} 使用。
 * 码值与操作日志的结果码一致：1 成功，0 失败（SysLogService.createSysLog 的 resultCode）。
 */
public enum ResponseCode {
    // 成功
    SUCCESS("1", "成功"),
    // 失败
    ERROR("0", "失败");

    private final String code;
    private final String desc;

    ResponseCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
