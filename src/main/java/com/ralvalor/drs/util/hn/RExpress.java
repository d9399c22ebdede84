/*
 * Chains ROperate conditions into a linked list through next_rexp, each with a relation.
 */
package com.ralvalor.drs.util.hn;

public class RExpress {
	/** 关联符 **/
	public String relation;
	/** 条件 **/
	public ROperate operate;
	/** 下一条件表达式 **/
	public RExpress next_rexp;
}
