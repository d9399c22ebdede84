/*
 * Resolves which external table and data source a request will use and stores them on the
 * WorkSheet. For queries, process checks the local table and its available external tables in the
 * cache, narrows them to an explicit sourceId list through checkOutTable when one is given, saves
 * the list, and picks the current external table and, except for JSON-RPC sources, its connection
 * config. For any other operation type, checkLocalTableAndDs picks the current table from the
 * request's operations, then each IDU table gets its first available external table. Query steps
 * are timed with a StopWatch and logged.
 */
package com.ralvalor.drs.workflow.step.gotostep;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * @ClassName: CheckLocalTableOutDSImpl
 * @Description: 检查本地表对应的外部数据源
 */
public class CheckLocalTableOutDSImpl implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(CheckLocalTableOutDSImpl.class);

    /**
     * Looked up once when the class is initialized and shared by every instance; all configuration
     * lookups below go through it.
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    /**
     * 根据本地表检查外部数据源 实现
     *
     * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
     */
    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]process>>>");
        }

        // PERFORMANCE START
        StopWatch watch = new StopWatch();

        if (sheet.getDoType() == DataOperateType.query) {// 查询操作
            if (log.isDebugEnabled()) {
                log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]查询>>>");
            }

            // StopWatch tasks must alternate start and stop, and starting one while another runs
            // throws IllegalStateException, so each start below is closed before the next.
            watch.start("CheckLocalTableOutDS-getLocalTable");
            QueryRequest queryRequest = sheet.getQueryParameters();
            //查询本地表配置信息
            LocalTable localTable = DRS_CACHE_SERVICE.getLocalTable(queryRequest.getLocalTable());
            watch.stop();

            // A missing local table, or an empty list of available external tables, ends the
            // request with a ServiceException whose message carries the error code.
            if (localTable == null) {
                log.error(String.format("[90001]: 本地表【%s】不存在，请联系系统管理员", queryRequest.getLocalTable()));
                throw new ServiceException(String.format("[90001]: 本地表【%s】不存在，请联系系统管理员", queryRequest.getLocalTable()));
            }

            watch.start("CheckLocalTableOutDS-getOutDataSources");
            //根据本地表ID得到可用的外部数据源列表
            List<OutsideTable> listOutsideTable = DRS_CACHE_SERVICE.getAvailableOutDS(queryRequest.getLocalTable());
            watch.stop();

            if (listOutsideTable == null || listOutsideTable.isEmpty()) {
                log.error(String.format("[90002]: 本地表【%s】尚未配置外部数据对象,请联系系统管理员", queryRequest.getLocalTable()));
                throw new ServiceException(String.format("[90002]: 本地表【%s】尚未配置外部数据对象,请联系系统管理员", queryRequest.getLocalTable()));
            }

            watch.start("CheckLocalTableOutDS-checkOutTable");

            /**
             * 是否查询多个SourceId
             */
            int multiDsIdFlag = 0;
            // Only an ExtQueryRequest can name specific sources; a plain QueryRequest keeps the
            // full available list.
            if (queryRequest instanceof ExtQueryRequest) {
                /**
                 * 获取多个的sourceId
                 */
                String sourceIdStr = ((ExtQueryRequest) queryRequest).getSourceId();

                /**
                 * sourceId不为空,且不为*,则进行指定的查询
                 */
                if (!HelpFunction.isEmpty(sourceIdStr) && !"*".equals(sourceIdStr)) {
                    // The cast on the next line requires the sheet to be an ExtWorkSheet whenever
                    // a specific sourceId arrives.
                    multiDsIdFlag = 1;
                    ((ExtWorkSheet) sheet).setSpecialMultiQueryDs(true);

                    // Ids are trimmed, blanks are dropped and duplicates removed with insertion
                    // order kept, so " a, ,b,a" becomes [a, b].
                    String[] sourceIds = sourceIdStr.split(",");
                    LinkedHashSet<String> sourceIdSet = new LinkedHashSet<String>();
                    for (String sourceId : sourceIds) {
                        sourceId = StringUtils.trimToNull(sourceId);
                        if (sourceId != null) {
                            sourceIdSet.add(sourceId);
                        }
                    }
                    // A value made only of commas and spaces leaves the set empty. Otherwise the
                    // available list is replaced by checkOutTable's result, drawn from all
                    // external tables of the local table.
                    if (sourceIdSet.isEmpty()) {
                        throw new ServiceException(String.format("[50005]: 请求传递的指定的数据源(dataObjId)[%s]和数据源(sourceId)[%s]不匹配",
                                queryRequest.getLocalTable(), sourceIdStr));
                    }
                    /**
                     * 检查sourceIds是否有效
                     */
                    listOutsideTable = this.checkOutTable(sourceIdSet, queryRequest.getLocalTable());
                }
            }

            /**
             * 相关信息进行保存
             */
            sheet.setOutTableList(listOutsideTable);

            watch.stop();

            watch.start("CheckLocalTableOutDS-setOutTable");

            /**
             * 若sourceId为*或指定了多个sourceId,且尚未设置当前外部表,则取满足条件的第一个
             */
            if (("*".equals(queryRequest.getDsid()) || multiDsIdFlag == 1) && sheet.getCurrOutTable() == null) {
                // The list is never empty here: the available list was checked above, and
                // checkOutTable returns one table per id of a non-empty set or throws.
                sheet.setCurrOutTable(listOutsideTable.get(0));
            } else {
                // 如果组装的workflow初始化该值了，则不再继续设置
                if (sheet.getCurrOutTable() == null) {
                    /**
                     * 根据外部表ID获取外部 表对象
                     */
                    List<OutsideTable> found = DRS_CACHE_SERVICE.getOutsideTableByOutTableId(queryRequest.getDsid());
                    // Only the first table returned for the dsid is used; a null or empty result
                    // is reported as 90003.
                    OutsideTable outsideTable = found == null || found.isEmpty() ? null : found.get(0);
                    if (outsideTable == null) {//外部表对象为空
                        String msg = String.format("[90003]: 指定的数据源【%s】不存在", queryRequest.getDsid());
                        log.error(msg);
                        throw new ServiceException(msg);
                    }
                    sheet.setCurrOutTable(outsideTable);
                }
            }

            watch.stop();

            watch.start("CheckLocalTableOutDS-setOsdc");

            // The data source comes from the current table's outdsId; for JSON-RPC and web-service
            // JSON-RPC sources setOdsc is not called by this step.
            OutsideDataSource outsideDataSource = DRS_CACHE_SERVICE.getDSByDsId(sheet.getCurrOutTable().getOutdsId());
            int resType = outsideDataSource.getResType();
            if (log.isDebugEnabled()) {
                log.debug("CheckLocalTableOutDS外部数据源OutsideDataSource:【{}】", JSON.toJSONString(outsideDataSource));
            }
            if (resType != Const.DATASOURCE_TYPE_JSONRPC && resType != Const.DATASOURCE_TYPE_WEBSERVICE_JSONRPC) {
                OutsideDataSourceConfig odsc = DRS_CACHE_SERVICE.getOsdcByDsId(sheet.getCurrOutTable().getOutdsId());
                if (log.isDebugEnabled()) {
                    log.debug("CheckLocalTableOutDS外部数据源配置OutsideDataSourceConfig：【{}】", JSON.toJSONString(odsc));
                }
                sheet.setOdsc(odsc);
            }

            if (log.isDebugEnabled()) {
                log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]查询<<<");
            }

            watch.stop();
        } else {// 增、删、改、撤、操作
            if (log.isDebugEnabled()) {
                log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]录入>>>");
            }

            // For an ExtWorkSheet this either sets a current table or throws, so the main-table
            // fallback below can only apply to sheets of other types.
            checkLocalTableAndDs(sheet);

            IDUParameters idup = sheet.getIdup();

            for (Table table : idup.getTables()) {
                // Each table takes the first available external table for its name; none available
                // ends with 90004.
                List<OutsideTable> outTables = DRS_CACHE_SERVICE.getAvailableOutDS(table.getName());
                if (HelpFunction.isEmpty(outTables)) {
                    log.error(String.format("[90004]: 未找到本地表【%s】对应的外部数据对象", table.getName()));
                    throw new ServiceException(String.format("[90004]: 未找到本地表【%s】对应的外部数据对象", table.getName()));
                }
                table.setOutTable(outTables.get(0));
                // setOutDS runs for every main table, so with several main tables the last one's
                // data source remains on idup.
                if (table.isMainTable()) {
                    if (sheet.getCurrOutTable() == null) {
                        sheet.setCurrOutTable(table.getOutTable());
                    }
                    //直接查库,获取最新DB里外部数据源
                    OutsideDataSource ods = DaoService.getDataSourceDao().getDS(table.getOutTable().getOutdsId());
                    idup.setOutDS(ods);
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]录入<<<");
            }
        }

        // 记录各步骤的执行时间
        if (log.isInfoEnabled()) {
            // Only query operations start StopWatch tasks, so for other operations the list is
            // empty and the total is 0.
            List<Long> times = new ArrayList<Long>();
            if (watch.getTaskInfo() != null && watch.getTaskInfo().length > 0) {
                for (StopWatch.TaskInfo taskInfo : watch.getTaskInfo()) {
                    times.add(taskInfo.getTimeMillis());
                }
            }
            log.info("CheckLocalTableOutDS总耗时-{},各任务耗时:{}", watch.getTotalTimeMillis(), JSON.toJSONString(times));
        }

        if (log.isDebugEnabled()) {
            log.debug("CheckLocalTableOutDS[检查本地表对应的外部数据源]process<<<");
        }
    }

    /**
     * @Title: checkLocalTableAndDs
     * @Description: 检查录入数据本地表对应的外部数据源
     * @throws ServiceException
     * @return void
     */
    private void checkLocalTableAndDs(WorkSheet sheet) throws ServiceException {

        //本地表和外部表,以及外部数据源是一对多的关系,所以要加以判断
//    	ready表和normal表都可以有多个数据源
//    	每个本地表可能对应多个外部数据源，当前没记录本地表对应的外部表时，取第一个最为初始化值
//    	若有多个，只有本地表为ready表的情况下，允许sourceId为多个.目前校验暂时不做

        if (sheet instanceof ExtWorkSheet) {
            // Operations are scanned in order and the scan stops at the first one that yields a
            // current table; later operations are not checked.
            OperateReqBean operateReq = ((ExtWorkSheet) sheet).getOperateReqBean();
            List<ReqOperationBean> operateList = operateReq.getParams().getData().getOperations();
            if (!HelpFunction.isEmpty(operateList)) {
                for (ReqOperationBean operateBean : operateList) {
                    String localtable = operateBean.getDataObjId();
                    String dsId = operateBean.getSourceId();

                    List<OutsideTable> outsideTableList = DRS_CACHE_SERVICE.getOutsideTableByLocalTable(localtable);
                    if (HelpFunction.isEmpty(outsideTableList)) {
                        log.error(String.format("[90005]: 根据本地表【%s】找不到对应的外部表", localtable));
                        throw new ServiceException(String.format("[90005]: 根据本地表【%s】找不到对应的外部表", localtable));
                    }
                    /**
                     * sourceId为*或空,即任意的外部数据源,只取一条即可
                     */
                    if ("*".equals(dsId) || HelpFunction.isEmpty(dsId)) {
                        // '*' or an empty sourceId takes the first external table even if a
                        // current table was already set, unlike the explicit-id branch, which
                        // never overwrites one.
                        sheet.setCurrOutTable(outsideTableList.get(0));
                    } else {
                        /**
                         * 如果输入sourceId为多个,即指定外部数据源范围,目前使用第一个符合的
                         */
                        for (OutsideTable outsideTable : outsideTableList) {
                            // Tables are tried in the order the cache returns them, each compared
                            // with every listed id case-insensitively and without trimming, so the
                            // first matching table wins rather than the first id. Example:
                            // sourceId "ds2,ds3" over tables with ids ds1, ds3, ds2 picks the ds3
                            // table.
                            String[] dsIds = dsId.split(",");
                            for (String id : dsIds) {
                                if (outsideTable.getOutdsId().equalsIgnoreCase(id)) {
                                    if (sheet.getCurrOutTable() == null) {
                                        sheet.setCurrOutTable(outsideTable);
                                    }
                                    break;
                                }
                            }
                            // If a current table was already on the sheet, this stops after the
                            // first external table, matched or not.
                            if (sheet.getCurrOutTable() != null) {
                                break;
                            }
                        }
                    }

                    /**
                     * 如果当前的表已经有初始值了,就不再取后面的本地表
                     */
                    if (sheet.getCurrOutTable() != null) {
                        break;
                    }

                }

            }

            // With no current table, for example when no listed id matches any table, the request
            // fails with 90006.
            if (sheet.getCurrOutTable() == null) {
                log.error("[90006]: 找不到对应的外部表");
                throw new ServiceException("[90006]: 找不到对应的外部表");
            }

            // The connection config comes from the current table's data source, whichever branch
            // chose it.
            OutsideDataSourceConfig odsc = DRS_CACHE_SERVICE.getOsdcByDsId(sheet.getCurrOutTable().getOutdsId());
            sheet.setOdsc(odsc);
        }
    }

    /**
     * 检查 每个指定外部表与本地表的对应关系。只有有一个对应不起则认为无效
     *
     * @param dsIds
     * @param localTable
     * @return List<OutsideTable>
     * @throws ServiceException
     */
    private List<OutsideTable> checkOutTable(Set<String> dsIds, String localTable)
            throws ServiceException {

        // Ids are checked in the set's order, and each must equal an outdsId exactly, case
        // included, unlike the case-insensitive match in checkLocalTableAndDs. The first id with
        // no table throws 50005 naming that id. The result holds one table per id in id order, so
        // ids [b, a] over tables [a, b] give [b, a].
        List<OutsideTable> outTableList = DRS_CACHE_SERVICE.getOutsideTableByLocalTable(localTable);

        List<OutsideTable> list = new ArrayList<OutsideTable>();
        for (String dsId : dsIds) {
            boolean found = false;
            for (int i = 0; i < outTableList.size(); i++) {
                OutsideTable table = outTableList.get(i);
                if (table.getOutdsId().equals(dsId)) {
                    found = true;
                    list.add(table);
                    break;
                }
            }
            if (!found) {
                throw new ServiceException(String.format("[50005]: 请求传递的指定的数据源(dataObjId)[%s]和数据源(sourceId)[%s]不匹配",
                        localTable, dsId));
            }
        }

        return list;
    }

}
