package com.ralvalor.drs.log.dao;

import com.ralvalor.drs.log.entity.SysLog;

import java.util.List;

/**
 * :系统操作日志dao
 *
 **/
public interface SysLogDao {

    /**
     * 保存操作日志信息
     */
    void saveSysLog(List<SysLog> sysLogList);

    /**
     * 查询操作日志信息
     */
    List<SysLog> selectList(Integer pageNo, Integer pageSize);

    /**
     * 查询操作日志信息总数
     */
    Long selectCount();
}
