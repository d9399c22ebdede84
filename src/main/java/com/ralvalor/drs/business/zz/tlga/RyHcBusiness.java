/*
 * Fetches a person check result for one sfzh value by HTTP GET and stores the raw response body as
 * a single row on the WorkSheet. OrganizeSql must run first, because it fills the translated
 * where-SQL from which the sfzh value is read.
 */
package com.ralvalor.drs.business.zz.tlga;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 人员核查
 */
public class RyHcBusiness implements WorkFlow {
    private static final Logger LOG = LoggerFactory.getLogger(RyHcBusiness.class);
    private static final int COUNT = 3;

    @Override
    public void process(WorkSheet workSheet) throws ServiceException {
        LOG.debug("start RyHcBusiness");
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(workSheet.getCurrOutTable().getOutdsId());
        String url = "";
        url = ods.getUrl();

        //组织查询条件 SQL
        OrganizeSql organizeSql = new OrganizeSql();
        organizeSql.process(workSheet);
        //求身份证号
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(workSheet.getTranslateWhereSql());
        // If there is no sfzh entry, get returns null, and string concatenation then appends the
        // text "null" to the URL.
        String sfzh = maps.get("sfzh");
        LOG.debug("sfzh:" + sfzh);

        int i = 0;
        // The loop makes up to COUNT (3) attempts, and a blank body or any exception leads to
        // another try. The finally increments i on every path, including return, so the failure on
        // the third attempt (i == 2) throws a ServiceException carrying its message.
        while (i < COUNT) {
            try {
                // The value is appended directly to the configured URL, so that URL must end
                // exactly where the value belongs.
                String result = HttpRequestUtil.get(url + sfzh);
                if (StringUtils.isBlank(result)) {
                    throw new ServiceException("调用接口失败");
                }
                LOG.debug("result:" + result);
                List<HashMap<String, String>> results = new ArrayList<>();
                // The whole body goes into one map under the key result, so a successful call
                // always reports a row total of 1.
                HashMap<String, String> map = new HashMap<>(1);
                map.put("result", result);
                results.add(map);
                workSheet.setRowTotal(1L);
                workSheet.setQueryResult(results);
                return;
            } catch (Exception e) {
                if ((i == COUNT - 1)) {
                    throw new ServiceException(e.getMessage());
                }
                continue;
            } finally {
                i++;
            }
        }
    }
}
