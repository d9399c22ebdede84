package com.ralvalor.drs.business.henan.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One result of the data-center reply: the record count, the rows (row 0 = field names, then one
 * row of values per record), the resource tags and, on failure, the error message.
 */
public class ResultDTO {
    @JSONField(name = "errorMessage")
    private String errorMessage;
    @JSONField(name = "resultRecordCount")
    private int resultRecordCount;
    @JSONField(name = "rows")
    private List<List<String>> rows;
    @JSONField(name = "tags")
    private List<TagsDTO> tags;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getResultRecordCount() {
        return resultRecordCount;
    }

    public void setResultRecordCount(int resultRecordCount) {
        this.resultRecordCount = resultRecordCount;
    }

    public List<List<String>> getRows() {
        return rows;
    }

    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }

    public List<TagsDTO> getTags() {
        return tags;
    }

    public void setTags(List<TagsDTO> tags) {
        this.tags = tags;
    }
}
