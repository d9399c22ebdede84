package com.ralvalor.drs.business.qd.util;

/**
 * One node of a singly linked chain of conditions, joined through next_rexp.
 */
public class RExpress {
    /**
     * 节点由两个表达式或一个表达式构成，当构成两个元素的表达式时，ls_relation则表示
     * 它们之间的关系
     */
    public String relation; // 关系
    /**
     * lr_opera操作表达式存储
     */
    public ROperate operate; // 操作表达式表达式存储
    /**
     * 指向下一个表达式
     */
    public RExpress next_rexp;
}
