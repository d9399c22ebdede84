package com.ralvalor.drs.ppc.bean.res;

import com.ralvalor.drs.ppc.bean.FieldValuesBean;
import com.ralvalor.drs.ppc.bean.PageBean;

import java.util.List;

/**
 * The "data" node of a PPC query response: {page{total, pageNo, pageSize}, dataList[{fieldValues[]}]}.
 */
public class ResQueryDataBean {

    private PageBean page;

    private List<DataListBean> dataList;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One record: its field/value pairs in the order the fields were returned.
     */
    public static class DataListBean {

        private List<FieldValuesBean> fieldValues;

        public List<FieldValuesBean> getFieldValues() {
            return fieldValues;
        }

        public void setFieldValues(List<FieldValuesBean> fieldValues) {
            this.fieldValues = fieldValues;
        }
    }
}
