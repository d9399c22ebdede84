package com.ralvalor.drs.log.bean;

import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.log.entity.SysLog;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the operation log viewer (SysLogDWR.searchLogList): the log entries, with module and
 * type already translated to display names, and the paging info (pageNo and, as total, the page
 * count).
 */
public class LogResBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SysLog> list;

    private PageBean page;

    public List<SysLog> getList() {
        return list;
    }

    public void setList(List<SysLog> list) {
        this.list = list;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }
}
