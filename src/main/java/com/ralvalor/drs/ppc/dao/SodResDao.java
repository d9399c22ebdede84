/*
 * Persistence contract for SodRes records: latest update time, insert, update and lookup by resId.
 */
package com.ralvalor.drs.ppc.dao;

import com.ralvalor.drs.ppc.entity.SodRes;

public interface SodResDao {

    public Long getLastUpdateTime();

    public void add(SodRes sodRes);

    public void update(SodRes sodRes);

    public SodRes get(String resId);

}
