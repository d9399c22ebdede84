/*
 * Runs a database request for the current outside table after OrganizeSql has built the SQL on the
 * sheet. An ExtWorkSheet is sent to query for reads or to operate for per-operation updates. Any
 * other sheet first has the out-table condition spliced into both its where SQL and its query SQL,
 * then goes to query, or to executeCUDSql for writes. Reads count rows before fetching a page and
 * store the page on the sheet. A StopWatch times the SQL assembly and business steps, and the
 * per-task times are logged at info level.
 */
package com.ralvalor.drs.workflow.business.common;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * <p>Description: 通用数据库适配器</p>
 */
public class DatabaseAdapter implements WorkFlow {

    private static final Logger log = LoggerFactory.getLogger(DatabaseAdapter.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("DatabaseAdapter[通用数据库适配器]process>>>");
        }

        StopWatch watch = new StopWatch();
        //生成sql
        watch.start("databaseAdapter-组装sql");
        OrganizeSql os = new OrganizeSql();
        os.process(sheet);
        watch.stop();

        /*处理业务*/
        watch.start("databaseAdapter-处理业务");
        // ExtWorkSheet requests take this branch and return early, so the out-table condition
        // splicing below is applied only to other sheets.
        if (sheet instanceof ExtWorkSheet) {
            //对于批操作支持新版处理方式
            if (sheet.getDoType() == DataOperateType.query) {
                query(sheet);
            } else {
                operate((ExtWorkSheet)sheet);
            }
            watch.stop();
            // Task times are listed in start order, so this list holds the SQL assembly time
            // followed by the business time.
            if (log.isInfoEnabled()) {
                List<Long> times = new ArrayList<Long>();
                if (watch.getTaskInfo() != null && watch.getTaskInfo().length > 0) {
                    for (StopWatch.TaskInfo ti : watch.getTaskInfo()) {
                        times.add(ti.getTimeMillis());
                    }
                }
                log.info("databaseAdapter总耗时-{},各任务耗时:{}", watch.getTotalTimeMillis(), JSON.toJSONString(times));
            }
            return;
        }
        //为兼容旧版处理方式
        watch.stop();
        watch.start("databaseAdapter-旧版本处理业务");
        if (sheet.getDoType() == DataOperateType.query) {
            //如果有附加条件，拼装附加条件
            //需要重新设置translateWhereSql的值
            sheet.setTranslateWhereSql(addOutTableCondition(sheet, "whereSql"));
            sheet.setTranslateQuerySql(addOutTableCondition(sheet, "querySql"));
            query(sheet);
        } else {
            executeCUDSql(sheet);
        }
        watch.stop();
        if (log.isInfoEnabled()) {
            List<Long> times = new ArrayList<Long>();
            if (watch.getTaskInfo() != null && watch.getTaskInfo().length > 0) {
                for (StopWatch.TaskInfo ti : watch.getTaskInfo()) {
                    times.add(ti.getTimeMillis());
                }
            }
            log.info("databaseAdapter总耗时-{},各任务耗时:{}", watch.getTotalTimeMillis(), JSON.toJSONString(times));
        }
        if (log.isDebugEnabled()) {
            log.debug("DatabaseAdapter[通用数据库适配器]process<<<");
        }
    }

    private void executeCUDSql(WorkSheet sheet) throws ServiceException {
        Connection con = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());

        try {
            boolean flag = DBUtil.executeBatchUpdate(con, sheet.getIdup().getpSqls(),
                    sheet.getIdup().getParameters());
            // The return result is set only when the batch reports success; otherwise it is left
            // as it was, and no exception is raised.
            if (flag) {
                sheet.setReturnResult("0||ok");
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    private void query(WorkSheet workSheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("执行数据库查询>>>");
        }
        ArrayList<HashMap<String, String>> rs = null;
        Connection connection = null;
        try {
            connection = DBConnectPool.getInstance().getConnection(workSheet.getCurrOutTable().getOutdsId());
            QueryRequest queryRequest = workSheet.getQueryParameters();

            //如果不是查询数据字典，先查询数量，再查询内容
            if (!workSheet.isQueryDict()) {
                OutsideTable outsideTable = workSheet.getCurrOutTable();
                String tableName = "";
                // With owner "S" and object "T", the count runs against "S.T"; with no owner it
                // runs against "T" alone.
                if (HelpFunction.isEmpty(outsideTable.getOwner())) {
                    tableName = outsideTable.getOutDataObject();
                } else {
                    tableName = outsideTable.getOwner() + "." + outsideTable.getOutDataObject();
                }
                String sql = SqlUtils.getRowTotal(tableName, workSheet.getTranslateWhereSql());
                rs = DBUtil.query(connection, false, sql, workSheet.getqMaskParameters(), null, 1, 1);
                if (!rs.isEmpty()) {
                    // If the count query returns no row, rowTotal keeps its earlier value; a
                    // missing or unreadable total falls back to the 0L default passed here.
                    workSheet.setRowTotal(HelpFunction.getLong(rs.get(0).get("total"), 0L));
                }
                if (log.isDebugEnabled()) {
                    log.debug("记录总数：{}", workSheet.getRowTotal());
                }
                //如果记录数为0，直接返回
                if (workSheet.getRowTotal() == 0) {
                    // Returning here skips setQueryResult, so a zero count leaves the sheet's
                    // query result unchanged.
                    return;
                }
            }

            // Pages are taken from the request's page number and page size, with the sheet's date
            // format applied to the values.
            rs = DBUtil.query(connection, workSheet.getTranslateQuerySql(),
                    workSheet.getqMaskParameters(), workSheet.getDateFormat(),
                    queryRequest.getPageNumber(), queryRequest.getPageSize(), true);
            if (log.isDebugEnabled()) {
                log.debug("数据库原始查询结果：{}", JSON.toJSONString(rs));
                log.debug("当前页记录数：{}", rs.size());
            }
        } catch (Exception e) {
            log.error("查询失败：", e);
            // A pool that cannot be initialised is reported with the fixed code 60005; any other
            // error passes on only its message.
            if (e instanceof HikariPool.PoolInitializationException) {
                throw new ServiceException("[60005]: 调用资源时，后端服务无法连接，该资源的后端服务为数据库。");
            } else {
                throw new ServiceException(e.getMessage());
            }
        } finally {
            // The connection is closed on every path, including the early return; errors while
            // closing are swallowed so they cannot hide the query outcome.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    //ignore exception
                }
                connection = null;
            }
        }
        workSheet.setQueryResult(rs);
        if (log.isDebugEnabled()) {
            log.debug("执行数据库查询<<<");
        }
    }

    private String addOutTableCondition(WorkSheet sheet, String type) {
        String sql = "";
        String outTableCondition = sheet.getCurrOutTable().getCondition();
        // A null condition, or a null SQL below, counts as empty text, so splicing never fails on
        // null.
        outTableCondition = outTableCondition == null ? "" : outTableCondition;

        if ("whereSql".equals(type)) {
            String whereSql = sheet.getTranslateWhereSql();
            whereSql = whereSql == null ? "" : whereSql;
            // For "where a=1 order by b" and condition "and c=2", the index is 10, which gives
            // "where a=1 and c=2 order by b"; the search is on lowercased text so "ORDER BY" is
            // also found. Without an order clause, the condition is appended after a space.
            int whereOrder = whereSql.toLowerCase().indexOf("order by");
            if (whereOrder == -1) {
                sql = whereSql + " " + outTableCondition;
            } else {
                sql = whereSql.substring(0, whereOrder) + outTableCondition + " " + whereSql.substring(whereOrder);
            }
        } else if ("querySql".equals(type)) {
            String querySql = sheet.getTranslateQuerySql();
            querySql = querySql == null ? "" : querySql;
            int queryOrder = querySql.toLowerCase().indexOf("order by");
            if (queryOrder == -1) {
                sql = querySql + " " + outTableCondition;
            } else {
                sql = querySql.substring(0, queryOrder) + outTableCondition + " " + querySql.substring(queryOrder);
            }
        }
        // Any type other than "whereSql" or "querySql" returns an empty string.
        return sql;
    }

    /**
     * 执行sql更新操作
     */
    private void operate(ExtWorkSheet sheet)  throws ServiceException {
        Connection con = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
        // The two LinkedHashMaps are keyed by operation id and keep insertion order, pairing each
        // operation's SQL list with its parameter list.
        LinkedHashMap<String, List<String>> operateIdAndSqls = sheet.getOperateIdAndSql();
        LinkedHashMap<String, List<Object[]>> operateIdAndParam = sheet.getOperateIdAndParam();
        try {
            // The transaction flag from the request is passed with the SQL, and the per-operation
            // results are stored on the sheet for the response.
            List<OperateResDataBean> operateResDataList = com.ralvalor.drs.util.DBUtil.executeUpdate(con, operateIdAndSqls,
                    operateIdAndParam,sheet.getOperateReqBean().getParams().getData().getTransaction());
            sheet.setOperateResDataList(operateResDataList);
        } catch (SQLException e) {
            log.error("执行sql更新操作失败：",e);
            throw new ServiceException(e.getMessage());
        }
    }
}
