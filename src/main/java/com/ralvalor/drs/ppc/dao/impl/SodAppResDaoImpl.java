/*
 * Implements SodAppResDao on HibernateUtil: named SQL supplies the latest update time, named HQL
 * queries do the lookups, and addBean and updateBean handle writes. Each lookup returns the first
 * matching row or null.
 */
package com.ralvalor.drs.ppc.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.dao.SodAppResDao;
import com.ralvalor.drs.ppc.entity.SodAppRes;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SodAppResDaoImpl implements SodAppResDao {

    @Autowired
    private HibernateUtil hu;

    @Override
    public Long getLastUpdateTime() {
        // Only the first BigDecimal of the named SQL result is used, converted with longValue. An
        // empty list gives null.
        List<BigDecimal> list = hu.getBeansByNamedSql("sql_sodAppRes_maxUpdateTime");
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0).longValue();
    }

    @Override
    public void add(SodAppRes sodAppRes) {
        hu.addBean(sodAppRes);
    }

    @Override
    public void update(SodAppRes sodAppRes) {
        hu.updateBean(sodAppRes);
    }

    @Override
    public SodAppRes getRecord(String appResourceId) {
        // appResourceId is the only bound parameter; extra matches beyond the first are ignored.
        List<SodAppRes> list = hu.getBeansByNamedHql("hql_sodAppRes_getRecord", new Object[]{appResourceId});
        if (CollectionUtils.isEmpty(list)) {
            return  null;
        }
        return list.get(0);
    }

    @Override
    public SodAppRes get(String appId, String appRegionalismCode, String resId) {
        // The three arguments are bound in the order appId, appRegionalismCode, resId, which must
        // match the positions in the named HQL query.
        List<SodAppRes> list = hu.getBeansByNamedHql("hql_sodAppRes_get", new Object[]{appId, appRegionalismCode, resId});
        if (CollectionUtils.isEmpty(list)) {
            return  null;
        }
        return list.get(0);
    }
}
