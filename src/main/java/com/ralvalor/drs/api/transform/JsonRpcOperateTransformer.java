/*
 * Validates incoming JSON-RPC operate requests: envelope fields first (data, sessionId, version,
 * transaction flag, userInfo, operations), then each operation in list order. Every failure throws
 * TransformException and stops at the first problem; a fully valid request is returned unchanged.
 * A map local to each transform call holds operation ids already seen, so duplicates within one
 * request are rejected. Create and update operations need data rows whose field names are all
 * non-empty, while delete operations need a condition.
 */
package com.ralvalor.drs.api.transform;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.operate.OperateData;
import com.ralvalor.drs.bean.req.operate.OperateFieldValue;
import com.ralvalor.drs.bean.req.operate.OperateParamBean;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * @Description:
 * 针对operate操作的JsonRpcTransformer
 */
public class JsonRpcOperateTransformer implements Transformer<OperateReqBean, OperateReqBean> {

    @Override
    public boolean support(HandlerContext context, Object object) {
        if (context.getType() == HandlerContext.Type.JSON_RPC && context.isIncoming()
                && "operate".equals(context.getMethod())) {
            return true;
        }
        return false;
    }

    @Override
    public OperateReqBean transform(HandlerContext context, OperateReqBean request) throws TransformException {
        OperateParamBean params = request.getParams();
        //1.data节点为空，则格式错误
        if (params.getData() == null) {
            throw new TransformException("[40007]: 请求Body中,params或data节点不能为空");
        }
        //2.sessionId节点为空
        if (HelpFunction.isEmpty(params.getData().getSessionId())) {
            throw new TransformException("[40009]: 请求Body中,sessionId节点参数为空");
        }
        // 3.版本号为空，则格式错误
        if (HelpFunction.isEmpty(params.getData().getVersion())) {
            throw new TransformException("[40011]: 请求Body中，version版本号为空");
        }
        // 4.版本号如果小于起始版本号，则抛出版本号不正确异常
        if(Transformer.isVersionTooLow(params.getData().getVersion())){
            throw new TransformException("[40012]: 请求Body中，version版本号不正确");
        }
        //5.事务标记transaction 节点错误
        if (1 != params.getData().getTransaction() && 0 != params.getData().getTransaction()){
            throw new TransformException("[40019]: 请求Body中，开启事务标记transaction节点值不正确");
        }
        //6.usrInfo节点为空，则抛出参数错误
        if (params.getData().getUserInfo() == null){
            throw new TransformException("[40018]: 请求Body中，userInfo节点为空");
        }
        //7.operations节点为空，则抛出参数缺失异常
        List<ReqOperationBean> operationList = params.getData().getOperations();
        if (HelpFunction.isEmpty(operationList)){
            throw new TransformException("[40020]: 请求Body中，操作对象operations节点为空");
        }
        // Created per call, so duplicates are caught only within one request; only keys matter and
        // every value is an empty string.
        Map<String, String> operateIdMap = new HashMap<>();
        for(ReqOperationBean operateBean : operationList){
            //8.dataObjId节点为空，则抛出参数缺失异常
            if (HelpFunction.isEmpty(operateBean.getDataObjId())){
                throw new TransformException("[40003]: dataObjId(资源ID)为空");
            }
            //9.参数operationId没有填写
            if(HelpFunction.isEmpty(operateBean.getOperationId())){
                throw new TransformException("[40024]: 请求Body中，operations节点存在operateId为空");
            }
            //10.校验重复的operationId
            checkOperateIdRepat(operateIdMap, operateBean.getOperationId());
            //11. 操作类型为1  创建; 2  更新; 3  删除。
            if (1 != operateBean.getOperationType() && 2 != operateBean.getOperationType()
                    && 3 != operateBean.getOperationType()) {
                throw new TransformException("[40017]: 请求Body中，操作类型operationType节点值不正确");
            }
            //12. 添加操作的data不能为空
            if (1 == operateBean.getOperationType()){
                List<OperateData> datas = operateBean.getData();
                if(HelpFunction.isEmpty(datas)){
                    throw new TransformException("[40022]: 操作对象operations中数据对象数组data为空");
                }
                for(OperateData data :datas){
                    List<OperateFieldValue> fieldValues = data.getFieldValues();
                    if(HelpFunction.isEmpty(fieldValues)){
                        throw new TransformException("添加操作的记录字段个数为0!");
                    }
                    for(OperateFieldValue fieldValue : fieldValues){
                        if(HelpFunction.isEmpty(fieldValue.getField())){
                            throw new TransformException("[40025]: 请求Body中，operations节点中data节点存在field为空");
                        }
                    }
                }
            }else if (2 == operateBean.getOperationType()){
                List<OperateData> datas = operateBean.getData();
                if(HelpFunction.isEmpty(datas)){
                    throw new TransformException("[40022]: 操作对象operations中数据对象数组data为空");
                }
                for(OperateData data :datas){
                    List<OperateFieldValue> fieldValues = data.getFieldValues();
                    if(HelpFunction.isEmpty(fieldValues)){
                        throw new TransformException("更新操作的记录字段个数为0!");
                    }
                    for(OperateFieldValue fieldValue : fieldValues){
                        if(HelpFunction.isEmpty(fieldValue.getField())){
                            throw new TransformException("[40025]: 请求Body中，operations节点中data节点存在field为空");
                        }
                    }
                }
            }else if (3 == operateBean.getOperationType()){
                String condition = operateBean.getCondition();
                if(HelpFunction.isEmpty(condition)){
                    throw new TransformException("[40015]: 请求Body中，condition节点为空");
                }
            }
        }
        return request;
    }


    /**
     * 判断重复的operateId
     */
    private void checkOperateIdRepat(Map<String, String> map,String operateId) throws TransformException {
        if (map.containsKey(operateId)){
            throw new TransformException(String.format("[40021]: 请求Body中，存在重复的operateId：%s",operateId));
        }else{
            map.put(operateId,"");
        }
    }


}
