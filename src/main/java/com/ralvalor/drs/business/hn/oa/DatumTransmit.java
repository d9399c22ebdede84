/*
 * Runs the shared OrganizeSql step on the sheet, which turns its query conditions into the SQL
 * where part stored on the sheet. No further work is done here for any operation type.
 */
package com.ralvalor.drs.business.hn.oa;

import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用数据传输接口
 */
public class DatumTransmit implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(DatumTransmit.class);

    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        log.debug("进入process()...");
        // 查询将查询条件转换成SQL where部分，写入sheet中(通用方法)
        new OrganizeSql().process(sheet);
        // 处理查询
        if (sheet.getDoType() == DataOperateType.query) {

        }
    }
}
