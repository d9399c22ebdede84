/*
 * Holds one resource record together with the operator id it belongs to, as nested mutable beans
 * with no logic beyond getters and setters. The outer bean wraps a single SodResource, which
 * carries one SodResourceExtension and a list of SodResourceField entries, so a full record is a
 * three-level tree. Nothing is validated, defaulted or copied. Every field starts null and keeps
 * exactly what the last setter call stored, so callers must check for null at each level before
 * walking down.
 */
package com.ralvalor.drs.ppc.bean;

import java.util.List;

public class SodResourceBean {

    /**
     * Operator id kept beside the resource rather than inside it; null until setOperatorId is
     * called.
     */
    private String operatorId;

    /**
     * The one resource this bean carries; it is null until set, so a getResource().getX() chain
     * needs a null check first.
     */
    private SodResource resource;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public SodResource getResource() {
        return resource;
    }

    public void setResource(SodResource resource) {
        this.resource = resource;
    }

    /**
     * Flat record of a resource's attributes plus its nested extension and field list. Numeric
     * attributes use boxed Integer and Long, so an absent value stays null instead of becoming 0,
     * and unboxing one into a primitive throws a NullPointerException.
     */
    public static class SodResource{
        private String resourceId;
        private String status;
        private String name;
        private String dsId;
        /**
         * type is the only type-like field held as a number; businessType, resourceType and the
         * other *Type fields are Strings, so those compare with equals, not ==.
         */
        private Integer type;
        private String businessType;
        private String description;
        private String regionalismCode;
        private Integer openFlag;
        private String resourceType;
        private String networkCode;
        private String creatorId;
        private String creatorName;
        private String ownerDepCode;
        private String ownerIdentifier;
        private String approveIdentifier;
        /**
         * The three time fields are plain Long values with no unit or zone attached here; they are
         * stored and returned unchanged, so their meaning is set by whoever fills them.
         */
        private Long approveTime;
        private Long createTime;
        private Long lastUpdateTime;
        private String fileName;
        private String fileUrl;
        private String resourceServiceType;
        private String resourceOperatorType;
        private String resourceInterfaceType;
        private String resourceInterfaceAddress;
        private String powerType;
        /**
         * Single nested extension object that may be null; it is a separate mutable instance, so
         * changing it through the getter also changes this record.
         */
        private SodResourceExtension resourceExtension;
        /**
         * Field descriptors in whatever order the list was given; no sorting or deduplication
         * happens here.
         */
        private List<SodResourceField> resourceFields;

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDsId() {
            return dsId;
        }

