/*
 * Rejects a request whose serialized results are too large. The query result list, the single
 * query result and, for an ExtWorkSheet, the operate result bean are each written as JSON and
 * measured in UTF-8 bytes. The sum is compared with the maximum configured in SysInfoUtil. The
 * step only reads the sheet and either returns or throws ServiceException.
 */
package com.ralvalor.drs.workflow.step;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.SysInfoUtil;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分析查询或录入结果<br>
 * [1] 检查响应体大小是否超出系统配置的限制<br>
 */
public class AnalyseIDUSResultImpl implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(AnalyseIDUSResultImpl.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if(log.isDebugEnabled()){log.debug("AnalyseIDUSResult[分析查询或录入结]process>>>");}
        //响应体大小控制 begin
        Double maxResponseSize = SysInfoUtil.getSysInfo().getMaxResponseSize();//获取最大响应体大小（KB）

        int queryResultListLength = JSON.toJSONString(sheet.getQueryResultList()).getBytes (StandardCharsets.UTF_8).length;
        int queryResultLength = JSON.toJSONString(sheet.getQueryResult()).getBytes (StandardCharsets.UTF_8).length;//查询结果大小
        int operateResultLength = 0;//录入时返回的数据大小（返回的主键信息数据大小）
        // Only ExtWorkSheet carries the bean returned on insert, so other sheets add zero bytes
        // here.
        if (sheet instanceof ExtWorkSheet) {
          Object operateResBean = ((ExtWorkSheet) sheet).getOperateResBean();
          operateResultLength = JSON.toJSONString(operateResBean).getBytes(StandardCharsets.UTF_8).length;
        }

        // The limit is in KB, so it is multiplied by 1024, and the check is inclusive: with a
        // limit of 2.0, a total of exactly 2048 bytes already fails. A null or non-positive limit
        // turns the check off.
        int length = queryResultLength + operateResultLength + queryResultListLength;
        //如果配置了最大响应体大小，且结果大小不小于该值，返回错误结果
        if (maxResponseSize!=null && maxResponseSize > 0 && maxResponseSize*1024 <= length) {
          log.error("响应体大小{}超出{}限制", length, maxResponseSize * 1024);
          throw new ServiceException("响应体大小超出限制");
        }
        //响应体大小控制 end
        if(log.isDebugEnabled()){log.debug("AnalyseIDUSResult[分析查询或录入结]process<<<");}
    }

}
