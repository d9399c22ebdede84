/*
 * Implements SodAppDao on HibernateUtil, reading through named SQL and HQL queries and writing
 * through addBean and updateBean. Lookups return the first matching row, or null when nothing
 * matches.
 */
package com.ralvalor.drs.ppc.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.dao.SodAppDao;
import com.ralvalor.drs.ppc.entity.SodApp;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SodAppDaoImpl implements SodAppDao{

    @Autowired
    private HibernateUtil hu;

    @Override
    public Long getLastUpdateTime() {
        // The named SQL query yields BigDecimal values, and only the first is taken; longValue
        // drops any fractional part. An empty result list gives null.
        List<BigDecimal> list = hu.getBeansByNamedSql("sql_sodApp_maxUpdateTime");
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0).longValue();
    }

    @Override
    public void add(SodApp sodApp) {
        hu.addBean(sodApp);
    }

    @Override
    public void update(SodApp sodApp) {
        hu.updateBean(sodApp);
    }

    @Override
    public SodApp getRecord(String appId, String appRegionalismCode) {
        // Takes the first row of the named HQL query, so if several records match, the others are
        // ignored.
        List<SodApp> list = hu.getBeansByNamedHql("hql_sodApp_getRecord", new Object[]{appId, appRegionalismCode});
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public SodApp get(String appId, String appRegionalismCode) {
        // Same shape as getRecord; the two differ only in the named query they run.
        List<SodApp> list = hu.getBeansByNamedHql("hql_sodApp_get", new Object[]{appId, appRegionalismCode});
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }
}
