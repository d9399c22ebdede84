package com.ralvalor.powermanager.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "T_DRS_USER")
public class User implements Serializable {
    private static final long serialVersionUID = 1478371785808163754L;

    /** 用户ID */
    @Id
    @Column(name = "C_USER_ID")
    private String userID;

    @Column(name = "C_PASSWORD")
    private String passWord;

    @Column(name = "N_ERROR_TIMES")
    private Integer errorTimes;

    @Column(name = "N_LOCK_TIMESTAMP")
    private Long lockTimestamp;

    /** 最近一次修改密码的时间 */
    @Column(name = "N_LAST_CHANGE_PWD_TIMESTAMP")
    private Long lastChangePwdTimestamp;

    @Column(name = "C_OLD_PASSWORD")
    private String oldPassword;

    /**
     * @return the userID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @param userID
     *            the userID to set
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * @return the passWord
     */
    public String getPassWord() {
        return passWord;
    }

    /**
     * @param passWord
     *            the passWord to set
     */
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * @return the errorTimes
     */
    public Integer getErrorTimes() {
        return errorTimes;
    }

    /**
     * @param errorTimes
     *            the errorTimes to set
     */
    public void setErrorTimes(Integer errorTimes) {
        this.errorTimes = errorTimes;
    }

    /**
     * @return the lockTimestamp
     */
    public Long getLockTimestamp() {
        return lockTimestamp;
    }

    /**
     * @param lockTimestamp
     *            the lockTimestamp to set
     */
    public void setLockTimestamp(Long lockTimestamp) {
        this.lockTimestamp = lockTimestamp;
    }

    /**
     * @return the lastChangePwdTimestamp
     */
    public Long getLastChangePwdTimestamp() {
        return lastChangePwdTimestamp;
    }

    /**
     * @param lastChangePwdTimestamp
     *            the lastChangePwdTimestamp to set
     */
    public void setLastChangePwdTimestamp(Long lastChangePwdTimestamp) {
        this.lastChangePwdTimestamp = lastChangePwdTimestamp;
    }

    /**
     * @return the oldPassword
     */
    public String getOldPassword() {
        return oldPassword;
    }

    /**
     * @param oldPassword
     *            the oldPassword to set
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * <p>
     * Function: 登陆过程中可能出现的错误类型
     * </p>
     */
    public static enum LoginErrorType {
        SUCCESS(0, "登陆成功"), // 成功
        ACCOUNT_NULL(1, "账号为空"), // 账号为空
        PWD_NULL(2, "密码为空"), // 密码为空
        ACCOUNT_PWD_ERROR(3, "账号或密码错误"), // 账号或密码错误
        PWD_ERROR_LOCK(5, "密码错误，还可以再输入%s次"), // 密码错误，再次输入N次后账户被锁定
        ACCOUNT_LOCK(6, "由于密码输入错误次数过多，账号已被锁定，请%s分钟后重试！"), // 账号被锁定
        VERIFY_CODE_ERROR(7, "验证码不正确");

        private int code;

        private String msg;

        private LoginErrorType(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
