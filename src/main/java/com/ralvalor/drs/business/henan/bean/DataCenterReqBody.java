/*
 * JSON request body for the adapter; fastjson serializes its single field under the key sfzh.
 */
package com.ralvalor.drs.business.henan.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DataCenterReqBody {
    @JSONField(name = "sfzh")
    private String sfzh;

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getSfzh() {
        return sfzh;
    }
}
