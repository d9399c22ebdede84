package com.ralvalor.drs.log.service;

import com.ralvalor.drs.log.bean.LogResBean;
import com.ralvalor.drs.log.entity.SysLog;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;

import java.util.List;

/**
 * 系统日志服务层
 */
public interface SysLogService {

    /**
     * 生产系统日志，提交到队列中
     * @param logType 日志类型{@link LogType}
     * @param logModule 日志模块{@link LogModule}
     * @param moduleDetail 模块详情
     * @param resultCode 业务操作结果码
     * @param remark 备注
     */
    public void createSysLog(LogType logType,LogModule logModule,String moduleDetail,String resultCode,String remark);

    /**
     * 查询系统日志列表,分页
     */
    public LogResBean selectSysLog(Integer pageNo, Integer pageSize);

    /**
     * 日志数据可读化枚举
     */
    public List<SysLog> transLog(List<SysLog> sysLogList);
}
