/*
 * Decides from the system's agent mode whether a given local table passes the check. Mode 0 always
 * passes, mode 1 never does, mode 2 passes only when the shared cache service finds the table, and
 * any other mode fails. The cache service and the table DAO are looked up once, when the class
 * loads, so the bean container must be ready by then.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.BeanUtils;

public class AgentAppKeyPowerCheck {

    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    private static final int NO_AGENT_0 = 0;
    private static final int FULL_AGENT_1 = 1;
    private static final int SOME_AGENT_2 = 2;

    private static final LocalTableDao ltDao = DaoService.getLocalTableDao();

    private SysInfo sysInfo;
    private String localTableName;

    public AgentAppKeyPowerCheck(SysInfo sysInfo,String localTableName){
        this.sysInfo = sysInfo;
        this.localTableName = localTableName;
    }

    public boolean ifCheck(){
        if(NO_AGENT_0 == sysInfo.getAgent()){
//            不代理
            return true;
        }
        if(FULL_AGENT_1 == sysInfo.getAgent()){
//            全部代理
            return false;
        }
        if(SOME_AGENT_2 == sysInfo.getAgent()){
//            后台判断数据表是否为代理表
            if(DRS_CACHE_SERVICE.getLocalTable(localTableName) == null){
//                当前表为非代理表
                return false;
            }
            return true;
        }
        return false;
    }

}
