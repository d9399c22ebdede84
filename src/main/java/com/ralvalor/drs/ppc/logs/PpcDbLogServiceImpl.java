package com.ralvalor.drs.ppc.logs;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.ppc.cache.AppLogCache;
import com.ralvalor.drs.ppc.entity.SodAppLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 数据库 实现
 */
@Service("dbAppLog")
public class PpcDbLogServiceImpl implements PpcLogService {
    private static Logger logger = LoggerFactory.getLogger(PpcDbLogServiceImpl.class);

    /**
     * Fills the PARAMS and RESPONSE columns from the request and response objects, then only adds
     * the log to AppLogCache. Nothing is written to the database in this call.
     */
    @Override
    public void dealAppLog(SodAppLog sodAppLog) {
        if (sodAppLog.getReqParamBean() != null) {
            sodAppLog.setParams(JSON.toJSONString(sodAppLog.getReqParamBean()));
        }
        if (sodAppLog.getResDataBean() != null) {
            sodAppLog.setResponse(JSON.toJSONString(sodAppLog.getResDataBean()));
        }
        AppLogCache.add(sodAppLog);
    }
}
