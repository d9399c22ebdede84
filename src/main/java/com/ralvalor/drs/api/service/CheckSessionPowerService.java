/*
 * Decides whether a request may proceed by combining a session status, the existence of the
 * requested tables and the app's table permissions, all read through one shared cache service.
 * checkSessionPower drives the flow: checkSession builds a SessionBean, and status 3 ends
 * checking. Otherwise the proxy path first checks that the tables exist, and both the proxy and
 * the non-proxy path call authAppIdAndAuthPower, which checks the app record and then checkPower.
 * Outcomes are written into the HandlerContext as the app key, a session-check flag and whether a
 * data source was found, and failures raise ServiceException.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.drs.api.bean.SessionBean;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.ReqCommonBean;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.token.TokenFactory;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class CheckSessionPowerService{

    /**
     * Looked up once when the class is initialized and shared by every instance.
     */
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

    /**
     * 应用类型(1)的请求无需校验会话(状态3)，
     * 其他类型的请求需校验会话(状态1)，会话标识即应用标识
     */
    public SessionBean checkSession(String sessionId, int agentType){
        ThirdPartyAppInfo appInfo = null;
        int sessionStatus;
        // For any other agent type the session id is used directly as the app key, so getAppInfo
        // is non-null exactly when the status is 1.
        if(agentType == 1){
            sessionStatus = 3;
        }else{
            sessionStatus = 1;
            appInfo = new ThirdPartyAppInfo();
            appInfo.setAppkey(sessionId);
        }
        SessionBean sessionBean = new SessionBean();
        sessionBean.setSessionStatus(sessionStatus);
        sessionBean.setSessionId(sessionId);
        sessionBean.setAppInfo(appInfo);
        sessionBean.setAgentType(agentType);
        return sessionBean;
    }

    /**
     * 根据请求bean获取到相应的请求资源，返回请求的资源是否存在
     * @return boolean true ：存在 ；false：不存在
     */
    public boolean checkDataObjExisted(SessionBean sessionBean, ReqCommonBean reqBean){
        Set<String> localtables = getLocalTableName(reqBean);
        if(localtables.isEmpty()){
            return false;
        }
        // The table names joined by underscores form the cache key for this lookup.
        String cacheKey = StringUtils.join(localtables, "_");
        List<LocalTable> tables = DRS_CACHE_SERVICE.getTablesByLocalTableName(localtables,cacheKey);
        // Getting fewer tables back than names asked for means at least one is unknown; for
        // example, names {a, b} with only a found gives false.
        if(CollectionUtils.isEmpty(tables) || tables.size() < localtables.size()){
            return false;
        }
        return true;
    }

    /**
     * 根据请求bean获取到相应的请求资源，返回应用是否有权限
     * @return int 1：应用存在且请求的资源全部有权限 ；2：应用存在但请求的资源部分或者全部无权限；3:应用无需进行权限校验
     */
    public int checkPower(SessionBean sessionBean,ReqCommonBean reqBean){
        int agentType = sessionBean.getAgentType();
        //应用类型的请求，无需进行权限校验
        if(agentType == 1){
            return 3;
        }
        //会话信息中没有应用信息，无权限
        if(sessionBean.getAppInfo() != null){
            List<AppTablePower> powerList = DRS_CACHE_SERVICE.getPowerListByAppKey(sessionBean.getAppInfo().getAppkey());
            if(powerList != null && !powerList.isEmpty()){
                Set<String> localtables = getLocalTableName(reqBean);
                // Each permitted table is struck from a fresh set of requested names; for
                // requested {a, b} and a permission on a only, b remains and the result is 2. An
                // empty requested set, as from a method other than query or operate, yields 1
                // whenever the app has any permission.
                for(AppTablePower appTablePower : powerList){
                    localtables.remove(appTablePower.getLocalTableName());
                    if(localtables.isEmpty()){
                        break;
                    }
                }
                if(localtables.isEmpty()){
                    return 1;
                }else{
                    return 2;
                }
            }
        }
        return 2;
    }

    private Set<String> getLocalTableName(ReqCommonBean reqBean){
        Set<String> localTables = new HashSet<String>();

        String method = reqBean.getMethod();
        // Only query and operate are recognized, and the set removes duplicate data object ids
        // across operations.
        if("query".equals(method)){
            QueryReqBean bean = (QueryReqBean)reqBean;
            localTables.add(bean.getParams().getData().getDataObjId());
        }else if("operate".equals(method)){
            OperateReqBean bean = (OperateReqBean)reqBean;
            List<ReqOperationBean> operateBeanList = bean.getParams().getData().getOperations();
            for(ReqOperationBean operatebean :operateBeanList){
                localTables.add(operatebean.getDataObjId());
            }
        }
        return localTables;
    }

    public String getAppIdBySessionId(String sessionId){
        TokenFactory tokenFactory = BeanUtils.getBean(TokenFactory.class);
        // The token operator's value for this session id is cast to String and returned.
        String appId = (String) tokenFactory.getOperator().get(sessionId);
        return appId;
    }

    /**
     * 会话验证VS应用验证VS权限校验
     * 应用类型的请求不做校验；
     * 类型2的请求先检查请求的资源是否存在，不存在则记录到上下文后返回，存在则进行应用及权限校验；
     * 类型0的请求直接进行应用及权限校验；
     * 校验通过后将信息放入上下文中
     * @param context
     * @param sessionId
     * @param reqBean
     */
    public void checkSessionPower(HandlerContext context, String sessionId, ReqCommonBean reqBean) throws ServiceException{

        //检查会话
        SessionBean sessionBean = this.checkSession(sessionId, context.getSysInfo().getAgent());
        //无需校验会话
        if(sessionBean.getSessionStatus() == 3){
            // Agent type 1 is exempt and leaves the context untouched.
            return;
        }
        //进行权限校验
        if(context.getSysInfo().getAgent() == Const.AGENT_SOME_PROXY){
            // On the proxy path unknown tables are not an error: the context records the app key
            // with checkSession true and foundDs false, and the app and permission checks are
            // skipped.
            boolean checkDataObjExisted = this.checkDataObjExisted(sessionBean,reqBean);
            if(!checkDataObjExisted){
                context.setCheckSession(true);
                context.setAppKey(sessionBean.getAppInfo().getAppkey());
                context.setFoundDs(false);
                return;
            }
            //应用存在性&应用权限存在性校验
            authAppIdAndAuthPower(sessionBean, reqBean);
        }

        if(context.getSysInfo().getAgent() == Const.AGENT_NOT_PROXY){
            //应用存在性&应用权限存在性校验
            authAppIdAndAuthPower(sessionBean, reqBean);
        }
        //将信息放入上下文串中，用于数据源的选择
        context.setCheckSession(false);
        // Any non-exempt agent type that gets here, including one equal to neither constant, ends
        // with checkSession false and foundDs true.
        context.setAppKey(sessionBean.getAppInfo().getAppkey());
        context.setFoundDs(true);
    }

    /**
     * 应用存在性&应用权限存在性校验
     * @param sessionBean
     * @param reqBean
     * @throws com.ralvalor.drs.util.ServiceException
     */
    public void authAppIdAndAuthPower(SessionBean sessionBean, ReqCommonBean reqBean) throws ServiceException {
        //步骤二：应用校验
        ThirdPartyAppInfo thirdPartyAppInfo = DRS_CACHE_SERVICE.getThirdPartyAppInfo(sessionBean.getAppInfo().getAppkey());
        // An app missing from the cache, or one whose ifEnable is "0", fails with code 20001
        // before permissions are looked at.
        if(thirdPartyAppInfo == null || "0".equals(thirdPartyAppInfo.getIfEnable())){
            throw new ServiceException(String.format("[20001]: 应用认证失败,应用[%s]不存在或已被禁用", sessionBean.getAppInfo().getAppkey()));
        }
        //步骤三：权限校验
        int checkPower = this.checkPower(sessionBean, reqBean);
        // Only result 2 is rejected; the resource placeholder in the message is filled with an
        // empty string.
        if(checkPower == 2){
            throw new ServiceException(String.format("[30003]: 应用（[%s]）无权访问该资源（%s）", sessionBean.getAppInfo().getAppkey(),""));
        }
    }
}
