/*
 * Holds the outcome of one connectivity check and what was checked. A check takes a start time and
 * fills in the title, type and address. It ends with finish, which sets flag, state, message and
 * elapsed milliseconds in one step so they agree. Setting flag and state through their own setters
 * leaves that agreement to the caller.
 */
package com.ralvalor.healthcheck.bean;

/**
 * 一次连通性检测的结果。
 * <p>
 * flag "1" 成功、"2" 失败；state 为失败原因的分类；duration 为检测耗时(毫秒)。
 * checkTitle、checkType、address 描述被检测的服务，与
 * {@link ServerCheckInfo.CheckDataBean} 中同名属性对应，可直接复制。
 * </p>
 */
public class CheckResult {

    public static final String FLAG_SUCCESS = "1";
    public static final String FLAG_FAIL = "2";

    /**
     * 检测结果分类
     */
    public enum State {
        /** 检测通过 */
        SUCCESS,
        /** 数据库连接地址格式错误 */
        DBURL_ERROR,
        /** IP(主机)错误或无法解析 */
        IP_ERROR,
        /** 端口错误 */
        PORT_ERROR,
        /** 端口不通(网络或服务未启动) */
        TELNET_FAIL,
        /** 端口可达但建立连接失败(认证失败、连接数已满等) */
        CONNECT_FAIL
    }

    private String flag;

    private String msg;

    private State state;

    private long duration;

    private String checkTitle;

    private String checkType;

    private String address;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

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

    /** Ends the check in a state (flag success only for SUCCESS) with its message and the milliseconds since start. */
    public CheckResult finish(State state, String msg, long start) {
        // Any state other than SUCCESS, for example PORT_ERROR or CONNECT_FAIL, gives flag "2".
        this.flag = state == State.SUCCESS ? FLAG_SUCCESS : FLAG_FAIL;
        this.state = state;
        this.msg = msg;
        // start must be a System.currentTimeMillis reading taken before the check. For example, a
        // start taken 350 ms earlier gives a duration of 350.
        this.duration = System.currentTimeMillis() - start;
        // Returns this, so a check can end with return result.finish(...).
        return this;
    }
}
