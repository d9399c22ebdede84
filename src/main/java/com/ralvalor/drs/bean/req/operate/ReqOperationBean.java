/*
 * Describes one insert, update or delete on a local table. operationType picks the kind, dataObjId
 * names the table, condition selects rows for update and delete, and data holds the records for
 * insert and update.
 */
package com.ralvalor.drs.bean.req.operate;

import java.io.Serializable;
import java.util.List;

/**
 * operate 请求中的一个操作
 */
public class ReqOperationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 操作ID，同一请求内唯一
	 */
	private String operationId;

	/**
	 * 操作类型：1 新增，2 修改，3 删除
	 */
	private int operationType;

	/**
	 * 资源ID（本地表名）
	 */
	private String dataObjId;

	/**
	 * 数据来源ID
	 */
	private String sourceId;

	/**
	 * 修改、删除的条件
	 */
	private String condition;

	/**
	 * 新增、修改的记录
	 */
	private List<OperateData> data;

	/**
	 * OperateResDataBean.operationId echoes this value, which is how a result is matched back to
	 * its operation.
	 */
	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * A primitive int, so a missing type reads as 0, which matches none of the codes 1, 2 or 3.
	 */
	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public void setDataObjId(String dataObjId) {
		this.dataObjId = dataObjId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public List<OperateData> getData() {
		return data;
	}

	public void setData(List<OperateData> data) {
		this.data = data;
	}

}
