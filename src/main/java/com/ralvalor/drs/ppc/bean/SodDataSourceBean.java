package com.ralvalor.drs.ppc.bean;

/**
 * The "parameter" node of the SOD data source pushes (/datasource/register.do, modify.do,
 * delete.do): {dsId, datasource{dsId, dsName, url, username, password, dbType, type, protocol,
 * requestId, traffSeqNum, inputType}}. Register and modify read the nested datasource; delete
 * reads only the top-level dsId.
 */
public class SodDataSourceBean {

    /**
     * Id of the data source to delete.
     */
    private String dsId;

    private SodDataSource datasource;

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public SodDataSource getDatasource() {
        return datasource;
    }

    public void setDatasource(SodDataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * One data source record. Which fields matter depends on type.
     */
    public static class SodDataSource {

        private String dsId;

        private String dsName;

        /**
         * JDBC URL for type 1, service address for the others.
         */
        private String url;

        private String username;

        private String password;

        /**
         * Written to T_OUTSIDE_DATASOURCE.C_DBMS_TYPE for type 1.
         */
        private String dbType;

        /**
         * 1 relational database, 2 data-sharing switch interface, 3 大集中 (Dragon) system,
         * 4 六合一 traffic system. Boxed: an absent type stays null, and register then fails
         * instead of silently doing nothing.
         */
        private Integer type;

        /**
         * Interface protocol of type 2, written to C_RES_DATA_TYPE.
         */
        private String protocol;

        /**
         * Requester id of a type 3 source, written to C_DB_USER.
         */
        private String requestId;

        /**
         * 接口序列号 of a type 4 source, written to jg.xml /root/jkxh.
         */
        private String traffSeqNum;

        /**
         * 电子监控录入方式 of a type 4 source, written to jg.xml /root/dzjc_lr_type.
         */
        private String inputType;

        public String getDsId() {
            return dsId;
        }

        public void setDsId(String dsId) {
            this.dsId = dsId;
        }

        public String getDsName() {
            return dsName;
        }

        public void setDsName(String dsName) {
            this.dsName = dsName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDbType() {
            return dbType;
        }

        public void setDbType(String dbType) {
            this.dbType = dbType;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getTraffSeqNum() {
            return traffSeqNum;
        }

        public void setTraffSeqNum(String traffSeqNum) {
            this.traffSeqNum = traffSeqNum;
        }

        public String getInputType() {
            return inputType;
        }

        public void setInputType(String inputType) {
            this.inputType = inputType;
        }
    }
}
