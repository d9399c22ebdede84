/*
 * Moves file content between the workflow and a remote OA service over HTTP. A query downloads a
 * file by type and stored name, and any other operation uploads file content taken from collected
 * column values. Both paths run OrganizeSql first and resolve a unit ID, which may be in
 * "unit#parent" form, through DataInit. They then replace the host in the configured data source
 * URL with that unit's IP and send the request through OAClient. A download reply becomes at most
 * one query row, and an upload succeeds only on a reply that is non-empty, not "*" and not
 * starting with "err".
 */
package com.ralvalor.drs.business.hn.oa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.oa.IntFaceType;
import com.ralvalor.drs.wsclient.hn.oa.InvokerParams;
import com.ralvalor.drs.wsclient.hn.oa.OAClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件上传与下载
 */
public class FileLoad implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(FileLoad.class);

    /**
     * A query calls downloadFile with c_type and c_memoryname. Any other operation calls
     * uploadFile with values from the first row of the first table.
     */
    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        log.debug("fileLoad processing...");
        // 首先组织查询条件
        new OrganizeSql().process(sheet);
        // 初始化工具类对象
        DataInit di = new DataInit();
        // 判断查询还是处理
        if (DataOperateType.query.equals(sheet.getDoType())) {
            log.debug("downloadFile...");
            // 拼装查询参数请求condition
            LinkedHashMap<String, String> conditions = SqlUtils.fetchQueryCondition(sheet.getQueryParameters()
            .getCondition());
            // 请求参数
            String type = conditions.get("c_type");
            String memoryName = conditions.get("c_memoryname");
            // 获取所属单位ID值
            String unitId = conditions.get("c_unitid");
            // c_unitid is required; getPunitId calls indexOf on it. Without "#" it is used
            // unchanged.
            unitId = getPunitId(unitId, di);
            // The address uses the resolved ID: "5#7" gives "7", and "5#-1" gives unit 5's parent
            // from v_unit_info. An empty result stops here, before any HTTP call is made.
            if (HelpFunction.isEmpty(unitId)) {
                throw new ServiceException("无法获取上级单位ID");
            }
            // The data source is picked by the current out table's outdsId. replaceWsdlIp keeps
            // its URL but swaps the host for the unit's IP from t_unit, or for "" if the unit has
            // no cached entry.
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }
            // 构造调用参数
            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
            .setType(type)
            .setMemoryName(memoryName).setInterFaceType(IntFaceType.downloadFile);
            // 触发请求
            OAClient client = new OAClient(params);
            String resultStr;
            try {
                // Any failure of the request, checked or unchecked, is rethrown as a
                // ServiceException with the same message.
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }
            // 解析结果
            analysisWsRes(resultStr, sheet);
        } else {
            log.debug("uploadFile...");
            // 实际上只取第一张表就可以了
            List<Table> tables = sheet.getIdup().getTables();
            // Only the first table's first row is read, and any further tables or rows are
            // ignored.
            if (HelpFunction.isEmpty(tables)) {
                throw new ServiceException("采集Table为空");
            }
            // 取出row值
            List<Row> rows = tables.get(0).getRows();
            if (HelpFunction.isEmpty(rows)) {
                throw new ServiceException("采集Row为空");
            }
            // 取出列
            List<Column> columns = rows.get(0).getColumns();
            // 获取需要的列值
            String unitId = null;
            // Each value stays null when no column matches. If a name appears twice, the later
            // column overwrites the earlier value.
            String fileByteBuf = null;
            String type = null;
            String fileName = null;
            // 循环遍历取出
            for (Column col : columns) {
                // Names are compared in lower case, so "C_UnitId" also counts as c_unitid.
                if ("c_unitid".equals(col.getName().toLowerCase())) {
                    unitId = col.getValue();
                } else if ("c_filebytebuf".equals(col.getName().toLowerCase())) {
                    fileByteBuf = col.getValue();
                } else if ("c_type".equals(col.getName().toLowerCase())) {
                    type = col.getValue();
                } else if ("c_filename".equals(col.getName().toLowerCase())) {
                    fileName = col.getValue();
                }
            }
            // 单位ID处理
            unitId = getPunitId(unitId, di);
            // With no c_unitid column, unitId is still null here. getPunitId then returns null,
            // and the check below fails.
            if (HelpFunction.isEmpty(unitId)) {
                throw new ServiceException("无法获取上级单位ID");
            }
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
            if (null == ds) {
                throw new ServiceException("数据源映射配置不完整");
            }
            // The resolved unit ID is sent as a parameter as well as being used to build the
            // address.
            InvokerParams params = new InvokerParams().setWsAddress(di.replaceWsdlIp(ds.getUrl(), unitId))
                .setFileByteBuf(fileByteBuf).setType(type).setFileName(fileName).setUnitId(unitId)
                .setInterFaceType(IntFaceType.uploadFile);
            OAClient client = new OAClient(params);
            String resultStr;
            try {
                resultStr = client.exeHttpRequest();
            } catch (Exception e) {
                log.error("client invoke error : {}", e.getMessage());
                throw new ServiceException(e.getMessage());
            }
            // 判断返回结果来确定是否成功
            if (HelpFunction.isEmpty(resultStr) || "*".equals(resultStr)) {
                // The empty and "*" replies are checked before the error prefix. A reply such as
                // "ERR: x" fails with that text appended to the message.
                throw new ServiceException("上传接口返回为空");
            }
            // 是否返回错误
            if (resultStr.toLowerCase().startsWith("err")) {
                throw new ServiceException("上传接口返回错误:" + resultStr);
            }
            // "0||ok" marks success, and no query rows are set for an upload.
            sheet.setReturnResult("0||ok");
        }
    }

    /**
     * 处理返回结果到结果集中去
     * @param resultStr 返回结果
     * @param sheet 上下文流程数据
     */
    private void analysisWsRes(final String resultStr, final WorkSheet sheet) {
        // An empty, "*" or "err"-prefixed reply gives zero rows rather than an error. Otherwise
        // the whole reply becomes one row under c_fileByteBuf.
        List<HashMap<String, String>> kvMapList = Lists.newArrayList();
        HashMap<String, String> kvMaps = Maps.newHashMap();
        if (HelpFunction.isEmpty(resultStr) || "*".equals(resultStr) || resultStr.toLowerCase().startsWith("err")) {
            sheet.setRowTotal(0L);
            sheet.setQueryResult(kvMapList);
            return;
        }
        // 目前返回就只有一个字段
        kvMaps.put("c_fileByteBuf", resultStr);
        // The result key keeps the mixed-case name c_fileByteBuf, while the input conditions are
        // read with lower-case keys.
        kvMapList.add(kvMaps);
        sheet.setRowTotal(1L);
        sheet.setQueryResult(kvMapList);
    }

    /**
     * 拿取上级单位ID
     * @param unitid 单位ID
     * @param di 初始化工具类
     * @return 上级单位ID
     */
    private String getPunitId(final String unitid, final DataInit di) {
        // "a#b" gives b unless b is "-1", which looks up a's parent. Text without "#", or with '#'
        // at index 0, is returned unchanged. There must be text after "#".
        String retUnitid = unitid;
        // 形如"单位ID#上级单位ID"时,需要取出本地单位的上级单位
        if (retUnitid != null && retUnitid.indexOf("#") > 0) {
            String punitid = "";
            String[] array = null;
            array = retUnitid.split("#");
            // "5#" splits into one element, so punitid is null, which getPUnitId returns
            // unchanged. "a#b#c" uses only a and b.
            punitid = array.length > 1 ? array[1] : null;
            retUnitid = array[0];
            // 再进一步在当前库中找寻上级单位
            retUnitid = di.getPUnitId(retUnitid, punitid);
        }
        // Null input, or text whose first "#" is at index 0 or absent, comes back as given.
        return retUnitid;
    }
}
