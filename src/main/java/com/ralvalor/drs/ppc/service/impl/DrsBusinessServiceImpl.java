/*
 * Adapts map-packed requests into an ExtWorkSheet and runs it through ExecuteWorkFlowStep, for
 * reads and for insert, update or delete. Both methods read fixed map keys: qr or idur for the
 * parsed request, queryParam or operateParam for the request envelope, and userCredential and
 * appCredential for the raw credential strings. Exceptions from the translation and the workflow
 * run are caught and logged. They become a returned result with state 1 and the exception message.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.ralvalor.drs.bean.req.operate.ExtIDURequest;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.parser.TransIDURequest;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.service.DrsBusinessService;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExecuteWorkFlowStep;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DrsBusinessServiceImpl implements DrsBusinessService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrsBusinessServiceImpl.class);


    @Override
    public QueryResult query(Map<String, Object> map) {

        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("query...");
        }

        // The map must hold a non-null ExtQueryRequest under qr with non-null local fields. This
        // cast and the lowercasing run before the try block, so their exceptions reach the caller
        // instead of becoming a failed result.
        ExtQueryRequest extQueryRequest = (ExtQueryRequest) map.get("qr");


        ReqParamBean<ReqQueryParamBean> reqParamBean = (ReqParamBean<ReqQueryParamBean>)map.get("queryParam");
        ExtWorkSheet sheet = new ExtWorkSheet();
        sheet.setQueryParamBean(reqParamBean);
        sheet.setQueryReqBean(extQueryRequest.getQueryReqBean());
        sheet.setUserBillStr((String)map.get("userCredential"));
        sheet.setAppBillStr((String)map.get("appCredential"));
        // The sheet carries the operation type together with the request; query here, insert in
        // exeIDU.
        sheet.setDoType(DataOperateType.query);
        //查询参数放到sheet
        extQueryRequest.setLocalFields(extQueryRequest.getLocalFields().toLowerCase());
        // The local field names were lowercased just before this line, so the workflow sees, for
        // example, USER_NAME as user_name.
        sheet.setQueryParameters(extQueryRequest);
        // Empty result built up front, so the catch blocks have an object to mark as failed.
        QueryResult queryResult = new ExtQueryResult();
        try{
            ExecuteWorkFlowStep executeWorkFlowStep = new ExecuteWorkFlowStep();
            executeWorkFlowStep.execute(sheet);
            // On success the result comes from the sheet, where the workflow filled it. The
            // workflow must also have set the current output table, because the source id is read
            // from it.
            queryResult = sheet.getQueryResult();
            ExtQueryResult extQr = (ExtQueryResult)queryResult;
            extQr.setSourceId(sheet.getCurrOutTable().getOutdsId());
            QueryResBean resBean = sheet.getQueryResBean();
            extQr.setQueryResBean(resBean);
            return extQr;
        }catch(ServiceException e){
            // Only the message is logged here, without the stack trace that exeIDU logs.
            LOGGER.error(e.getMessage());
            queryResult.setState(1);//0-成功，1-失败
            queryResult.setErrMsg(e.getMessage());
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            queryResult.setState(1);//0-成功，1-失败
            queryResult.setErrMsg(ex.getMessage());
        }
        // Reached only after a caught exception; returns the prefilled result marked as failed.
        return  queryResult;
    }

    @Override
    public IDUResult exeIDU(Map<String, Object> map) {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("@exeIDU...");
        }
        // Declared as WorkSheet but created as ExtWorkSheet, which is why the extension setters
        // below need casts.
        WorkSheet sheet = new ExtWorkSheet();
        IDUResult idur = new ExtIDUResult();
        // The map must hold an ExtIDURequest under idur. As in query, these setup steps sit before
        // the try block.
        ExtIDURequest iduRequest = (ExtIDURequest)map.get("idur");
        ((ExtWorkSheet)sheet).setOperateReqBean(iduRequest.getOperateReqBean());
        ((ExtWorkSheet)sheet).setUserBillStr((String)map.get("userCredential"));
        ((ExtWorkSheet)sheet).setAppBillStr((String)map.get("appCredential"));
        ((ExtWorkSheet)sheet).setOperateParamBean((ReqParamBean)map.get("operateParam"));
        IDUParameters idu = null;
        try {
            // The translation into IDUParameters runs inside the try, so a translation error
            // becomes a failed result rather than a thrown exception.
            idu  = TransIDURequest.trans(iduRequest);
            sheet.setIdup(idu);
            // Each call is tagged insert, whatever the request contains.
            sheet.setDoType(DataOperateType.insert);
            ExecuteWorkFlowStep executeWorkFlowStep = new ExecuteWorkFlowStep();
            executeWorkFlowStep.execute(sheet);
            OperateResBean resBean = ((ExtWorkSheet)sheet).getOperateResBean();
            ((ExtIDUResult)idur).setOperateResBean(resBean);
        } catch (ServiceException e) {
            // Logged with the stack trace.
            LOGGER.error(e.getMessage(),e);
            idur.setState(1);//0-成功，1-失败
            idur.setErrMsg(e.getMessage());
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
            idur.setState(1);//0-成功，1-失败
            idur.setErrMsg(ex.getMessage());
        }
        // On success the result keeps the state its constructor gave it; only the operate response
        // bean is added.
        return idur;
    }
}
