package com.ralvalor.drs.async;

import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.workflow.WorkSheet;

/** 
 * @Description:日志上传
 */
@Deprecated
public interface AsyncLogUpload {

    /**
     * 查询接口日志上传
     * @param workSheet
     * @param result
     */
    void queryLogUpload(WorkSheet workSheet, QueryResult result);

    /**
     * 增、删、改接口日志上传
     *  @param iduRequest
     * @param result
     * @param workSheet
     */
    void saveLogUpload(IDURequest iduRequest, IDUResult result, WorkSheet workSheet);
}
