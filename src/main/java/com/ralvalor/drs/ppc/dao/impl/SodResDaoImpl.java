/*
 * Implements SodResDao on HibernateUtil, using a named SQL query for the latest update time and a
 * named HQL query for lookup by resId.
 */
package com.ralvalor.drs.ppc.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.dao.SodResDao;
import com.ralvalor.drs.ppc.entity.SodRes;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SodResDaoImpl implements SodResDao {

    @Autowired
    private HibernateUtil hu;

    @Override
    public Long getLastUpdateTime() {
        // Takes the first BigDecimal of the result as a long, or returns null when the query
        // returns no rows.
        List<BigDecimal> list = hu.getBeansByNamedSql("sql_sodRes_maxUpdateTime");
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0).longValue();
    }

    @Override
    public void add(SodRes sodRes) {
        hu.addBean(sodRes);
    }

    @Override
    public void update(SodRes sodRes) {
        hu.updateBean(sodRes);
    }

    @Override
    public SodRes get(String resId) {
        // Returns the first match for resId, or null when none exists.
        List<SodRes> list = hu.getBeansByNamedHql("hql_sodRes_get", new Object[]{resId});
        if (CollectionUtils.isEmpty(list)) {
            return  null;
        }
        return list.get(0);
    }
}
