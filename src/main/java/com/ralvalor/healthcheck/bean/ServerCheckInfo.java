/*
 * Holds one health report: the system name, an overall flag and message, the total time, and
 * per-check details in CheckDataBean. It is plain data with no logic. Nothing here derives the
 * flag or the duration from the details, so whoever builds the report sets them. The detail bean
 * shares checkTitle, checkType and address with CheckResult, but holds its status as an int where
 * CheckResult uses string flags.
 */
package com.ralvalor.healthcheck.bean;

import java.util.List;

/**
 * 服务健康检测报告：system 系统名，flag "1" 检测完成、"2" 检测出错，message 说明，
 * duration 总耗时(毫秒)，data 各项检测明细。
 */
public class ServerCheckInfo {

    private String system;

    private String flag;

    private String message;

    private long duration;

    /**
     * Stored and returned by reference; null is accepted and is not replaced with an empty list.
     */
    private List<CheckDataBean> data;

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<CheckDataBean> getData() {
        return data;
    }

    public void setData(List<CheckDataBean> data) {
        this.data = data;
    }

    /**
     * 单项检测明细：checkStatus 1 正常、2 异常；异常时 errorMsg 为原因，tips 为排查建议。
     */
    public static class CheckDataBean {

        private String checkTitle;

        private String checkType;

        private String address;

        /**
         * CheckResult has no matching field, so this must be filled in separately when a detail is
         * built from a result.
         */
        private String configName;

        /**
         * Time for this one check in milliseconds, separate from the report's total duration.
         */
        private long duration;

        /**
         * An int 1 or 2 here, unlike the string flags "1" and "2" elsewhere; a bean never set
         * holds 0, which is neither.
         */
        private int checkStatus;

        private String errorMsg;

        /**
         * Stored by reference; null and an empty list are both accepted.
         */
        private List<String> tips;

        public String getCheckTitle() {
            return checkTitle;
        }

        public void setCheckTitle(String checkTitle) {
            this.checkTitle = checkTitle;
        }

        public String getCheckType() {
            return checkType;
        }

        public void setCheckType(String checkType) {
            this.checkType = checkType;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getConfigName() {
            return configName;
        }

        public void setConfigName(String configName) {
            this.configName = configName;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }
    }
}
