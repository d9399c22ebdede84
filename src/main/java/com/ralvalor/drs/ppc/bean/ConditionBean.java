package com.ralvalor.drs.ppc.bean;

import java.util.List;

/**
 * PPC query condition: {logicalOperate, keyValueList[{key, relationOperator, value}]}.
 * PpcInvokeServiceImpl joins the items as "key op value" with logicalOperate between them, e.g.
 * [{xm,=,'a'},{nl,>,3}] with "and" gives "xm = 'a' and nl > 3".
 */
public class ConditionBean {

    /**
     * "and" / "or" between the items; blank joins them with nothing.
     */
    private String logicalOperate;

    private List<KeyValueListBean> keyValueList;

    public String getLogicalOperate() {
        return logicalOperate;
    }

    public void setLogicalOperate(String logicalOperate) {
        this.logicalOperate = logicalOperate;
    }

    public List<KeyValueListBean> getKeyValueList() {
        return keyValueList;
    }

    public void setKeyValueList(List<KeyValueListBean> keyValueList) {
        this.keyValueList = keyValueList;
    }

    /**
     * One comparison. The value is inserted into the DRS condition text as sent, so string values
     * carry their own quotes.
     */
    public static class KeyValueListBean {

        private String key;

        private String relationOperator;

        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getRelationOperator() {
            return relationOperator;
        }

        public void setRelationOperator(String relationOperator) {
            this.relationOperator = relationOperator;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
