package com.ralvalor.drs.util;

/**
 * 数据操作的类型.
 */
public enum DataOperateType {
    /**
     * 查询.
     */
    query,
    /**
     * 添加.
     */
    insert,
    /**
     * 修改.
     */
    update,
    /**
     * 删除.
     */
    delete;
}
