/*
 * Serves the log page: it returns one page of system log records and logs the query itself.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.log.bean.LogResBean;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.BeanUtils;

/**
 * sys log
 */
public class SysLogDWR {

    private static final SysLogService sysLogService = BeanUtils
                                                       .getBean(SysLogService.class);

    /**
     * 获取指定页面数据
     * @param pageNo
     * @param pageSize
     * @return
     */
    public LogResBean searchLogList(Integer pageNo,Integer pageSize){
        // Page numbers below 1, such as 0 or -3, become 1; pageSize is passed on unchecked.
        if(pageNo < 1){
            pageNo = 1;
        }
        LogResBean resBean = sysLogService.selectSysLog(pageNo,pageSize);
        sysLogService.createSysLog(LogType.QUERY, LogModule.SYS_LOG_MANAGE, "日志列表查询","1","");
        return resBean;
    }
}
