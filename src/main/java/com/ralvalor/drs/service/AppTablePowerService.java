/*
 * Contract for the records that grant an app key access to a local table: lookups by table, key or
 * both, single and batch creation, and removal.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.model.AppTablePower;

import java.util.List;

public interface AppTablePowerService {
    AppTablePower getByTableNameAndAppKey(String localTableName,String appKey);
    List<AppTablePower> getByLocalTableName(String localTableName);
    List<AppTablePower> getByAppKey(String appKey);
    void add(String appKey,String localTableName);
    void addList(List<String> localTableNames,String appKey);
    void remove(String powerId);
    void removeByAppKey(String appKey);
}
