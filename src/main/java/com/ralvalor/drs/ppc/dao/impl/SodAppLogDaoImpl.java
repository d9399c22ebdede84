/*
 * Writes, reads and deletes SodAppLog rows through HibernateUtil. saveList chooses between the
 * single-transaction path in saveBatch and a per-record loop over add, based on the
 * appLogBatchSize setting (default 500) read from SystemConfig on each call. Both save paths catch
 * their exceptions, log them and report the outcome as a boolean instead of throwing.
 */
package com.ralvalor.drs.ppc.dao.impl;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.dao.SodAppLogDao;
import com.ralvalor.drs.ppc.entity.SodAppLog;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SodAppLogDaoImpl implements SodAppLogDao {

    private static final Logger logger = LoggerFactory.getLogger(SodAppLogDaoImpl.class);

    @Autowired
    private HibernateUtil hu;

    @Override
    public void add(SodAppLog sodAppLog) {
        hu.addBean(sodAppLog);
    }

    @Override
    public List<SodAppLog> logList(Long timeStamp, Integer pageSize) {
        // Binds the timestamp as the only query parameter and maps the rows under the alias sal
        // onto SodAppLog, passing 0 and pageSize to the query helper.
        List<SodAppLog> logList = hu.getBeansByNamedSql("sql_sodAppLog_query", new Object[]{timeStamp}, 0, pageSize, "sal", SodAppLog.class);

        return logList;
    }

    @Override
    public void delList(List<SodAppLog> logs) {
        // All given entities go to delBean in a single call as an array.
        hu.delBean(logs.toArray());
    }

    @Override
    public boolean saveList(List<SodAppLog> logs){
        // A null or empty list counts as success and never touches the database.
        if (CollectionUtils.isEmpty(logs)){
            if (logger.isDebugEnabled()) {
                logger.debug("批量保存应用访问日志列表时发现入参为空,提前结束");
            }
            return true;
        }
        // A batch size of zero or below selects the per-record loop. For example,
        // appLogBatchSize=0 saves each log through add.
        int batchSize = SystemConfig.getInstance().getInt("appLogBatchSize", 500);
        if (batchSize > 0){
            if (logger.isDebugEnabled()) {
                logger.debug("批量保存应用访问日志列表");
            }
            return saveBatch(logs);
        }else {
            if (logger.isDebugEnabled()) {
                logger.debug("逐个保存应用访问日志列表");
            }
            try {
                // An exception stops the loop at the failing record and the method returns false;
                // records added before it were passed to addBean one by one, outside the
                // transaction used by saveBatch.
                for (SodAppLog log : logs) {
                    this.add(log);
                }
                return true;
            } catch (Exception e) {
                logger.error("逐个保存应用访问日志列表中的记录时发生异常:", e);
                return false;
            }
        }
    }

    private boolean saveBatch(List<SodAppLog> logs){
        Session session = null;
        Transaction tx = null;
        int batchSize = SystemConfig.getInstance().getInt("appLogBatchSize", 500);
        try{
            session = hu.getSession();
            // One transaction covers the whole list, so a failure on any record rolls back every
            // save made in this call.
            tx = session.beginTransaction();
            int i = 0;
            if (logger.isDebugEnabled()) {
                logger.debug("开始保存{}条应用访问日志", logs.size());
            }
            for (SodAppLog log : logs){
                session.save(log);
                i++;
                // With the default of 500 and 1200 logs, this progress branch runs at records 500
                // and 1000.
                if (i % batchSize == 0){
                    session.flush();
                    session.clear();
                    if (logger.isDebugEnabled()) {
                        logger.debug("已保存至第{}条应用访问日志", i);
                    }
                }
                // This flush and clear also runs after every single save, so the session never
                // keeps more than one saved entity between iterations.
                session.flush();
                session.clear();
            }
            // Commit happens only after every record has been saved and flushed.
            tx.commit();
            if (logger.isDebugEnabled()) {
                logger.debug("已成功保存{}条应用访问日志", i);
            }
            return true;
        }catch (Exception e){
            logger.error("批量保存应用访问日志时发生异常:", e);
            // A failed rollback is logged separately, and the method still returns false.
            try {
                if (tx != null) {
                    tx.rollback();
                }
                return false;
            } catch (Exception e1){
                logger.error("批量保存应用访问日志失败后回滚时发生异常:", e1);
                return false;
            }
        }finally {
            // The session obtained above is closed whether the save committed, rolled back or
            // failed before the transaction began.
            if (session != null){
                session.close();
            }
        }
    }
}
