/*
 * Persistence contract for SodAppRes records: latest update time, insert, update, lookup by
 * appResourceId, and lookup by app and resId.
 */
package com.ralvalor.drs.ppc.dao;

import com.ralvalor.drs.ppc.entity.SodAppRes;

public interface SodAppResDao {

    public Long getLastUpdateTime();

    public void add(SodAppRes sodAppRes);

    public void update(SodAppRes sodAppRes);

    public SodAppRes getRecord(String appResourceId);

    public SodAppRes get(String appId, String appRegionalismCode, String resId);

}
