/*
 * Plain fastjson bean that holds two string identifiers, mapped to and from the JSON keys
 * mainResourceId and resourceId, with only getters and setters.
 */
package com.ralvalor.drs.business.henan.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TagsDTO {
    @JSONField(name = "mainResourceId")
    private String mainResourceId;
    @JSONField(name ="resourceId")
    private String resourceId;

    public String getMainResourceId() {
        return mainResourceId;
    }

    public void setMainResourceId(String mainResourceId) {
        this.mainResourceId = mainResourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
