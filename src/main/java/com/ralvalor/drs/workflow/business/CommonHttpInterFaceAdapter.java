/*
 * Sends one outside-table operation as a JSON POST to the URL of the current table's data source
 * and stores the reply on the WorkSheet, after first running OrganizeSql on the sheet. A query
 * turns the translated where text into an ampersand-joined condition string, sends it with paging
 * and ordering, and maps the returned column names and rows into the sheet's result list and row
 * total. Any other operation type packs every row's values under the first row's column names,
 * type code and condition. An HTTP failure, a null parse result or a state of 0 throws
 * ServiceException.
 */
package com.ralvalor.drs.workflow.business;

import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.Bean.IDUBean;
import com.ralvalor.drs.workflow.Bean.QueryParamBean;
import com.ralvalor.drs.workflow.Bean.QueryResutlDataBean;
import com.ralvalor.drs.workflow.Bean.ResultBean;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-instance state; everything it reads and writes travels in the WorkSheet, and its
 * two services are static fields shared by all instances, resolved through BeanUtils once when the
 * class is initialized.
 */
@Deprecated
public class CommonHttpInterFaceAdapter implements WorkFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonHttpInterFaceAdapter.class);
    private static final String OPERATE_TYPE_INSERT = "A";
    private static final String OPERATE_TYPE_UPDATE = "U";
    private static final String OPERATE_TYPE_DELETE = "D";
    private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
    private static final DrsCacheService drsCacheService = BeanUtils.getBean(DrsCacheService.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("start CommonHttpInterFaceAdapter");
        }

        //组装where
        new OrganizeSql().process(sheet);

        //获取待访问表
        OutsideTable ot = sheet.getCurrOutTable();

        //获取待访问表数据源
        OutsideDataSource ds = drsCacheService.getDSByDsId(ot.getOutdsId());

        String url = ds.getUrl();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("invokeUrl:{}", url);
        }

        //查询操作
        if (sheet.getDoType() == DataOperateType.query) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("query business");
            }
            // Paging is always switched on; beginNo is filled from the request's page number as
            // given, and ordering comes from the table's condition text.
            QueryParamBean queryParamBean = new QueryParamBean();
            queryParamBean.setBeginNo(sheet.getQueryParameters().getPageNumber());
            queryParamBean.setPageSize(sheet.getQueryParameters().getPageSize());
            queryParamBean.setPage(true);
            queryParamBean.setOrderBy(ot.getCondition());

            String translateWhereSql = sheet.getTranslateWhereSql();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("translateWhereSql:{}", translateWhereSql);
            }
            // Turns SQL-like where text into query-string style: "name = 'Tom' and age = 3"
            // becomes "name = Tom&age = 3". Only a lowercase and with whitespace on both sides is
            // split, and every single quote is dropped.
            String conditions = translateWhereSql.replaceAll("\\s+and\\s+", "&").replaceAll("'", "");
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("conditions:{}", conditions);
            }
            // Continuing the example with columns name and age, dealBlankSpace gives "name=
            // Tom&age= 3": one whitespace after each column name goes, and the space after =
            // stays.
            conditions = dealBlankSpace(ot.getId(), conditions);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("deal conditions:{}", conditions);
            }
            queryParamBean.setConditions(conditions);

            String queryJson = JsonUtil.toJsonStr(queryParamBean);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("queryJson:{}", queryJson);
            }
            HttpResult httpResult = httpClientOperate.doPostJson(url, queryJson);

            if (!httpResult.isSucc()) {
                throw new ServiceException("调用接口失败:" + httpResult.getErrMsg());
            }
            String result = httpResult.getContent();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("result:{}", result);
            }
            ResultBean<QueryResutlDataBean> resutlDataBeanQueryResultBean =
                    JsonUtil.readValue(result, new TypeReference<ResultBean<QueryResutlDataBean>>() {
                    });
            // A null parse result is treated as a reply of the wrong shape; after that, state 0
            // means the service refused, and any other state is accepted.
            if (resutlDataBeanQueryResultBean == null) {
                throw new ServiceException("调用接口失败，接口返回格式不正确！");
            }
            if (resutlDataBeanQueryResultBean.getState() == 0) {
                throw new ServiceException("接口返回状态为0，调用接口失败:" + resutlDataBeanQueryResultBean.getMsg());
            }
            List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();

            QueryResutlDataBean resutlDataBean = resutlDataBeanQueryResultBean.getData();
            List<String> columnNames = resutlDataBean.getColumnName();
            List<String[]> dataList = resutlDataBean.getData();
            // A null or empty data list leaves the result empty, but rowTotal is still set from
            // totalSize below.
            if (dataList != null && dataList.size() > 0) {
                for (String[] datas : dataList) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Keys come from columnName by position: names [id, name] and row ["7", "Ann"]
                    // give {id=7, name=Ann}. Extra row entries are ignored, and a row shorter than
                    // the name list throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < columnNames.size(); i++) {
                        hashMap.put(columnNames.get(i), datas[i]);
                    }
                    maps.add(hashMap);
                }
            }

            sheet.setRowTotal(resutlDataBean.getTotalSize());
            sheet.setQueryResult(maps);
        } else {//增删改操作
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("idu business");
            }
            IDUBean iduBean = new IDUBean();
            // The first table's first row alone decides the column names, the type code and the
            // condition; an empty table list or row list throws IndexOutOfBoundsException.
            ArrayList<Table> tableList = sheet.getIdup().getTables();
            List<Row> rowList = tableList.get(0).getRows();
            List<Column> columns = rowList.get(0).getColumns();
            Row row = rowList.get(0);
            String type = OPERATE_TYPE_INSERT;
            // For any non-insert row the translated condition is flattened, e.g. "where id = '5'
            // and name = 'x'" becomes "id=5&name=x": and turns into &, quotes and then all
            // whitespace are removed, and finally every "where" is cut out.
            if (row.getType() != DataOperateType.insert) {
                iduBean.setCondition(row.getTranslateCondition().replaceAll("\\s+and\\s+", "&").replaceAll("'", "")
                        .replaceAll("\\s+", "").replaceAll("where", ""));
            }

            // Only update and delete change the code; any other row type, insert included, is sent
            // as A.
            if (row.getType() == DataOperateType.update) {
                type = OPERATE_TYPE_UPDATE;
            }

            if (row.getType() == DataOperateType.delete) {
                type = OPERATE_TYPE_DELETE;
            }

            iduBean.setType(type);

            // Names are the getFieldEnName values of the first row's outside columns, in column
            // order; each data row below is matched to them by position.
            List<String> columnNames = new ArrayList<String>();
            for (Column column : columns) {
                columnNames.add(column.getOutColumn().getFieldEnName());
            }
            List<String[]> dataList = new ArrayList<String[]>();
            iduBean.setColumnName(columnNames);
            // Every row of every table is sent as its column values in order, but all rows go
            // under the first row's type code and condition.
            for (Table table : tableList) {
                List<Row> rows = table.getRows();
                for (Row rowData : rows) {
                    List<Column> columnData = rowData.getColumns();
                    String[] data = new String[columnData.size()];
                    for (int i = 0; i < columnData.size(); i++) {
                        data[i] = columnData.get(i).getValue();
                    }
                    dataList.add(data);
                }
            }
            iduBean.setData(dataList);

            String invokeJson = JsonUtil.toJsonStr(iduBean);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("invokeJson:{}", invokeJson);
            }
            HttpResult httpResult = httpClientOperate.doPostJson(url, invokeJson);

            if (!httpResult.isSucc()) {
                throw new ServiceException("调用接口失败:" + httpResult.getErrMsg());
            }
            String result = httpResult.getContent();
            ResultBean resultBean =
                    JsonUtil.readValue(result, ResultBean.class);
            if (resultBean == null) {
                throw new ServiceException("调用接口失败，接口返回格式不正确！");
            }
            if (resultBean.getState() == 0) {
                throw new ServiceException("接口返回状态为0，调用接口失败:" + resultBean.getMsg());
            }
            sheet.setReturnResult("0||ok");
        }
    }

    /**
     * Turns "name =" into "name=" for every column the cache lists for the table: the pattern is
     * the column name after a word boundary plus one whitespace character, matched without regard
     * to case and replaced by the name as configured. The boundary keeps "userid " from matching
     * the column id. Null or empty conditions come back unchanged.
     */
    private String dealBlankSpace(String tableId, String conditions) {
        if (StringUtils.isNotEmpty(conditions)) {
            List<OutsideTableColumn> allColumns = drsCacheService.getAllColumns(tableId);
            for (OutsideTableColumn one : allColumns) {
                conditions = Pattern.compile("\\b" + one.getFieldEnName() + "\\s",
                        Pattern.CASE_INSENSITIVE).matcher(conditions).replaceAll(one.getFieldEnName());
            }
        }
        return conditions;
    }

    /**
     * Runs the same replacement on a fixed string with keys id and account and prints it: "id ="
     * and "account =" lose their space, while "userid =" keeps it because no word boundary comes
     * before its id.
     */
    public static void main(String[] args) {
        String str = "id =e0a565a858ab4cf4b22ff6a7e99d0ebf&account =admin&userid =weid ";
        List<String> list = new ArrayList<String>();
        list.add("id");
        list.add("account");
        for (String key : list) {
            str = Pattern.compile("\\b" + key + "\\s",
                    Pattern.CASE_INSENSITIVE).matcher(str).replaceAll(key);
        }
        System.out.println(str);
    }
}
