/*
 * A plain JavaBean tree with only getters and setters and no logic, so a binder fills it property
 * by property and any missing node leaves the matching field null. The four nested classes are
 * static, so each can be created on its own without an enclosing ResDealVo. Lists and nested
 * objects are stored and returned by reference, with no copying, defaults or validation.
 */
package com.ralvalor.drs.rbs.vo;

import java.util.List;

/**
 * The "parameter" node of the RBS resource-group push (/rbs-sod/datasource/register.do):
 * {dataSource{dsId, dsName, url, username, password, dbType, type, protocol, editType},
 * resourceList[{resourceId, name, type, dsId, description, editType,
 * resExtInfo{dataObjId, owner, supportOpType, nPage},
 * resourceFields[{fieldEnName, fieldCnName, fieldType, sort, conditions}]}]}.
 * editType follows PPCConst: 0 unchanged, 1 add, 2 edit, 3 delete. type: 1 database, 2 interface.
 * Numeric codes are boxed because RbsResManager compares them with Integer.equals, so an absent
 * value stays null and matches nothing.
 */
public class ResDealVo {

    /**
     * Null when the push has no dataSource node; nothing here supplies a default.
     */
    private DsVo dataSource;

    /**
     * Null, not empty, when resourceList is absent, so callers that iterate it must check for null
     * first.
     */
    private List<ResVo> resourceList;

    public DsVo getDataSource() {
        return dataSource;
    }

    public void setDataSource(DsVo dataSource) {
        this.dataSource = dataSource;
    }

    public List<ResVo> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResVo> resourceList) {
        this.resourceList = resourceList;
    }

    /**
     * The data source of the group.
     */
    public static class DsVo {
        /**
         * Each ResVo also carries its own dsId, and nothing in this class checks that the two
         * agree.
         */
        private String dsId;
        private String dsName;
        /**
         * Stored exactly as pushed, with no parsing or format check here.
         */
        private String url;
        private String username;
        /**
         * Masked in RbsResManager's and RbsDrsSodController's debug logs.
         */
        private String password;
        /**
         * Held as a String rather than boxed like type and editType, so an absent value is null
         * and no numeric code applies to it.
         */
        private String dbType;
        private Integer type;
        private String protocol;
        /**
         * Independent of each ResVo's editType, so the data source and its resources can carry
         * different codes in one push.
         */
        private Integer editType;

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

        /**
         * Returns the clear value held in memory; the masking applies only to the log lines named
         * on the field.
         */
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

        public Integer getEditType() {
            return editType;
        }

        public void setEditType(Integer editType) {
            this.editType = editType;
        }
    }

    /**
     * One resource (API) of the group.
     */
    public static class ResVo {
        private String resourceId;
        private String name;
        private Integer type;
        private String dsId;
        private String description;
        private Integer editType;
        /**
         * Null when the resource node has no resExtInfo.
         */
        private ResExtInfo resExtInfo;
        private List<ResFieldsVo> resourceFields;

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getDsId() {
            return dsId;
        }

        public void setDsId(String dsId) {
            this.dsId = dsId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getEditType() {
            return editType;
        }

        public void setEditType(Integer editType) {
            this.editType = editType;
        }

        public ResExtInfo getResExtInfo() {
            return resExtInfo;
        }

        public void setResExtInfo(ResExtInfo resExtInfo) {
            this.resExtInfo = resExtInfo;
        }

        /**
         * Returns the stored list itself, so changes made through it are visible to this object.
         */
        public List<ResFieldsVo> getResourceFields() {
            return resourceFields;
        }

        public void setResourceFields(List<ResFieldsVo> resourceFields) {
            this.resourceFields = resourceFields;
        }
    }

    /**
     * Outside-object details of a resource, written to T_OUTSIDE_DATASTRUCT.
     */
    public static class ResExtInfo {
        /**
         * Outside data object (table, view or interface name), C_DATAOBJECT.
         */
        private String dataObjId;
        /**
         * Owner (schema), C_OWNER.
         */
        private String owner;
        /**
         * Supported operations, C_ENABLE.
         */
        private String supportOpType;
        /**
         * Paging flag, N_PAGE. With the lower-case n after get, java.beans, fastjson and Jackson
         * all report the property as nPage.
         */
        private Integer nPage;

        public String getDataObjId() {
            return dataObjId;
        }

        public void setDataObjId(String dataObjId) {
            this.dataObjId = dataObjId;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        /**
         * Kept as a single String, and any list of operations inside it is not split here.
         */
        public String getSupportOpType() {
            return supportOpType;
        }

        public void setSupportOpType(String supportOpType) {
            this.supportOpType = supportOpType;
        }

        /**
         * Under java.beans naming, a getter spelled getNPage would yield the property NPage
         * instead of nPage, so the lower-case spelling must be kept.
         */
        public Integer getnPage() {
            return nPage;
        }

        /**
         * Must stay paired with getnPage. If only one of the two is renamed, binders see two
         * different property names and the value no longer round-trips.
         */
        public void setnPage(Integer nPage) {
            this.nPage = nPage;
        }
    }

    /**
     * One field of a resource.
     */
    public static class ResFieldsVo {
        private String fieldEnName;
        private String fieldCnName;
        /**
         * Free text, and no set of allowed values is checked here.
         */
        private String fieldType;
        /**
         * Written to N_SORT.
         */
        private String sort;
        /**
         * Query condition flag, written to C_SELECT_CONDITION.
         */
        private String conditions;

        public String getFieldEnName() {
            return fieldEnName;
        }

        public void setFieldEnName(String fieldEnName) {
            this.fieldEnName = fieldEnName;
        }

        public String getFieldCnName() {
            return fieldCnName;
        }

        public void setFieldCnName(String fieldCnName) {
            this.fieldCnName = fieldCnName;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        /**
         * Returned as a String although it fills the numeric N_SORT column. This class does not
         * parse it, so a non-numeric value passes through unchecked.
         */
        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        /**
         * Kept exactly as received; this class does not interpret the flag.
         */
        public String getConditions() {
            return conditions;
        }

        public void setConditions(String conditions) {
            this.conditions = conditions;
        }
    }
}