        public void setDsId(String dsId) {
            this.dsId = dsId;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getBusinessType() {
            return businessType;
        }

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRegionalismCode() {
            return regionalismCode;
        }

        public void setRegionalismCode(String regionalismCode) {
            this.regionalismCode = regionalismCode;
        }

        public Integer getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(Integer openFlag) {
            this.openFlag = openFlag;
        }

        public String getResourceType() {
            return resourceType;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public String getNetworkCode() {
            return networkCode;
        }

        public void setNetworkCode(String networkCode) {
            this.networkCode = networkCode;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public String getOwnerDepCode() {
            return ownerDepCode;
        }

        public void setOwnerDepCode(String ownerDepCode) {
            this.ownerDepCode = ownerDepCode;
        }

        public String getOwnerIdentifier() {
            return ownerIdentifier;
        }

        public void setOwnerIdentifier(String ownerIdentifier) {
            this.ownerIdentifier = ownerIdentifier;
        }

        public String getApproveIdentifier() {
            return approveIdentifier;
        }

        public void setApproveIdentifier(String approveIdentifier) {
            this.approveIdentifier = approveIdentifier;
        }

        public Long getApproveTime() {
            return approveTime;
        }

        public void setApproveTime(Long approveTime) {
            this.approveTime = approveTime;
        }

        public Long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }

        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getResourceServiceType() {
            return resourceServiceType;
        }

        public void setResourceServiceType(String resourceServiceType) {
            this.resourceServiceType = resourceServiceType;
        }

        public String getResourceOperatorType() {
            return resourceOperatorType;
        }

        public void setResourceOperatorType(String resourceOperatorType) {
            this.resourceOperatorType = resourceOperatorType;
        }

        public String getResourceInterfaceType() {
            return resourceInterfaceType;
        }

        public void setResourceInterfaceType(String resourceInterfaceType) {
            this.resourceInterfaceType = resourceInterfaceType;
        }

        public String getResourceInterfaceAddress() {
            return resourceInterfaceAddress;
        }

        public void setResourceInterfaceAddress(String resourceInterfaceAddress) {
            this.resourceInterfaceAddress = resourceInterfaceAddress;
        }

        public String getPowerType() {
            return powerType;
        }

        public void setPowerType(String powerType) {
            this.powerType = powerType;
        }

        public SodResourceExtension getResourceExtension() {
            return resourceExtension;
        }

        public void setResourceExtension(SodResourceExtension resourceExtension) {
            this.resourceExtension = resourceExtension;
        }

        /**
         * Returns the stored list reference itself, so adding or removing through it alters this
         * record; it is null if never set.
         */
        public List<SodResourceField> getResourceFields() {
            return resourceFields;
        }

        /**
         * Stores the caller's list as is, so later changes the caller makes to that list show up
         * here.
         */
        public void setResourceFields(List<SodResourceField> resourceFields) {
            this.resourceFields = resourceFields;
        }
    }

    /**
     * Extra per-resource settings attached to SodResource; as in the other classes, every field is
     * nullable and set only through its setter.
     */
    public static class SodResourceExtension{
        private String dataObjId;
        private String desc;

        private String supportOpType;
        private String owner;
        /**
         * Boxed Integer, so a missing value is null rather than 0.
         */
        private Integer nPage;
        private String servicesId;
        private String dataObjNo;
        private String authorizeCode ;
        private String serviceCode;
        private String handler;

        public String getDataObjId() {
            return dataObjId;
        }

        public void setDataObjId(String dataObjId) {
            this.dataObjId = dataObjId;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getSupportOpType() {
            return supportOpType;
        }

        public void setSupportOpType(String supportOpType) {
            this.supportOpType = supportOpType;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        /**
         * Accessors are spelled getnPage and setnPage, the field name with only get or set
         * prefixed; renaming them changes the property name that reflection or bean introspection
         * derives from them.
         */
        public Integer getnPage() {
            return nPage;
        }

        public void setnPage(Integer nPage) {
            this.nPage = nPage;
        }

        public String getServicesId() {
            return servicesId;
        }

        public void setServicesId(String servicesId) {
            this.servicesId = servicesId;
        }

        public String getDataObjNo() {
            return dataObjNo;
        }

        public void setDataObjNo(String dataObjNo) {
            this.dataObjNo = dataObjNo;
        }

        public String getAuthorizeCode() {
            return authorizeCode;
        }

        public void setAuthorizeCode(String authorizeCode) {
            this.authorizeCode = authorizeCode;
        }

        public String getServiceCode() {
            return serviceCode;
        }

        public void setServiceCode(String serviceCode) {
            this.serviceCode = serviceCode;
        }

        public String getHandler() {
            return handler;
        }

        public void setHandler(String handler) {
            this.handler = handler;
        }
    }

    /**
     * One entry of SodResource's field list; all five attributes are Strings, so no type checking
     * or parsing happens here.
     */
    public static class SodResourceField{
        private String conditions;
        private String fieldCnName;
        private String fieldEnName;
        private String fieldType;
        /**
         * sort is a String, so ordering entries by it compares text, where "10" sorts before "9",
         * unless it is converted to a number first.
         */
        private String sort;

        public String getConditions() {
            return conditions;
        }

        public void setConditions(String conditions) {
            this.conditions = conditions;
        }

        public String getFieldCnName() {
            return fieldCnName;
        }

        public void setFieldCnName(String fieldCnName) {
            this.fieldCnName = fieldCnName;
        }

        public String getFieldEnName() {
            return fieldEnName;
        }

        public void setFieldEnName(String fieldEnName) {
            this.fieldEnName = fieldEnName;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }
}
