/*
 * Routes data-service requests (data-source lookups, queries and insert/update/delete operations)
 * by the configured agent mode. Full proxy forwards everything to the back-end machine. Partial
 * proxy forwards only tables with no local configuration. Any other mode runs the local workflow.
 * Local work is wrapped in a WorkSheet, or an ExtWorkSheet for extended requests, and run by
 * ExecuteWorkFlowStep, whose results are copied into the response. Configuration lives in static
 * fields shared by all instances, and the class also offers authentication checks with an IP-bound
 * whitelist bypass.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.service.DrsToDrs;
import com.ralvalor.drs.bean.req.operate.ExtIDURequest;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.init.AuthInit;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.parser.TransIDURequest;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.DrsServiceClient;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StopWatchUtil;
import com.ralvalor.drs.workflow.ExecuteWorkFlowStep;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.WsAccount;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DrsBsProcess {
    private static final Logger log = LoggerFactory.getLogger(DrsBsProcess.class);
    /**
     * One account lookup shared by all instances; it is used only by the whitelist check.
     */
    private static final UserPowerDao upd = new UserPowerImpl();

    private static SysInfo sysInfo = null;
    private static DrsServiceClient drs = null;
    /**
     * Resolved once when the class loads, so a web application context must already be running; if
     * it is null, the getBean call below throws during static initialisation and the class cannot
     * be used.
     */
    private static final WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
    private static final DrsCacheService DRS_CACHE_SERVICE = wac.getBean(DrsCacheService.class);

    public DrsBsProcess(SysInfo sif) {
        // Only the first SysInfo is kept; later arguments are ignored until clearSysInfo resets
        // the field. The shared client is still rebuilt on every construction, always from the
        // retained sysInfo rather than from sif.
        if (null == sysInfo) {
            sysInfo = sif;
        }
        drs = DrsServiceClient.getInstance(sysInfo.getHzjUrl(),
                sysInfo.getHzjWsUserID(), sysInfo.getExeType());
    }

    /**
     * Returns the data-source description for a local table. Full proxy always asks the back end.
     * Partial proxy asks the back end only when the cache has no entry for the table; otherwise,
     * like the non-proxy mode, it formats the cached outside-table bindings.
     */
    public String getDS(String localTableName) {
        if (log.isInfoEnabled()) log.info("Enter into getDS......");
        String resultDs = null;
        try {
            if (sysInfo.getAgent() == Const.AGENT_FULL_PROXY) {
                if (log.isInfoEnabled()) log.info("完全代理，直接访问后置机");
                resultDs = drs.getDS(localTableName);

            } else if (sysInfo.getAgent() == Const.AGENT_SOME_PROXY) {
                if (log.isInfoEnabled()) log.info("部分代理，检查本地系统表配置");
                if (DRS_CACHE_SERVICE.getLocalTable(localTableName) == null) {
                    if (log.isInfoEnabled()) log.info("本地系统表没有任何配置，或者没有配置【{}】表，访问后置机", localTableName);
                    resultDs = drs.getDS(localTableName);
                } else {
                    resultDs = this.getDS(localTableName, DRS_CACHE_SERVICE.getAvailableOutDS(localTableName));
                }
            } else {
                if (log.isInfoEnabled()) log.info("非代理，走本地完整处理流程");
                resultDs = this.getDS(localTableName, DRS_CACHE_SERVICE.getAvailableOutDS(localTableName));
            }
            return resultDs;
        } finally {
            if (log.isInfoEnabled()) log.info("get ds :{}", resultDs);
        }
    }

    public QueryResult query(QueryRequest queryRequest) {
        StopWatch watch = new StopWatch();
        // The trace id comes from the HTTP session, so a servlet request must be bound to the
        // current thread; this runs outside the try block, so a failure here propagates to the
        // caller instead of becoming an error result.
        String traceId = (String)((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest().getSession().getAttribute("traceId");
        if (log.isDebugEnabled()) {
            log.debug("query...");
        }
        watch.start("bsProcess query-prepare");

        WorkSheet workSheet = null;
        // Both the sheet and a result object are created before the try block, so the catch blocks
        // always have a non-null result to mark as failed.
        QueryResult queryResult = null;
        // Extended requests hand their request bean to the ExtWorkSheet so workflow steps can read
        // it, and get an ExtQueryResult that can carry a source id and a response bean.
        if (queryRequest instanceof ExtQueryRequest) {
            queryResult = new ExtQueryResult();
            workSheet = new ExtWorkSheet();
            ((ExtWorkSheet) workSheet).setQueryReqBean(((ExtQueryRequest) queryRequest).getQueryReqBean());
        } else {
            queryResult = new QueryResult();
            workSheet = new WorkSheet();
        }
        workSheet.setDoType(DataOperateType.query);
        workSheet.setQueryParameters(queryRequest);
        workSheet.setTraceId(traceId);
        watch.stop();
        try {
            if (sysInfo.getAgent() == Const.AGENT_FULL_PROXY) {
                watch.start("bsProcess query-access back");
                if (log.isDebugEnabled()) log.debug("完全代理，直接访问后置机");
                if (queryRequest instanceof ExtQueryRequest) {
                    watch.stop();
                    return DrsToDrs.send(queryRequest, ExtQueryResult.class);
                } else {
                    watch.stop();
                    return drs.query(queryRequest);
                }

            } else if (sysInfo.getAgent() == Const.AGENT_SOME_PROXY) {
                watch.start("bsProcess query- some access back");
                if (log.isDebugEnabled()) log.debug("部分代理，检查本地系统表配置");
                if(queryRequest instanceof ExtQueryRequest){
                    ExtQueryRequest extQueryRequest = (ExtQueryRequest)queryRequest;
                    // An extended request is forwarded as is when it asks for a session check or
                    // when no data source was found for it, before the local table configuration
                    // is consulted.
                    if(extQueryRequest.isCheckSession() || !extQueryRequest.isFoundDs()){
                        return DrsToDrs.send(queryRequest,ExtQueryResult.class);
                    }
                }
                watch.stop();
                watch.start("bsProcess query- some access back - back");
                // With partial proxy, a missing cache entry for the request's table sends it to
                // the back end; only configured tables run locally.
                if (DRS_CACHE_SERVICE.getLocalTable(queryRequest.getLocalTable()) == null) {
                    if (log.isDebugEnabled())
                        log.debug("本地系统表没有任何配置，或者没有配置【{}】表，访问后置机", queryRequest.getLocalTable());
                    if (queryRequest instanceof ExtQueryRequest) {
                        return DrsToDrs.send(queryRequest, ExtQueryResult.class);
                    } else {
                        return drs.query(queryRequest);
                    }
                } else {
                    new ExecuteWorkFlowStep().execute(workSheet);
                    watch.stop();
                }
            } else {
                if (log.isDebugEnabled()) log.debug("非代理，走本地完整处理流程");
                watch.start("bsProcess query-execute");
                ExecuteWorkFlowStep executeWorkFlowStep = new ExecuteWorkFlowStep();
                executeWorkFlowStep.execute(workSheet);
                watch.stop();
            }
            watch.start("bsProcess-handleResult");
            // On success the workflow's result replaces the pre-built object; the sheet must have
            // been filled by the workflow, or the extended branch fails on the current out table
            // and falls into the generic error handler.
            queryResult = workSheet.getQueryResult();
            if (queryRequest instanceof ExtQueryRequest) {
                ExtQueryResult extQr = (ExtQueryResult) queryResult;
                extQr.setSourceId(workSheet.getCurrOutTable().getOutdsId());
                QueryResBean resBean = ((ExtWorkSheet) workSheet).getQueryResBean();
                extQr.setQueryResBean(resBean);
                return extQr;
            } else {
                return queryResult;
            }
        } catch (ServiceException e) {
            log.error("查询失败：", e);
            queryResult.setState(1);
            queryResult.setErrMsg(e.getMessage());
            return queryResult;
        } catch (Exception ex) {
            log.error("查询失败：", ex);
            queryResult.setState(1);
            queryResult.setErrMsg(String.format("[93005]: 系统错误，请联系管理员:[%s]", ex.getMessage()));
            return queryResult;
        } finally {
            // Early returns and exceptions can leave a timing segment open; stopping it here
            // closes that segment before the timings are printed.
            if (watch.isRunning()) {
                watch.stop();
            }
            if (log.isDebugEnabled()) {
                log.debug("DrsBsProcess:{}", watch.prettyPrint());
            }
            if (log.isInfoEnabled()) {
                log.info(StopWatchUtil.getMethodTimeStr("bsProcess-query",traceId, watch));
            }
        }
    }

    public IDUResult executeIDU(IDURequest iduRequest) {
        if (log.isInfoEnabled()) log.info("接收到录入数据：" + iduRequest.toString());

        WorkSheet sheet = null;
        IDUResult idur = null;
        // Main table named by an extended request; when empty, the main table derived from the
        // parameters is used instead.
        String zb = "";
        if (iduRequest instanceof ExtIDURequest) {
            zb = ((ExtIDURequest) iduRequest).getMianTable();

            sheet = new ExtWorkSheet();
            idur = new ExtIDUResult();
            ((ExtWorkSheet) sheet).setOperateReqBean(((ExtIDURequest) iduRequest).getOperateReqBean());
        } else {
            sheet = new WorkSheet();
            idur = new IDUResult();
        }
        try {
            // Conversion or validation failures land in the catch blocks, which mark the already
            // created result as failed.
            IDUParameters idu = TransIDURequest.trans(iduRequest);
            sheet.setIdup(idu);

            // Validation runs even when the extended request supplies its own main table, so
            // malformed table lists still abort the operation.
            String mainTable = checkMainTable(idu);
            if(!HelpFunction.isEmpty(zb) && iduRequest instanceof ExtIDURequest){
                mainTable = zb;
            }

            // A blank caller id is replaced with the configured web-service user id before the
            // request is forwarded or processed.
            if (StringUtils.isBlank(iduRequest.getUserId())) {
                iduRequest.setUserId(sysInfo.getHzjWsUserID());
            }
            if (log.isInfoEnabled()) log.info("DrsBsProcess userid:{}", iduRequest.getUserId());
            sheet.setDoType(DataOperateType.insert);

            if (sysInfo.getAgent() == Const.AGENT_FULL_PROXY) {
                if (log.isInfoEnabled()) log.info("完全代理，直接访问后置机");
                if (iduRequest instanceof ExtIDURequest) {
                    ExtIDUResult resultBean = DrsToDrs.send(iduRequest, ExtIDUResult.class);
                    return resultBean;
                } else {
                    return drs.executeIDU(iduRequest);
                }

            } else if (sysInfo.getAgent() == Const.AGENT_SOME_PROXY) {
                if (log.isInfoEnabled()) log.info("部分代理，检查本地系统表配置");

                if (iduRequest instanceof ExtIDURequest) {
                    ExtIDURequest extIDURequest = (ExtIDURequest) iduRequest;
                    if (extIDURequest.isCheckSession() || !extIDURequest.isFoundDs()) {
                        ExtIDUResult resultBean = DrsToDrs.send(iduRequest, ExtIDUResult.class);
                        return resultBean;
                    }
                }

                // The main table alone decides whether a partial-proxy operation runs locally or
                // goes to the back end.
                if (DRS_CACHE_SERVICE.getLocalTable(mainTable) == null) {
                    if (log.isInfoEnabled())
                        log.info("本地系统表没有任何配置，或者没有配置【{}】表，访问后置机", mainTable);
                    if (iduRequest instanceof ExtIDURequest) {
                        ExtIDUResult resultBean = DrsToDrs.send(iduRequest, ExtIDUResult.class);
                        return resultBean;
                    } else {
                        return drs.executeIDU(iduRequest);
                    }
                } else {
                    new ExecuteWorkFlowStep().execute(sheet);
                }
            } else {
                if (log.isInfoEnabled()) log.info("非代理，走本地完整处理流程");
                new ExecuteWorkFlowStep().execute(sheet);
            }
            // Extended requests return the pre-built ExtIDUResult with the handler's operate bean
            // attached; other requests return the worksheet's own result object.
            if (iduRequest instanceof ExtIDURequest) {
                OperateResBean resBean = ((ExtWorkSheet) sheet).getOperateResBean();
                ((ExtIDUResult) idur).setOperateResBean(resBean);
                if (resBean == null) {
                    // 处理类未给出操作结果时，带回其录入结果（同非扩展请求）
                    idur.setState(sheet.getIduResult().getState());
                    idur.setErrMsg(sheet.getIduResult().getErrMsg());
                }
            } else {
                idur = sheet.getIduResult();
            }
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
            idur.setState(1);
            idur.setErrMsg(e.getMessage());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            idur.setState(1);
            idur.setErrMsg(ex.getMessage());
        }
        return idur;
    }

    /**
     * Returns the single main table's name. A lone table is flagged as main in place; for example,
     * [A] yields A. With [A(main), B] the result is A. [A, B] with no flag and [A(main), B(main)]
     * both throw.
     */
    private String checkMainTable(IDUParameters idu) throws ServiceException {
        String localMainTable = null;
        List<Table> tables = idu.getTables();
        if (HelpFunction.isEmpty(tables)) {
            throw new ServiceException("格式错误，缺少 Tables 元素");
        }

        if (tables.size() == 1) {
            Table table = tables.get(0);
            localMainTable = table.getName();
            if (!table.isMainTable()) {
                table.setMainTable(true);
            }
        }

        int mainTableCount = 0;
        for (Table tab : tables) {
            if (tab.isMainTable()) {
                localMainTable = tab.getName();
                mainTableCount++;
            }
        }
        if (mainTableCount == 0) {
            throw new ServiceException("格式错误，未设置主表");
        }
        if (mainTableCount > 1) {
            throw new ServiceException("格式错误，主表只能有一个");
        }
        return localMainTable;
    }

    /**
     * Joins each binding as id#outDataObjectName#dsGrade separated by "&"; for example, bindings
     * (3, T1, 1) and (5, T2, 2) give "3#T1#1&5#T2#2". The trailing "&" is removed after the loop.
     * A null or empty list yields a "-1" message instead.
     */
    private String getDS(String localTableName, List<OutsideTable> list) {
        if (list != null && !list.isEmpty()) {
            StringBuilder str = new StringBuilder();
            for (OutsideTable ot : list) {
                str.append(ot.getId()).append("#").append(ot.getOutDataObjectName())
                        .append("#").append(ot.getDsGrade()).append("&");
            }
            str.deleteCharAt(str.length() - 1);
            return str.toString();
        } else {
            return "-1 本地表【" + localTableName + "】未绑定外部数据对象";
        }
    }


    /**
     * Whitelisted callers pass without further checks. Otherwise the decision is delegated to the
     * configured authenticator, with the request's local table name as the only object and null as
     * the first argument.
     */
    public boolean queryAuthenticate(String remoteIp, int remotePort, QueryRequest queryParam) {
        String userId = queryParam.getUserId();

        // 认证后置机本地权限-用户权限认证(是否有对本表操作权限)
        if (!ifWhiteList(remoteIp, userId)) {
            return AuthInit.iAuthenticate.authenticate(null, remoteIp, remotePort, new Object[]{queryParam.getLocalTable()});
        } else {
            return true;
        }
    }

    public boolean iduAuthenticate(String remoteIp, int remotePort, IDURequest iduRequest) {
        String userId = iduRequest.getUserId();

        // 认证后置机本地权限-用户权限认证(是否有对本表操作权限)
        if (!ifWhiteList(remoteIp, userId)) {
            List<String> tabNameList = new ArrayList<String>();
            // Every table named in the request is passed to the authenticator, so the check covers
            // all tables touched by the operation.
            for (IfaceTable it : iduRequest.getTable()) {
                tabNameList.add(it.getName());
            }
            Object[] tabNameArr = tabNameList.toArray(new String[tabNameList.size()]);
            return AuthInit.iAuthenticate.authenticate(null, remoteIp, remotePort, tabNameArr);
        } else {
            return true;
        }
    }

    /**
     * 前置机通过接口调用时,白名单用户鉴权是否通过
     */
    private boolean ifWhiteList(String remoteIp, String userId) {
        // True only when a user id is given, an account exists for it, and the account's
        // registered IP exactly equals the caller's IP string; every other case returns false.
        if (!HelpFunction.isEmpty(userId)) {
            log.debug("带userId请求IP: " + remoteIp + "; userId: " + userId);
            WsAccount wa = upd.getWsAccount(userId);
            if (wa != null) {
                if (remoteIp.equals(wa.getUserIP())) {
                    log.debug("DRS白名单不鉴权通过...");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the next constructor install a new SysInfo; the shared client keeps its old settings
     * until that construction happens.
     */
    public static void clearSysInfo() {
        sysInfo = null;
    }

}
