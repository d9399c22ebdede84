package com.ralvalor.drs.ppc.service;

/**
 *@Description:同步sod数据接口
 */
public interface SyncSodService {


    /**
     * 同步sod接入应用
     * @throws Exception
     */
    public void syncSodApp() throws Exception;

    /**
     * 同步sod资源应用，查询sod资源数据库比对本地
     * @throws Exception
     */
    public void syncSodRes() throws Exception;

    /**
     * 同步sod应用资源关系，并更新与sod冲突的本地应用资源
     * @throws Exception
     */
    public void syncSodAppRes() throws Exception;


}
