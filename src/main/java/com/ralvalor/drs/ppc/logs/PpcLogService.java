package com.ralvalor.drs.ppc.logs;

import com.ralvalor.drs.ppc.entity.SodAppLog;

/**
 * 应用调用日志接口
 */
public interface PpcLogService {
    /**
     * 具体的实现逻辑
     * @param sodAppLog 信息
     */
    void dealAppLog(SodAppLog sodAppLog);
}
