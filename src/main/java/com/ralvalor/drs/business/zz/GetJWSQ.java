/*
 * Looks up the jwsq column of GXSYS_USERLIST for the where clause that OrganizeSql builds from the
 * request. It returns one row holding jh and that value as ssxq. The condition map is filled with
 * the bound parameter values, so jh in the result is a real value rather than "?". Any failure,
 * including an empty or blank result, surfaces as a ServiceException.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据民警警号，获取警员所属辖区
 */
public class GetJWSQ implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(GetJWSQ.class);

    public void process(WorkSheet sheet) throws ServiceException {
        log.debug(">>>>>开始执行郑州郑州警务社区特殊处理类");
        new OrganizeSql().process(sheet);
        String condition = sheet.getQueryParameters().getCondition();   //原始查询条件
        // OrganizeSql leaves the values of a database source's condition as ? (in qMaskParameters)
        LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
        Object[] params = sheet.getqMaskParameters();
        int p = 0;
        // Placeholders are replaced in map order with successive parameters. For "jh = ?" with
        // parameters ["1234"], maps then holds jh to "1234".
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            if ("?".equals(entry.getValue()) && params != null && p < params.length) {
                entry.setValue(String.valueOf(params[p++]));
            }
        }
        log.debug("原始的请求的查询条件为" + condition);
        // Only checks that "jh" appears somewhere in the raw condition text; the clause is not
        // parsed.
        if (StringUtils.isBlank(condition) || condition.indexOf("jh") == -1) {
            throw new ServiceException("-1|查询条件没有警员警号，无法获得所属辖区！");
        } else {
            OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            String errorMsg = "";
            if (ods == null) {
                errorMsg = "外部数据源为null";
                throw new ServiceException(errorMsg);
            }
            log.debug("翻译后的whereSql:" + sheet.getTranslateWhereSql());
            // The where clause is appended as built, with its "?" placeholders bound from params
            // in the query below.
            String sql = "select JWsQ FROM GXSYS_USERLIST where " + sheet.getTranslateWhereSql();   //简单sql
            log.debug("组装后的SQL为" + sql);
            String dsid = sheet.getCurrOutTable().getOutdsId();
            log.debug("外部数据源ID为" + dsid);
            Connection connection = DBConnectPool.getInstance().getConnection(dsid);
            if (connection == null) {
                throw new ServiceException("-1|获取数据源出现异常用，请检查！");
            }
            try {
                List<HashMap<String, String>> resultList = DBUtil.query(connection, sql, params, null, 1, 0, true);
                if (resultList == null || resultList.size() <= 0) {
                    throw new ServiceException("没有查询到所属辖区！"); //没有查询到所属辖区
                }
                // Only the first matching row is used.
                HashMap<String, String> result = resultList.get(0);
                String jwsq = result.get("jwsq");
                log.debug("警务社区为" + jwsq);
                if (StringUtils.isBlank(jwsq)) {
                    throw new ServiceException("没有查询到所属辖区！"); //没有查询到所属辖区
                }
                sheet.setRowTotal(1L);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Taken from the filled condition map, so it is null when no condition key is
                // exactly "jh".
                hashMap.put("jh", maps.get("jh"));
                hashMap.put("ssxq", jwsq);
                sheet.getQueryResultList().add(hashMap);
                return;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(e.getMessage());
            }
        }
    }
}
