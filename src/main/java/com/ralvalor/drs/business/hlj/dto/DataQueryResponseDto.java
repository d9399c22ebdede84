package com.ralvalor.drs.business.hlj.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed PageQuery reply: the total the service reports and the rows of the requested page
 * (header name to value, in header order).
 */
public class DataQueryResponseDto {
    private long total;
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<HashMap<String, String>> getData() {
        return data;
    }

    public void setData(List<HashMap<String, String>> data) {
        this.data = data;
    }
}
