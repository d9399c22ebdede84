/*
 * Contract for managing third-party applications by app key: looking up an app and its table
 * powers, and adding, updating or deleting apps, where each change returns a String.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.ThirdPartyAppInfo;

import java.util.List;

public interface AppManager {

    public ThirdPartyAppInfo getAppInfoByKey(String appKey);

    public AppTablePower getPowerByAppIdAndTable(String appKey,String localTableName);

    public List<AppTablePower> getPowerListByAppKey(String appKey);

    public String addApp(ThirdPartyAppInfo appInfo);

    public String updateApp(ThirdPartyAppInfo appInfo);

    public String delApp(String appKey);


}
