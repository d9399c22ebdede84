package com.ralvalor.drs.business.henan.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of the data-center query, read by fastjson: {"status":0,"result":[{…}]}. Status 0 means
 * success; otherwise the first result carries the error message.
 */
public class ResponseBody {
    @JSONField(name = "status")
    private int status;
    @JSONField(name = "result")
    private List<ResultDTO> result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ResultDTO> getResult() {
        return result;
    }

    public void setResult(List<ResultDTO> result) {
        this.result = result;
    }
}
