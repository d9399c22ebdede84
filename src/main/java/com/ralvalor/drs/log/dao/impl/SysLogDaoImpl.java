/*
 * Persists and pages system operation log rows through HibernateUtil. Saving passes the whole list
 * in one call, and reads go through two named SQL queries: one for a page of SysLog rows and one
 * for the total count.
 */
package com.ralvalor.drs.log.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.log.dao.SysLogDao;
import com.ralvalor.drs.log.entity.SysLog;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SysLogDaoImpl implements SysLogDao {

    @Autowired
    private HibernateUtil hu;

    @Override
    public void saveSysLog(List<SysLog> sysLogList) {
        // A null or empty list returns without touching the database helper.
        if (CollectionUtils.isEmpty(sysLogList)) {
            return;
        }
        hu.addBeans(sysLogList.toArray());
    }

    @Override
    public List<SysLog> selectList(Integer pageNo, Integer pageSize) {
        // pageNo is one-based. For example, pageNo 3 with pageSize 20 gives offset 40, skipping
        // the first two pages. A null argument fails when it is unboxed.
        List<SysLog> logList = hu.getBeansByNamedSql("sql_sysLog_query", new Object[]{},
                    (pageNo - 1) * pageSize, pageSize, "sal", SysLog.class);
        return logList;
    }

    @Override
    public Long selectCount() {
        List<BigDecimal> countRes = hu.getBeansByNamedSql("sql_sysLog_count_query");
        // The count query's first row is read as a BigDecimal, and no rows yields 0.
        return CollectionUtils.isEmpty(countRes) ? 0L : countRes.get(0).longValue();
    }
}
