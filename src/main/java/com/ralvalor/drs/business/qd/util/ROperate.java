/*
 * Holds one operation of a parsed condition (operator, field type, field name and value) and moves
 * grouping parentheses off its ends. setVar moves leading "(" into lef_ and setValue moves a
 * trailing ")" into right_, so the bare field and value are kept apart from the bracket nesting.
 * lef_ and right_ are never reset, so repeated setter calls keep appending to them.
 */
package com.ralvalor.drs.business.qd.util;

public class ROperate {
    /**
     * ls_oper 操作表达式的操作符
     */
    public String operater = "";

    /**
     * ls_lb 字段类型
     */
    public String lb = "";

    /**
     * ls_var 字段名
     */
    public String var = "";

    /**
     * ls_value 字段值
     */
    public String value = "";

    public String lef_ = ""; // 前缀
    public String right_ = ""; // 后缀

    public String getNetValue() {
        // Strips one pair of single quotes only when the trimmed value is longer than one
        // character and both ends are quotes, e.g. 'abc' gives abc, while a lone ' is returned
        // unchanged.
        if ((this.value.trim().length() > 1) && (this.value.trim().substring(0, 1).compareTo("'") == 0)
                && (this.value.trim().substring(this.value.trim().length() - 1, this.value.trim().length())
                        .compareTo("'") == 0)) {
            return this.value.trim().substring(1, this.value.trim().length() - 1);
        }
        return this.value.trim();
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value.trim();

        // The loop runs only while the first ")" is also the last character, so "5)" becomes 5 and
        // adds ")" to right_, but "5))" is left unchanged because its first ")" is at index 1.
        while (this.value.length() > 0 && this.value.indexOf(")") == this.value.length() - 1) {
            this.right_ = (this.right_ + ")");
            this.value = this.value.substring(0, this.value.length() - 1);
        }
    }

    public String getValue() {
        // For an in operator whose value has no "(", the value is wrapped, e.g. a,b becomes (a,b);
        // the stored field itself is rewritten, so later reads see the parentheses.
        if ((this.operater.compareToIgnoreCase("in") == 0) && (this.value.indexOf("(") == -1)) {
            this.value = ("(" + this.value + ")");
        }
        return this.value;
    }

    /**
     * @param var
     *            the var to set
     */
    public void setVar(String var) {
        this.var = var.trim();

        // Every leading "(" is moved, e.g. "((age" leaves var as age and appends "((" to lef_.
        while (this.var.indexOf("(") == 0) {
            this.lef_ = (this.lef_ + "(");
            this.var = this.var.substring(1);
        }
    }

    public String getVar() {
        return this.var;
    }
}
