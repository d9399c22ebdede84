/*
 * Builds log records and reads them back a page at a time. createSysLog fills every field of a new
 * SysLog itself: a fresh UUID, a fixed admin account and name, the caller's IP from RequestUtil,
 * the codes of the given enums and the current time. It then hands the record to SysLogManager's
 * queue rather than writing it directly. selectSysLog fetches one page and the total count from
 * SysLogDao, rewrites that page in place through transLog, and reports how many pages there are.
 */
package com.ralvalor.drs.log.service.impl;

import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.log.bean.LogResBean;
import com.ralvalor.drs.log.dao.SysLogDao;
import com.ralvalor.drs.log.entity.SysLog;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.manager.SysLogManager;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.drs.util.UUIDUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SysLogServiceImpl implements SysLogService {


    /**
     * This is the only result code that transLog shows as success; any other value, null included,
     * shows as failure.
     */
    private static final String SUCCESS_FLAG = "1";

    @Autowired
    private SysLogManager sysLogManager;
    @Autowired
    private SysLogDao sysLogDao;

    @Override
    public void createSysLog(LogType logType, LogModule logModule, String moduleDetail, String resultCode, String remark) {
        //1.操作人固定记为超级管理员
        SysLog sysLog = new SysLog();
        sysLog.setId(UUIDUtils.getUUID());
        sysLog.setAccount("admin");
        sysLog.setName("超级管理员");
        sysLog.setIp(RequestUtil.getIp());
        sysLog.setLogType(logType.getTypeCode());
        sysLog.setLogModule(logModule.getModuleCode());
        sysLog.setModuleDetail(moduleDetail);
        sysLog.setResult(resultCode);
        sysLog.setRemark(remark);
        sysLog.setCreateTimestamp(System.currentTimeMillis());

        //2.生产系统日志，提交到队列中
        sysLogManager.submitToQueue(sysLog);
    }

    @Override
    public LogResBean selectSysLog(Integer pageNo, Integer pageSize) {
        LogResBean logResBean = new LogResBean();
        List<SysLog> logList = sysLogDao.selectList(pageNo,pageSize);
        Long total = sysLogDao.selectCount();
        // The return value is not needed, because transLog changes the same SysLog objects that
        // logList holds.
        transLog(logList);
        PageBean page = new PageBean();
        page.setPageNo(pageNo);
        // Stores a page count, not a record count, rounding up. For example, a total of 25 with a
        // page size of 10 gives 25 % 10 = 5, so 2 + 1 = 3 pages, while a total of 20 gives 2. A
        // page size of zero throws ArithmeticException, and a null one throws NullPointerException
        // on unboxing.
        page.setTotal(total%pageSize == 0?total/pageSize:(total/pageSize+1));
        logResBean.setList(logList);
        logResBean.setPage(page);
        return logResBean;
    }
    @Override
    public List<SysLog> transLog(List<SysLog> sysLogList){
        // A null or empty list is returned as it is, so callers get back exactly what they passed.
        if(CollectionUtils.isEmpty(sysLogList)){
            return sysLogList;
        }
        for (SysLog entity:sysLogList){
            // Overwrites the stored codes with display names on the passed entities, so after this
            // call the entities no longer carry their codes.
            entity.setLogModule(LogModule.getNameByCode(entity.getLogModule()));
            entity.setLogType(LogType.getNameByCode(entity.getLogType()));
            // The constant is on the left of equals, so a null result gives 失败 instead of
            // throwing.
            String result = SUCCESS_FLAG.equals(entity.getResult())?"成功":"失败";
            entity.setResult(result);

        }
        return sysLogList;
    }


}
