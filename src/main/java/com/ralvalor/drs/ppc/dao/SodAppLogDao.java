package com.ralvalor.drs.ppc.dao;

import com.ralvalor.drs.ppc.entity.SodAppLog;

import java.util.List;

/**
 * An empty or null list counts as saved.
 */
public interface SodAppLogDao {
    public void add(SodAppLog sodAppLog);

    /**
     * 按时间戳分页查询应用访问日志
     *
     * @param timeStamp 时间戳
     * @param pageSize  每页条数
     * @return 应用访问日志列表
     */
    public List<SodAppLog> logList(Long timeStamp, Integer pageSize);

    /**
     * The list must not be null.
     */
    public void delList(List<SodAppLog> logs);

    /**
     * 批量保存应用访问日志列表
     *
     * @param logs 应用访问日志列表
     */
    public boolean saveList(List<SodAppLog> logs);
}
