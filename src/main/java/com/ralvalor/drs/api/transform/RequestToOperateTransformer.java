/*
 * Validates an incoming web-services operate request, which holds a batch of add, update and
 * delete operations, and converts it into an OperateReqBean. The transform method makes two passes
 * over the operations list. The first pass checks every operation and rejects repeated operation
 * ids. The second pass, reached only if all checks pass, builds the ReqOperationBean list, so a
 * bad entry anywhere throws before any output is assembled. User info and the params-level sign
 * travel alongside, and the result keeps the request's id and method.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.UserInfo;
import com.ralvalor.drs.bean.req.operate.OperateData;
import com.ralvalor.drs.bean.req.operate.OperateFieldValue;
import com.ralvalor.drs.bean.req.operate.OperateParamBean;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.OperateReqDataBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.wbs.bean.FieldValuesType;
import com.ralvalor.drs.wbs.bean.OperationReqType;
import com.ralvalor.drs.wbs.bean.OperationsType;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.util.WbsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestToOperateTransformer implements Transformer<Request,OperateReqBean>{

    /**
     * Matches only incoming WebServices calls whose method is "operate". The object argument is
     * not read.
     */
    @Override
    public boolean support(HandlerContext context, Object object) {
        if(context.getType() == HandlerContext.Type.WebServices
                && context.isIncoming()
                && ("operate".equals(context.getMethod()))) {
            return true;
        }
        return false;
    }

    @Override
    public OperateReqBean transform(HandlerContext context, Request request) throws TransformException {
        ParamsType paramsType = request.getParams();
        // The data node must be present before any of the many getData() reads that follow.
        if(paramsType.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        OperateReqDataBean operateReqDataBean = new OperateReqDataBean();

        //验证会话ID是否合法
        if(HelpFunction.isEmpty(paramsType.getData().getSessionId())){
            throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
        }
        operateReqDataBean.setSessionId(paramsType.getData().getSessionId());

        //验证是版本号是否合法
        if( HelpFunction.isEmpty( paramsType.getData().getVersion() )){
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }
        if (Transformer.isVersionTooLow(paramsType.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }
        operateReqDataBean.setVersion(paramsType.getData().getVersion());


        operateReqDataBean.setSessionId(paramsType.getData().getSessionId());

        //是否开启事务标值是否合法
        if(1!=paramsType.getData().getTransaction()&&0!=paramsType.getData().getTransaction()){
            throw new TransformException("[40019]: 请求Body中，开启事务标记transaction节点值不正确");
        }

        // userInfo is checked here, before the operations, but its fields are read only after the
        // first pass has finished.
        if( null == paramsType.getData().getUserInfo()){
            throw new TransformException("[40018]: 请求Body中，userInfo节点为空");
        }

        //验证批量操作对象operations节点
        List<OperationsType> operationsTypeList = paramsType.getData().getOperations();
        if(HelpFunction.isEmpty(operationsTypeList)){
            throw new TransformException("[40020]: 请求Body中，操作对象operations节点为空");
        }
        // The map is used as a set: only its keys matter, and every value is the empty string. It
        // is created per call, so operation ids need to be unique only within one request.
        Map<String,String> operateIdMap = new HashMap<>();
        for(OperationsType operationsType:operationsTypeList){
            if(HelpFunction.isEmpty(operationsType.getDataObjId())){
                throw new TransformException("[40003]: dataObjId(资源ID)为空");
            }
            if(HelpFunction.isEmpty(operationsType.getOperationId())){
                throw new TransformException("[40024]: 请求Body中，operations节点存在operateId为空");
            }
            // The duplicate check runs after the two emptiness checks, so an empty operation id
            // throws 40024 rather than 40021.
            checkOperateIdRepat(operateIdMap,operationsType.getOperationId());

            // Type 1 (add, per its message) and type 2 (update) need a non-empty data list in
            // which every record has field values with non-empty field names. The two branches
            // differ only in the message for a record with no fields. Type 3 needs a condition
            // instead, and any other code throws 40017.
            if(!(operationsType.getOperationType()==1
                    ||operationsType.getOperationType()==2
                    ||operationsType.getOperationType()==3)){
                throw new TransformException("[40017]: 请求Body中，操作类型operationType节点值不正确");
            }else if(1 == operationsType.getOperationType()){
                List<OperationReqType> dataList = operationsType.getData();
                if(HelpFunction.isEmpty(dataList)){
                    throw new TransformException("[40022]: 操作对象operations中数据对象数组data为空");
                }
                for(OperationReqType data:dataList){
                    List<FieldValuesType> fieldValuesTypeList = data.getFieldValues();
                    if(HelpFunction.isEmpty(fieldValuesTypeList)){
                        throw new TransformException("添加操作的记录字段个数为0!");
                    }
                    for(FieldValuesType fieldValues:fieldValuesTypeList){
                        if(HelpFunction.isEmpty(fieldValues.getField())){
                            throw new TransformException("[40025]: 请求Body中，operations节点中data节点存在field为空");
                        }
                    }
                }
            }else if(2 == operationsType.getOperationType()){
                List<OperationReqType> dataList = operationsType.getData();
                if(HelpFunction.isEmpty(dataList)){
                    throw new TransformException("[40022]: 操作对象operations中数据对象数组data为空");
                }
                for(OperationReqType data:dataList){
                    List<FieldValuesType> fieldValuesTypeList = data.getFieldValues();
                    if(HelpFunction.isEmpty(fieldValuesTypeList)){
                        throw new TransformException("更新操作的记录字段个数为0!");
                    }
                    for(FieldValuesType fieldValues:fieldValuesTypeList){
                        if(HelpFunction.isEmpty(fieldValues.getField())){
                            throw new TransformException("[40025]: 请求Body中，operations节点中data节点存在field为空");
                        }
                    }
                }
            }else if(3 == operationsType.getOperationType()){
                // For type 3 the data list is never checked. If it is present, the second pass
                // still maps it.
                String condition = operationsType.getCondition();
                if(HelpFunction.isEmpty(condition)){
                    throw new TransformException("[40015]: 请求Body中，condition节点为空");
                }
            }
        }

        //组装userInfo对象
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(paramsType.getData().getUserInfo().getUserId());
        userInfo.setUserName(paramsType.getData().getUserInfo().getUserName());
        userInfo.setUserDeptNo(paramsType.getData().getUserInfo().getUserDeptNo());
        userInfo.setSn(paramsType.getData().getUserInfo().getSn());
        userInfo.setSfzh(paramsType.getData().getUserInfo().getSfzh());
        // extAttr is turned from its string form into a map by WbsUtils.xmlStr2Map. The other user
        // fields are copied as given, with no emptiness checks.
        userInfo.setExtAttr(WbsUtils.xmlStr2Map(paramsType.getData().getUserInfo().getExtAttr()));
        operateReqDataBean.setUserInfo(userInfo);

        List<ReqOperationBean> operationList = new ArrayList<>();
        // The second pass walks the same list in the same order, so the output operations keep the
        // request order. Type, id, sourceId, dataObjId and condition are copied for every type,
        // even where that type does not require them.
        for(OperationsType operationsType:operationsTypeList){
            ReqOperationBean reqOperationBean = new ReqOperationBean();
            reqOperationBean.setOperationType(operationsType.getOperationType());
            reqOperationBean.setOperationId(operationsType.getOperationId());
            reqOperationBean.setSourceId(operationsType.getSourceId());
            reqOperationBean.setDataObjId(operationsType.getDataObjId());
            reqOperationBean.setCondition(operationsType.getCondition());

            List<OperationReqType> dataList = operationsType.getData();
            // A null or empty data list leaves the bean's data unset instead of setting it to an
            // empty list.
            if (dataList != null && !dataList.isEmpty()) {
                List<OperateData> data = new ArrayList<>();
                for(OperationReqType operationReqType:dataList){
                    List<FieldValuesType> fieldValuesList = operationReqType.getFieldValues();
                    OperateData operateData = new OperateData();
                    // Each record yields one OperateData even when it has no field values, in
                    // which case its fieldValues stay unset. Types 1 and 2 were already rejected
                    // for that, so this case can only come from type 3 data.
                    if(fieldValuesList != null && !fieldValuesList.isEmpty()){
                        List<OperateFieldValue> fv = new ArrayList<>();
                        for(FieldValuesType fieldValuesType:fieldValuesList){
                            OperateFieldValue operateFieldValue = new OperateFieldValue();
                            operateFieldValue.setField(fieldValuesType.getField());
                            operateFieldValue.setValue(fieldValuesType.getValue());
                            fv.add(operateFieldValue);
                        }
                        operateData.setFieldValues(fv);
                    }
                    data.add(operateData);
                }
                reqOperationBean.setData(data);
            }
            //删除操作不带data，同样需要加入操作列表
            operationList.add(reqOperationBean);
        }
        operateReqDataBean.setOperations(operationList);

        operateReqDataBean.setTransaction(paramsType.getData().getTransaction());

        OperateReqBean operateReqBean = new OperateReqBean();

        OperateParamBean  operateParamBean = new OperateParamBean();
        // The sign is read from params rather than from data, and it is copied without any check.
        operateParamBean.setSign(paramsType.getSign());
        operateParamBean.setData(operateReqDataBean);

        operateReqBean.setId(request.getId());
        operateReqBean.setMethod(request.getMethod());
        operateReqBean.setParams(operateParamBean);
        return operateReqBean;
    }

    /**
     * Records the operation id in the per-call map and throws 40021, with the id in the message,
     * if the id was seen before. For example, ids "a", "b", "a" pass for the first two and fail on
     * the third.
     */
    private void checkOperateIdRepat( Map<String,String> operateIdMap, String operateId)throws TransformException{
        if(operateIdMap.containsKey(operateId)){
            throw new TransformException(String.format("[40021]: 请求Body中，存在重复的operateId：%s",operateId));
        }else{
            operateIdMap.put(operateId,"");
        }
    }
}
