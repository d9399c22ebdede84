package com.ralvalor.drs.ppc.bean.res;

import java.util.List;

/**
 * The "data" node of a PPC operate response: {operations[{operationId, operationCode,
 * operationMsg, operationNum}]}, one entry per requested operation.
 */
public class ResOperateDataBean {

    private List<OperationsBean> operations;

    public List<OperationsBean> getOperations() {
        return operations;
    }

    public void setOperations(List<OperationsBean> operations) {
        this.operations = operations;
    }

    /**
     * Result of one operation, copied from the DRS OperateResDataBean.
     */
    public static class OperationsBean {

        private String operationId;

        private String operationCode;

        private String operationMsg;

        /**
         * Number of rows the operation affected.
         */
        private Integer operationNum;

        public String getOperationId() {
            return operationId;
        }

        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

        public String getOperationCode() {
            return operationCode;
        }

        public void setOperationCode(String operationCode) {
            this.operationCode = operationCode;
        }

        public String getOperationMsg() {
            return operationMsg;
        }

        public void setOperationMsg(String operationMsg) {
            this.operationMsg = operationMsg;
        }

        public Integer getOperationNum() {
            return operationNum;
        }

        public void setOperationNum(Integer operationNum) {
            this.operationNum = operationNum;
        }
    }
}
