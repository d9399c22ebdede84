package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryResult;

import java.util.Map;

/**
 * Runs queries and insert, update or delete operations, each taking its arguments packed into a
 * single map.
 */
public interface DrsBusinessService {

    /**
     * 执行查询方法
     * @param map 参数封装
     * @return QueryResult 查询结果
     */
    QueryResult query(Map<String,Object> map);

    /**
     * 增、删、改数据操作
     * @param map 参数封装
     * @return IDUResult 增、删、改结果
     */
    IDUResult exeIDU(Map<String,Object> map);
}
