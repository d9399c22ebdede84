/*
 * Describes one named resource in the HTTP JSON request and response bodies, both of which hold
 * these in lists. DataItems lists field name and format pairs, and DataInfo holds the values as a
 * list of string lists. Every key comes from its @JSONField name.
 */
package com.ralvalor.drs.workflow.business.dragon.bean.httpjson;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * resourceInfo
 *
 */
public class ResourceInfosDTO {

    /**
     * 'ResourceName':'资源名'
     */
    @JSONField(name = "ResourceName")
    private String ResourceName;
    /**
     * DataItems
     */
    @JSONField(name = "DataItems")
    private List<DataItemsDTO> DataItems;

    /**
     * DataInfo
     */
    @JSONField(name = "DataInfo")
    private List<List<String>> DataInfo;

    public String getResourceName() {
        return ResourceName;
    }

    public void setResourceName(String resourceName) {
        ResourceName = resourceName;
    }

    public List<DataItemsDTO> getDataItems() {
        return DataItems;
    }

    public void setDataItems(List<DataItemsDTO> dataItems) {
        DataItems = dataItems;
    }

    /**
     * Each inner list holds string values only. Nothing in this class checks its length against
     * DataItems.
     */
    public List<List<String>> getDataInfo() {
        return DataInfo;
    }

    public void setDataInfo(List<List<String>> dataInfo) {
        DataInfo = dataInfo;
    }

    /**
     * One field description, made of a field name and its format string, both kept as text.
     */
    public static class DataItemsDTO {

        /**
         * 'Name':'字段名'
         */
        @JSONField(name = "Name")
        private String Name;

        /**
         * 'Fmt':'字段类型'
         */
        @JSONField(name = "Fmt")
        private String Fmt;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getFmt() {
            return Fmt;
        }

        public void setFmt(String fmt) {
            Fmt = fmt;
        }
    }
}
