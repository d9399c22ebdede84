/*
 * Persistence contract for SodApp records: latest update time, insert, update, and two lookups by
 * appId and appRegionalismCode.
 */
package com.ralvalor.drs.ppc.dao;

import com.ralvalor.drs.ppc.entity.SodApp;

public interface SodAppDao {

    public Long getLastUpdateTime();

    public void add(SodApp sodApp);

    public void update(SodApp sodApp);

    public SodApp getRecord(String appId, String appRegionalismCode);

    public SodApp get(String appId, String appRegionalismCode);

}
