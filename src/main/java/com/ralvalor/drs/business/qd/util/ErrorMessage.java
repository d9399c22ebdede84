/*
 * Looks up a short display message for an error text by exact match against the first column of a
 * fixed two-column table, returning the second column of the first matching row or a default
 * message when no row matches.
 */
package com.ralvalor.drs.business.qd.util;

public class ErrorMessage {
    private String[][] errorcode = {
            { "不是由移动警务录入", "不可操作或不存在" },
            { "该条记录不存在", "不可操作或不存在" },
            { "需要插入的信息不能为空", "录入不可为空" },
            { "必填项", "必填项不全！" },
            { "需要更新的信息不能为空", "更新不可为空" },
            { "的主键", "不可更新字段" },
            { "该条记录不存在", "记录不存在" },
            { "INSERT", "插入字段值有误" },
            { "UPDATE", "更新字段值有误" },
            { "select", "查询字段不存在" } };

    public String GetError(String code) {
        for (int i = 0; i < this.errorcode.length; i++) {
            // compareTo returns zero only for an exact, case-sensitive match, so "insert" does not
            // match the "INSERT" row; code must not be null.
            if (this.errorcode[i][0].compareTo(code) == 0) {
                return this.errorcode[i][1];
            }
        }
        return "未定义的错误";
    }

    /**
     * @return the errorcode
     */
    public String[][] getErrorcode() {
        return errorcode;
    }

}
