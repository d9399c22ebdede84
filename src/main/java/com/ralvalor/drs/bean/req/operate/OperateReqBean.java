/*
 * Carries a data-operation request and turns it into the row-oriented ExtIDURequest used
 * downstream. convertToIDURequest copies the transaction type and the user's sfzh into the
 * request. It then groups operations by their dataObjId, one table per distinct id, and makes one
 * row per data item, mapping operation type 1 to insert, 2 to update and anything else to delete.
 * Finally it keeps a reference back to this bean.
 */
package com.ralvalor.drs.bean.req.operate;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.UserInfo;
import com.ralvalor.drs.bean.req.ReqCommonBean;
import com.ralvalor.drs.service.IfaceColumn;
import com.ralvalor.drs.service.IfaceRow;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.util.DataOperateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperateReqBean extends ReqCommonBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private OperateParamBean params;

    public OperateParamBean getParams() {
        return params;
    }

    public void setParams(OperateParamBean params) {
        this.params = params;
    }

    /**
     * Static accessor for the serialization constant. It plays no part in the conversion.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Precondition: params, its data and its userInfo must be non-null, or the first lines throw
     * NullPointerException. A null or empty operation list is not an error and yields a request
     * with an empty table list.
     */
    public ExtIDURequest convertToIDURequest(){

        ExtIDURequest iduRequest = new ExtIDURequest();

        OperateReqDataBean operateData = this.getParams().getData();
        UserInfo userInfo = operateData.getUserInfo();

        iduRequest.setTransactionType(operateData.getTransaction());
        iduRequest.setUserId(userInfo.getSfzh());



        ArrayList<IfaceTable> tableList = new ArrayList<>();

        // Grouping goes through a HashMap, so the order of tables in the result follows hash
        // iteration, not request order. Rows inside one table do keep request order.
        Map<String ,List<ReqOperationBean>> tableAndRows = new HashMap<>();
        String mainTable = "";
        //进行分类处理，按表分类的移动语句在一个IduTable中
          List<ReqOperationBean> operateList = operateData.getOperations();

          if(!HelpFunction.isEmpty(operateList)) {
              for (ReqOperationBean operateBean : operateList) {

                //同一数据对象的操作放在同一个表对象中
                String localtable = operateBean.getDataObjId();
                int type = operateBean.getOperationType();
                String operateId = operateBean.getOperationId();
                //设置主表
                  if(HelpFunction.isEmpty(iduRequest.getMianTable())) {
                      iduRequest.setMianTable(localtable);
                      mainTable = localtable;
                  }

                // Fetch-or-create the list for this table. The put below is harmless for an
                // existing key because it stores the same list again.
                List<ReqOperationBean> operateItemList = null;
                if ( !tableAndRows.containsKey(localtable)) {
                    operateItemList = new ArrayList<>();
                } else {
                    operateItemList =tableAndRows.get(localtable);
                }
                operateItemList.add(operateBean);
                tableAndRows.put(localtable,operateItemList);
               }


              // Example: operations [A insert with 2 data items, B delete with no data, A update
              // with 1 data item] give main table A. Table A gets rows insert, insert, update.
              // Table B gets one delete row carrying only the condition.
              Set<Map.Entry<String, List<ReqOperationBean>>> entrySet = tableAndRows.entrySet();
              if(entrySet != null && !entrySet.isEmpty()){
                  for(Map.Entry<String ,List<ReqOperationBean>> entry: entrySet){

                      IfaceTable table =new IfaceTable();
                      table.setName(entry.getKey());
                      // Only non-main tables are explicitly flagged false. The main table keeps
                      // whatever flag a new IfaceTable starts with.
                      if(!entry.getKey().equals(mainTable)){
                        table.setMainTable(false);
                      }

                      List<IfaceRow> rowList = new ArrayList<>();
                      List<ReqOperationBean> operates =entry.getValue();
                      if(!HelpFunction.isEmpty(operates)){

                          for(ReqOperationBean bean :operates) {

                              List<OperateData> dataList = bean.getData();
                              // Each data item becomes its own row, so one operation with three
                              // items produces three rows sharing the same operation id and
                              // condition.
                              if (!HelpFunction.isEmpty(dataList)) {

                                  for (OperateData data : dataList) {

                                      List<OperateFieldValue> fvList = data.getFieldValues();

                                      List<IfaceColumn> columnList = new ArrayList<>();
                                      if(!HelpFunction.isEmpty(fvList)) {
                                          for (OperateFieldValue fv : fvList) {

                                              IfaceColumn column = new IfaceColumn();
                                              column.setName(fv.getField());
                                              // Empty field values are normalised to "", so
                                              // columns never carry the raw empty value.
                                              column.setValue(HelpFunction.isEmpty(fv.getValue())?"":fv.getValue());
                                              columnList.add(column);
                                          }
                                      }
                                      // A data item with no field values still produces a row,
                                      // with an empty column list.
                                      IfaceRow row = new IfaceRow();
                                      int operateType = bean.getOperationType();
                                      //操作类型: 1=insert, 2=update, 其他=delete
                                      row.setType(1 == operateType ? DataOperateType.insert : (2 == operateType ? DataOperateType.update : DataOperateType.delete));
                                      row.setSrcCondition(bean.getCondition());
                                      row.setColumn(columnList);
                                      row.setOperateId(bean.getOperationId());
                                      rowList.add(row);
                                  }
                              }else{
                                  // An operation with no data items produces a row only when it is
                                  // type 3, which deletes by condition alone. Types 1 and 2 with
                                  // no data are dropped silently.
                                  if (3 == bean.getOperationType()) {
                                      IfaceRow row = new IfaceRow();
                                      row.setType(DataOperateType.delete);
                                      row.setSrcCondition(bean.getCondition());
                                      row.setOperateId(bean.getOperationId());
                                      rowList.add(row);
                                  }
                              }
                          }
                      }
                      table.setRow(rowList);
                      tableList.add(table);
                  }
              }
          }
          iduRequest.setTable(tableList);
          iduRequest.setOperateReqBean(this);

          return iduRequest;
    }
}
