/*
 * Turns a work sheet's raw results into response objects. If an earlier step left a QueryResult
 * with state 1, it throws with that result's message. For a query, each row map becomes one Data
 * array, in the order of the request's comma-separated local fields, using the local-to-outer
 * field map. The arrays go into a QueryResult stored back on the sheet, and a paged QueryResBean
 * is added for extended requests. For any other operation type, the per-operation results of an
 * ExtWorkSheet become an OperateResBean; if none exist and the return result starts with "0||", a
 * success entry is made for each requested operation.
 */
package com.ralvalor.drs.workflow.step.gotostep;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.Data;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.jg.SixInOne;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 步骤名:[封装查询结果]/EncaseQueryResult
 * </p>
 * 
 */
public class EncaseQueryResultImpl implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(EncaseQueryResultImpl.class);
    /**
     * Message put on each operation entry made for a "0||" return result.
     */
    private static final String SUCC_MSG = "操作成功";

    @Override
    public void process(final WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled())
            log.debug("EncaseQueryResult[封装查询结果]process>>>");
        // 处理类以失败结果(state=1)报告的错误交给调用方，不当作成功封装
        QueryResult failed = sheet.getQueryResult();
        // Checked before anything else so that a reported failure is raised rather than
        // overwritten by the QueryResult set further down.
        if (failed != null && failed.getState() == 1) {
            throw new ServiceException(failed.getErrMsg());
        }
        if (sheet.getDoType() == DataOperateType.query) {
            if (log.isDebugEnabled())
                log.debug("EncaseQueryResult[封装查询结果]查询>>>");
            List<HashMap<String, String>> rows = sheet.getQueryResultList();
            QueryRequest queryRequest = sheet.getQueryParameters();
            List<Data[]> dataRows = new ArrayList<Data[]>();
            // The index x reads both the row list and the translated-values list, so a non-empty
            // translated list must hold at least as many entries as there are rows.
            for (int x = 0; x < rows.size(); x++) {
                HashMap<String, String> row = rows.get(x);
                HashMap<String, String> translateValues = null;
                // When no field was translated the map stays null, and encaseAndTranslateRowData
                // then skips all dictionary handling for the row.
                if (!sheet.getTranslatedFieldsAndValues().isEmpty())
                    translateValues = sheet.getTranslatedFieldsAndValues().get(x);// 将本地字段按照外部字段别名存储记录的特殊字段（字典，sf，*，+）一个集合

                ArrayList<Data> dataRow = encaseAndTranslateRowData(sheet, row, translateValues);
                dataRows.add(dataRow.toArray(new Data[0]));
            }
            QueryResult queryResult = null;
            if (queryRequest instanceof ExtQueryRequest) {
                queryResult = new ExtQueryResult();
            } else
                queryResult = new QueryResult();
            queryResult.setLocalTable(sheet.getQueryParameters().getLocalTable());
            // Split exactly as in encaseAndTranslateRowData, so the name at index i labels the
            // Data at index i of every row.
            queryResult.setLocalFields(sheet.getQueryParameters().getLocalFields().split(","));
            // The row total is the full match count kept on the sheet, while currRows is only the
            // number of rows in this batch.
            queryResult.setRowTotal(sheet.getRowTotal());
            queryResult.setCurrRows(rows.size());
            queryResult.setRows(dataRows);
            sheet.setQueryResult(queryResult);
            // 关联数据时，工作表放出resBean
            if (queryRequest instanceof ExtQueryRequest && sheet.getCurrOutTable().getDataObjectType() != 5) {
                QueryResBean queryResBean = queryResult.convertToQueryResBean();
                ExtWorkSheet extSheet = (ExtWorkSheet) sheet;
                QueryReqDataBean reqData = extSheet.getQueryReqBean().getParams().getData();
                // Paging is echoed only when the request carried page info, with the total taken
                // from the sheet rather than from the rows returned.
                if (reqData.getPage() != null) {
                    queryResBean.getResult().getPage().setPageNo(reqData.getPage().getPageNo());
                    queryResBean.getResult().getPage().setPageSize(reqData.getPage().getPageSize());
                    queryResBean.getResult().getPage().setTotal(extSheet.getRowTotal());
                }
                List<QueryResDataBean> dataList = queryResBean.getResult().getData();
                if (dataList == null) {// 查出来的数据结果数为0的情况
                    dataList = Collections.emptyList();
                } else {
                    for (QueryResDataBean data : dataList) {
                        // Tags each returned record with the id of the outer data source it came
                        // from.
                        data.setSourceId(extSheet.getCurrOutTable().getOutdsId());
                    }
                }
                // The response id repeats the request id so the caller can pair them.
                queryResBean.setId(extSheet.getQueryReqBean().getId());
                extSheet.setQueryResBean(queryResBean);
            }
            if (log.isDebugEnabled())
                log.debug("EncaseQueryResult[封装查询结果]查询<<<");
        } else {
            if (log.isDebugEnabled())
                log.debug("EncaseQueryResult[封装查询结果]录入>>>");
            // 没有返回结果，保存的默认操作结果
            if (!HelpFunction.isEmpty(sheet.getReturnResult()) && sheet.getReturnResult().startsWith("0||") && sheet instanceof ExtWorkSheet
                    && HelpFunction.isEmpty(((ExtWorkSheet) sheet).getOperateResDataList())) {
                List<OperateResDataBean> operateResDataList = new ArrayList<OperateResDataBean>();
                OperateReqBean operateReqBean = ((ExtWorkSheet) sheet).getOperateReqBean();
                List<ReqOperationBean> operationList = operateReqBean.getParams().getData().getOperations();
                // One entry per requested operation, each with code "1", count 1 and the success
                // message, keyed by the request's operation id.
                for (ReqOperationBean reqOperationBean : operationList) {
                    OperateResDataBean operationData = new OperateResDataBean();
                    operationData.setOperationId(reqOperationBean.getOperationId());
                    operationData.setOperationCode(String.valueOf(1));
                    operationData.setOperationMsg(SUCC_MSG);
                    operationData.setOperationNum(1);
                    operateResDataList.add(operationData);
                }
                ((ExtWorkSheet) sheet).setOperateResDataList(operateResDataList);
            }
            if (sheet instanceof ExtWorkSheet && !HelpFunction.isEmpty(((ExtWorkSheet) sheet).getOperateResDataList())) {
                OperateReqBean operateReqBean = ((ExtWorkSheet) sheet).getOperateReqBean();
                OperateResBean operateResBean = new OperateResBean();
                operateResBean.setId(operateReqBean.getId());
                OperateResultBean operateResultBean = new OperateResultBean();
                // The overall code and message are fixed and do not reflect the codes of the
                // individual entries.
                int code = 1;
                String msg = "操作记录完成!";
                List<OperateResDataBean> resDataList = ((ExtWorkSheet) sheet).getOperateResDataList();
                operateResultBean.setCode(code);
                operateResultBean.setMsg(msg);
                operateResultBean.setData(resDataList);
                operateResBean.setResult(operateResultBean);
                ((ExtWorkSheet) sheet).setOperateResBean(operateResBean);
            }
            if (log.isDebugEnabled())
                log.debug("EncaseQueryResult[封装查询结果]录入<<<");
        }
        if (log.isDebugEnabled())
            log.debug("EncaseQueryResult[封装查询结果]process<<<");
    }

    /**
     * <p>
     * 封装行数据
     * </p>
     */
    private ArrayList<Data> encaseAndTranslateRowData(WorkSheet sheet, final HashMap<String, String> row, HashMap<String, String> translateValues) {
        // Produces one Data per local field, in request order. The Data is added to the list
        // before it is filled, so a field with no mapping or an empty value still holds its
        // position as an empty Data.
        LinkedHashMap<String, String> localToOutMaps = sheet.getLocalOutMapFields();
        ArrayList<Data> dataList = new ArrayList<Data>();
        String[] localFields = sheet.getQueryParameters().getLocalFields().split(",");
        String localField = null, outField = null, value = "";
        Data data = null;
        for (int x = 0; x < localFields.length; x++) {
            data = new Data();
            dataList.add(data);
            localField = localFields[x];
            outField = localToOutMaps.get(localField);
            // No outer field is mapped, so this position stays an empty Data.
            if (HelpFunction.isEmpty(outField)) {
                if (log.isDebugEnabled()) {
                    log.debug("本地字段：{}，没有外部字段", localField);
                }
            } else {
                // A mapping such as "a+b" joins several outer columns into one value; it splits
                // into ["a","b"].
                if (outField.indexOf("+") > -1) {
                    String[] manyOutFields = outField.split("\\+");
                    processOne2Many(sheet, manyOutFields, data, row, translateValues);
                } else {
                    value = row.get(outField);
                    OutsideTableColumn outColumn = FieldsMapCache.getOutColumn(sheet.getCurrOutTable().getId(), outField);
                    // 发送目的地省份&&查询字段为给定域集合中
                    if (HelpFunction.isEmpty(value) && !"sf".equalsIgnoreCase(outColumn.getFieldEnName())) {
                        continue;
                    }
                    data.setValue(value);
                    String sfjc = "";
                    // The sheet's own sf wins when it is not blank; otherwise the static
                    // SixInOne.sfjc is used.
                    if (StringUtils.isNotBlank(sheet.getSf())) {
                        sfjc = sheet.getSf();
                    } else
                        sfjc = SixInOne.sfjc;
                    if ("sf".equalsIgnoreCase(outColumn.getFieldEnName())) {
                        data.setValue(sfjc);
                    }
                    // A cut-type-1 value of exactly 6 characters is prefixed, so "123456" becomes
                    // sfjc + "123456". This branch excludes the format and dictionary branches
                    // below.
                    if (outColumn.getCutType() == 1 && data.getValue().length() == 6) {
                        data.setValue(sfjc + data.getValue());
                    } else if (!"date".equalsIgnoreCase(outColumn.getFieldType()) && !"timestamp".equalsIgnoreCase(outColumn.getFieldType())
                            && !HelpFunction.isEmpty(outColumn.getFormat())) {
                        data.setValue(formatStrDate(outColumn.getFormat(), data.getValue()));
                    } else {
                        // Dictionary translation is reached only when neither the prefix rule nor
                        // the format rule applied.
                        OutsideTableColumn otc = sheet.getTranslateOutFields().get(outField);
                        if (otc != null && translateValues != null) {
                            data.setCode(true);
                            addDictValue(data, translateValues.get(outField));
                        }
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 把格式中的分隔符按相同位置插入到值中
     */
    private String formatStrDate(String format, String value) {
        // Copies each format character matched by Const.dataPatternKey into the value at the same
        // index, working left to right so that earlier inserts shift later ones. Example: if only
        // '-' matches, format "xxxx-xx-xx" with value "12345678" gives "1234-56-78". The value
        // must be at least as long as each insert position.
        StringBuilder newValue = new StringBuilder(value);
        char[] arr = format.toCharArray();
        for (int x = 0; x < arr.length; x++) {
            if (Const.dataPatternKey.matcher(arr[x] + "").find()) {
                newValue.insert(x, arr[x]);
            }
        }
        return newValue.toString();
    }

    /**
     * Joins the values of the listed outer columns, in order and with no separator, into the
     * single Data value. A translated column adds only its dictionary value, looked up by its
     * lower-cased English name, and adds nothing when that value is missing.
     */
    private void processOne2Many(WorkSheet sheet, String[] manyOutFields, Data data, final HashMap<String, String> row, HashMap<String, String> translateValues) {
        StringBuilder values = new StringBuilder();
        String val = null, dv = null;
        String sfjc = "";
        if (StringUtils.isNotBlank(sheet.getSf())) {
            sfjc = sheet.getSf();
            // Also writes "sf" into the caller's row map, so the row is changed for later reads.
            row.put("sf", sfjc);
        } else
            sfjc = SixInOne.sfjc;
        for (String mof : manyOutFields) {
            val = row.get(mof);
            OutsideTableColumn otc = sheet.getTranslateOutFields().get(mof);
            if (otc != null && translateValues != null) {
                dv = translateValues.get(otc.getFieldEnName().toLowerCase());
                if (dv != null) {
                    values.append(dv);
                }
            } else if (val != null || (otc != null && "sf".equalsIgnoreCase(otc.getFieldEnName()))) {
                otc = FieldsMapCache.getOutColumn(sheet.getCurrOutTable().getId(), mof);
                // 发送目的地省份&&查询字段为给定域集合中
                if ("sf".equalsIgnoreCase(otc.getFieldEnName())) {
                    val = sfjc;
                }
                // Unlike the single-field path, the prefix here is added with no check on the
                // value's length.
                if (otc.getCutType() == 1) {
                    val = sfjc + val;
                }
                values.append(val);
            }
        }
        data.setValue(values.toString());
    }

    /**
     * <p>
     * 添加字典值
     * </p>
     */
    private void addDictValue(Data data, String dictValue) {
        // codeValue always keeps the raw code; the shown value is replaced only when the
        // dictionary gave a non-empty text.
        if (HelpFunction.isEmpty(dictValue)) {
            data.setCodeValue(data.getValue());// 这里存在字典，但是从字典中根据code没找到对应的值，那么就原值返回（也含义包含0，1）
        } else {
            data.setCodeValue(data.getValue());
            data.setValue(dictValue);
        }
    }
}
