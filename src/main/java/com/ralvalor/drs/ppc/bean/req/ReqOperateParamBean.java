package com.ralvalor.drs.ppc.bean.req;

import com.ralvalor.drs.ppc.bean.ConditionBean;
import com.ralvalor.drs.ppc.bean.FieldValuesBean;

import java.util.List;

/**
 * The "parameter" node of a PPC operate call:
 * {transaction, operations[{operationId, operationType, dataObjId, condition, data[{fieldValues[]}]}]}.
 */
public class ReqOperateParamBean {

    /**
     * 1 runs all operations in one transaction, 0 runs them one by one. The controllers reject
     * any other value. An absent node reads as 0.
     */
    private int transaction;

    private List<OperationsBean> operations;

    public int getTransaction() {
        return transaction;
    }

    public void setTransaction(int transaction) {
        this.transaction = transaction;
    }

    public List<OperationsBean> getOperations() {
        return operations;
    }

    public void setOperations(List<OperationsBean> operations) {
        this.operations = operations;
    }

    /**
     * One operation on one resource.
     */
    public static class OperationsBean {

        /**
         * Caller's id for the operation; the response reports each result under it.
         */
        private String operationId;

        /**
         * Operation type code as defined by the DRS JSON-RPC operate interface; type 1 must carry
         * data rows (PpcAppController).
         */
        private int operationType;

        private String dataObjId;

        /**
         * Which rows an update or delete touches.
         */
        private ConditionBean condition;

        private List<DataBean> data;

        public String getOperationId() {
            return operationId;
        }

        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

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

        public ConditionBean getCondition() {
            return condition;
        }

        public void setCondition(ConditionBean condition) {
            this.condition = condition;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One data row: its field/value pairs.
         */
        public static class DataBean {

            private List<FieldValuesBean> fieldValues;

            public List<FieldValuesBean> getFieldValues() {
                return fieldValues;
            }

            public void setFieldValues(List<FieldValuesBean> fieldValues) {
                this.fieldValues = fieldValues;
            }
        }
    }
}
