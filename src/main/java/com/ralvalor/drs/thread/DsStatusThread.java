/*
 * Background thread that repeatedly checks whether each external data source can be connected to.
 * Each cycle sleeps for DS_CHECK_TIME milliseconds, loads all sources, tests each link, and saves
 * in one batch only the sources whose status flag changed. Interruption ends the thread; any other
 * exception is logged and the loop goes on.
 */
package com.ralvalor.drs.thread;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>数据源状态检查线程  实时检查数据源数据库状态。
 */
public class DsStatusThread extends Thread {
    private final Logger log4j = LoggerFactory.getLogger(DsStatusThread.class);
    private static final OutsideDsDao dsDao = BeanUtils.getBean(OutsideDsDao.class);
    private static final HibernateUtil hibernateUtil = BeanUtils.getBean(HibernateUtil.class);

    @Override
    public void run() {
        while (true) {
            log4j.debug(".............数据源状态实时监测...........");
            try {
                // Read on every cycle, so a changed setting applies to the next wait.
                String DS_CHECK_TIME = SystemConfig.getInstance().getString("DS_CHECK_TIME");
                Thread.sleep(Long.parseLong(DS_CHECK_TIME));
                List<OutsideDataSource> allDsList = dsDao.getAllDS();
                if(allDsList != null && allDsList.size() > 0){
                    List<OutsideDataSource> list = new ArrayList<OutsideDataSource>();
                    for(OutsideDataSource entity: allDsList){
                        //测试连接
                        int flag = dsDao.testLink(entity)?1:0;
                        // Flag 1 means the link test passed and 0 means it failed. Only sources
                        // whose flag changed are collected, so unchanged rows are not rewritten.
                        if(flag!=entity.getDsStatus()){
                            entity.setDsStatus(flag);
                            list.add(entity);
                        }
                    }
                    if(list != null && list.size() > 0){
                        hibernateUtil.updateBeans(list.toArray());
                    }
                }
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since sleep clears it when it throws, then leaves
                // run.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                log4j.error("数据源状态实时监测异常:",e);
            }
        }
    }
}
