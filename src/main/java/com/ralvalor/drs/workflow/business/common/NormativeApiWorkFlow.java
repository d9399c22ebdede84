/*
 * Forwards a work sheet's query or data operation to an external resource service over either
 * JSON-RPC or an XML webservice protocol, then stores the translated response bean back on the
 * sheet. process looks up the outside data source, runs OrganizeSql, obtains a session id (reused
 * from the token cache keyed by data source id, or created through a connect call), and then
 * dispatches to query or operate. Those first fill the request bean in place from the parsed
 * application condition (processQueryParam / processOperateParam), post it, check the reply, and
 * convert it into the sheet's result bean. Exceptions raised inside process's main try block are
 * not propagated; they become a result with code 2 and the exception message.
 */
package com.ralvalor.drs.workflow.business.common;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.transform.OperateToRequestTransformer;
import com.ralvalor.drs.api.transform.QueryToRequestTransformer;
import com.ralvalor.drs.api.transform.ResponseToOperateTransformer;
import com.ralvalor.drs.api.transform.ResponseToQueryTransformer;
import com.ralvalor.drs.api.transform.TransformException;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.req.operate.OperateData;
import com.ralvalor.drs.bean.req.operate.OperateFieldValue;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.operate.ReqOperationBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.res.connect.ConnectResBean;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.parser.ParseAppReqCondition;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.token.TokenFactory;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ResponseBuilderUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.UUIDUtils;
import com.ralvalor.drs.util.XmlUtil;
import com.ralvalor.drs.wbs.bean.ObjectFactory;
import com.ralvalor.drs.wbs.bean.ParamsType;
import com.ralvalor.drs.wbs.bean.ReqDataType;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.workflow.ExtWorkSheet;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * JSON-RPC接口请求处理类
 */
public class NormativeApiWorkFlow implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(NormativeApiWorkFlow.class);
    /**
     * Static beans are looked up through BeanUtils.getBean when the class is initialized, so the
     * container must already be able to supply them the first time this class is loaded; all
     * instances share them.
     */
    private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
    /**
     * Instance field overwritten with the latest transport failure text just before logging it; in
     * the webservice connect path it also becomes the thrown exception's message.
     */
    private String errMsg = "";
    /**
     * Cache service used for data source lookup, field mappings and the list of available outside
     * tables.
     */
    private static final DrsCacheService drsCacheService = BeanUtils.getBean(DrsCacheService.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {

        if (log.isDebugEnabled()) { log.debug("NormativeApiWorkFlow[JSON-RPC接口协议处理类]process>>>"); }
        // Started before the try so the finally block logs elapsed time on both the success and
        // the failure path.
        StopWatch clock = new StopWatch();
        clock.start();

        // The cast sits outside the try, so a sheet that is not an ExtWorkSheet throws
        // ClassCastException straight to the caller instead of being turned into a code-2 result.
        ExtWorkSheet extSheet = (ExtWorkSheet) sheet;

        try {
            // 获取绑定外部数据源配置信息
            String outDsId = extSheet.getCurrOutTable().getOutdsId();
            // If the cache has no entry for this id, ds is null and the next call on it throws a
            // NullPointerException; the catch below reports that with the default text, since its
            // message is null.
            OutsideDataSource ds = drsCacheService.getDSByDsId(outDsId);


            // Only the webservice branches need this config; JSON-RPC data sources work with a
            // null odsc.
            OutsideDataSourceConfig odsc = extSheet.getOdsc();
            // 请求资源服务协议方式
            int resType = ds.getResType();


            // 组织Sql
            new OrganizeSql().process(sheet);

            // 获取或创建sesssionId
            String sessionId = createSession(resType, outDsId, ds.getUrl(), ds.getDrsAppId(), odsc);
            if (log.isDebugEnabled()) {
                log.debug("sessionId={}", sessionId);
            }
            // Any operation type other than query goes to operate, so the query/operate split
            // depends only on this check.
            if (sheet.getDoType() == DataOperateType.query) {// 查询
                query(extSheet, resType, ds.getUrl(), sessionId, odsc);
            } else { // 操作
                operate(extSheet, resType, ds.getUrl(), sessionId, odsc);
            }
        } catch (Exception e) {
            // Converts the failure into a result bean instead of rethrowing. Example: a
            // NullPointerException with a null message on a query yields code 2 and msg "查询失败".
            log.error(e.getMessage(), e);
            if (sheet.getDoType() == DataOperateType.query) {
                String errorMsg = (e.getMessage() == null ? "查询失败" : e.getMessage());
                QueryResBean queryResBean = new QueryResBean();
                QueryResultBean result = new QueryResultBean();
                // Code 2 is the failure code used throughout; the response checks below treat code
                // 1 as success.
                result.setCode(2);
                result.setMsg(errorMsg);
                queryResBean.setResult(result);
                extSheet.setQueryResBean(queryResBean);
            } else {
                String errorMsg = (e.getMessage() == null ? "操作失败" : e.getMessage());
                OperateResBean operateResBean = new OperateResBean();
                OperateResultBean result = new OperateResultBean();
                result.setCode(2);
                result.setMsg(errorMsg);
                operateResBean.setResult(result);
                extSheet.setOperateResBean(operateResBean);

            }
        } finally {
            clock.stop();
            if (log.isInfoEnabled()) {
                log.info("NormativeApiWorkFlow 执行时间:{} ms", clock.getTime());
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("NormativeApiWorkFlow[JSON-RPC接口协议处理类]process<<<");
        }
    }

    /**
     * 连接第三方资源服务器，获取会话ID
     *
     * @param resType  请求资源服务协议方式
     * @param outDsId  DRS对接的资源唯一标识
     * @param dsUrl    第三方资源服务器url
     */
    private String createSession(int resType, String outDsId, String dsUrl,
                                 String drsAppId, OutsideDataSourceConfig odsc) throws ServiceException {

        if (log.isDebugEnabled()) {
            log.debug("createSession...");
        }
        // TokenFactory is fetched on every call rather than held statically; its operator acts as
        // the session cache keyed by outside data source id.
        TokenFactory tokenFactory = BeanUtils.getBean(TokenFactory.class);

        String sessionId = null;
        // 根据数据源ID查询是否存在缓存的session
        Object keyValue = tokenFactory.getOperator().get(outDsId);

        // Spring's StringUtils.isEmpty(Object) is true for null or an empty string, so only a
        // non-empty cached value skips the connect call; that value is converted with
        // String.valueOf.
        if (!StringUtils.isEmpty(keyValue)) {
            sessionId = String.valueOf(keyValue);
        } else {    // 没有缓存记录的则新创建连接
            // Each connect request carries a fresh UUID as its id together with the DRS
            // application id.
            ConnectReqBean connectBean = ConnectReqBean.bulid(UUIDUtils
                    .getUUID(), drsAppId);

            // Both JSON-RPC resource types share the JSON path; every other resType takes the XML
            // webservice path below.
            if (resType == Const.DATASOURCE_TYPE_JSONRPC || resType == Const.DATASOURCE_TYPE_WEBSERVICE_JSONRPC) {
                String jsonStr = JsonUtil.toJsonStr(connectBean);
                if (log.isDebugEnabled()) {
                    log.debug("DRS与第三方资源服务建立连接Request: {}", jsonStr);
                }
                HttpResult httpResult = httpClientOperate.doPostJson(dsUrl, jsonStr);
                // A transport failure is reported as 60012 with the client's error text embedded.
                if (!httpResult.isSucc()) {
                    errMsg = "DRS与第三方资源服务建立连接接口出现异常:" + httpResult.getErrMsg();
                    log.error(errMsg);
                    throw new
                            ServiceException(String.format("[60012]: 和第三方资源服务建立连接，调用异常：[%s]"
                            , httpResult.getErrMsg()));
                }
                String resp = httpResult.getContent();


                if (log.isDebugEnabled()) {
                    log.debug("DRS与第三方资源服务建立连接Response: {}", resp);
                }
                // A blank body is rejected with 60013 before parsing; a body that cannot be parsed
                // is reported as 60014.
                if (org.apache.commons.lang.StringUtils.isBlank(resp)) {
                    log.error("[60013]: 和第三方资源服务建立连接，响应为空");
                    throw new ServiceException("[60013]: 和第三方资源服务建立连接，响应为空");
                }
                // 解析连接返回值
                ConnectResBean connectResBean = null;
                try {
                    connectResBean = JsonUtil.fastJsonStr2Obj(resp, ConnectResBean.class);
                } catch (Exception e) {
                    log.error("解析资源服务会话出错, 数据源ID：" + outDsId, e);
                    throw new ServiceException("[60014]: 和第三方资源服务建立连接，响应内容格式不正确");
                }
                // When the bean or its result is null nothing is set here, so sessionId stays null
                // and the blank check below raises 60015.
                if (connectResBean == null || connectResBean.getResult() == null) {
                } else {
                    // Any code other than 1 is rejected, not only 2; the remote message is logged
                    // but the exception carries the generic 60014 text.
                    if (connectResBean.getResult().getCode() != 1) {
                        log.error("资源服务生成会话出错, 数据源ID：" + outDsId
                                + ", 错误：" + connectResBean.getResult().getMsg());
                        throw new ServiceException("[60014]: 和第三方资源服务建立连接，响应内容格式不正确");
                    }
                    if (connectResBean.getResult().getData() != null) {
                        sessionId = connectResBean.getResult().getData().getSessionId();
                    }
                }
                // Also covers a result with code 1 but no data or a blank sessionId in its data.
                if (org.apache.commons.lang.StringUtils.isBlank(sessionId)) {
                    log.error("[60015]: 和第三方资源服务建立连接，响应内容sessionId为空");
                    throw new ServiceException("[60015]: 和第三方资源服务建立连接，响应内容sessionId为空");
                }
            } else {
                // 拼接webservice接口消息体
                Request request = new Request();
                // The webservice connect message gets its own fresh UUID id and the method name
                // "connect"; the payload carries version, app id, timestamp and a UUID nonce.
                request.setId(UUIDUtils.getUUID());
                request.setMethod("connect");
                ParamsType params = new ParamsType();
                ObjectFactory objectFactory = new ObjectFactory();
                ReqDataType reqDataType = objectFactory.createReqDataType();
                reqDataType.setVersion(Const.VERSION);
                reqDataType.setAppId(drsAppId);
                // The timestamp is 17 digits: four-digit year, then month, day, hour, minute,
                // second and three digits of milliseconds, with no separators.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String time = dateFormat.format(new Date());
                reqDataType.setTimestamp(time);
                reqDataType.setNonce(UUIDUtils.getUUID());
                params.setData(reqDataType);
                request.setParams(params);
                String xml = null;
                // Every failure inside this try, including ServiceExceptions thrown in it, is
                // rewrapped with the prefix "无法获取资源服务会话:", e.g. a missing request pattern yields
                // "无法获取资源服务会话:DRS没有配置外部数据源webservice接口请求协议格式!".
                try {
                    // 采用webservice
                    if(odsc==null || HelpFunction.isEmpty(odsc.getWsReqPattern())){
                        log.error("DRS没有配置外部数据源webservice接口请求协议格式!");
                        throw new ServiceException("DRS没有配置外部数据源webservice接口请求协议格式!");
                    }
                    // The configured request pattern is the envelope XmlUtil.bean2xml wraps the
                    // Request bean in; a null config or empty pattern is rejected above before any
                    // XML is built.
                    String outWrapper = odsc.getWsReqPattern();
                    log.debug("webservice接口请求协议格式:"+outWrapper);
                    xml = XmlUtil.bean2xml(request, outWrapper);

                    if (log.isDebugEnabled()) {
                        log.debug("DRS与第三方资源服务建立连接Request: \n" + xml);
                    }
                    HttpResult httpResult = httpClientOperate.doPostXML(dsUrl, xml);

                    if (!httpResult.isSucc()) {
                        errMsg = "DRS与第三方资源服务建立连接接口出现异常:" + httpResult.getErrMsg();
                        log.error(errMsg);
                        throw new
                                ServiceException(errMsg);
                    }
                    String result = httpResult.getContent();

                    if (log.isDebugEnabled()) {
                        log.debug("DRS与第三方资源服务建立连接Response: \n" + result);
                    }

                    // The response root is located with the configured root element, namespace and
                    // prefix, so these must match what the remote service returns.
                    ResponseBuilderUtil util = new ResponseBuilderUtil(result, odsc.getWsResRootEl(),odsc.getWsResRootNs(),odsc.getWsResRootPrex());
                    Response response = util.getResponse();
                    // Rejects a missing response or result, code 2, a null or empty data list, or
                    // any error element; otherwise the session id is read from the first data
                    // entry only.
                    if (response == null || response.getResult() == null || response.getResult().getCode() == 2
                            || response.getResult().getData() == null || response.getResult().getData().isEmpty() || response.getError() != null) {
                        log.error("无法获取资源服务会话");
                        throw new ServiceException("无法获取资源服务会话");
                    } else {
                        sessionId = response.getResult().getData().get(0).getSessionId();
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new ServiceException("无法获取资源服务会话:"+e.getMessage());
                }
            }
            // Both paths reach here only after a session id was obtained, and the new id is cached
            // under the data source id so later calls skip the connect step.
            tokenFactory.getOperator().add(outDsId, sessionId);
        }
        return sessionId;
    }

    /**
     * 查询数据
     *
     * @param extSheet
     * @param resType
     * @param dsUrl
     * @param sessionId
     * @throws ServiceException
     */
    private void query(ExtWorkSheet extSheet, int resType, String dsUrl,
                       String sessionId, OutsideDataSourceConfig odsc) throws ServiceException {

        if (log.isDebugEnabled()) {
            log.debug("query...");
        }
        // 合并查询参数到请求中
        processQueryParam(extSheet, sessionId);

        QueryReqBean queryReqBean = extSheet.getQueryReqBean();
        // After processQueryParam this holds the outside data object name; it is used only to
        // build error and log messages.
        String dataObjectId = queryReqBean.getParams().getData().getDataObjId();
        String dataObjectInfo = String.format("资源信息-资源id:%s,资源url:%s",dataObjectId,dsUrl);
        QueryResBean queryResBean = null;
        if (resType == Const.DATASOURCE_TYPE_JSONRPC || resType == Const.DATASOURCE_TYPE_WEBSERVICE_JSONRPC) {   // JSON-RPC接口调用
            if (log.isInfoEnabled()) {
                log.info("调用第三方JSON-RPC接口,{}",dataObjectInfo);
            }
            try {
                String jsonStr = JsonUtil.toJsonStr(queryReqBean);
                if (log.isDebugEnabled()) {
                    log.debug("查询Request：{}", jsonStr);
                }
                HttpResult httpResult = httpClientOperate.doPostJson(dsUrl, jsonStr);
                // Transport failure maps to 60006 with the client's error text; the longer errMsg
                // variant with resource info is only logged.
                if (!httpResult.isSucc()) {
                    errMsg = "DRS调用第三方资源服务查询接口出现异常:" + httpResult.getErrMsg()+dataObjectInfo;
                    log.error(errMsg);
                    throw new ServiceException(String.format("[60006]: 采用jsonrpc调用资源（[%s])时，调用异常：[%s]",dataObjectId, httpResult.getErrMsg()));
                }
                String resStr = httpResult.getContent();
                if (log.isDebugEnabled()) {
                    log.debug("查询Response：{}", resStr);
                }
                // A body that cannot be parsed, or one with neither result nor error, is reported
                // as 60007.
                try {
                    queryResBean = JsonUtil.fastJsonStr2Obj(resStr, QueryResBean.class);
                } catch (Exception e) {
                    log.error(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                    throw new ServiceException(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                }
                if (queryResBean == null || (queryResBean.getResult() == null && queryResBean.getError() == null)) {
                    log.error(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                    throw new ServiceException(String.format(
                            "[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                }
                // A JSON-RPC error object is not thrown: it is replaced by a code-2 result
                // carrying a 60008 message, so the caller sees the same result shape as for other
                // failures and field renaming below is skipped.
                if (queryResBean.getError() != null) {
                    QueryResultBean result = new QueryResultBean();
                    result.setCode(2);
                    result.setMsg(String.format("[60008]: 采用jsonrpc调用资源（[%s])时，响应失败，错误提示为：[%s]",
                            dataObjectId, queryResBean.getError().getMessage()+","+dataObjectInfo));
                    queryResBean.setResult(result);
                }
            } catch (ServiceException se) {
                log.error("查询失败：", se);
                throw se;
            } catch (Exception se) {
                log.error("采用jsonrpc方式调用第三方查询接口失败dataObjectInfo:{},{}",dataObjectInfo,se);
                throw new ServiceException(String.format("[93004]: 采用jsonrpc调用资源（[%s])时，系统内部异常，错误提示为：[%s]", dataObjectId,
                        se.getMessage(), dataObjectInfo));
            }
        } else {    // webservice 接口调用
            log.info("调用第三方WebServices接口, drsUrl=" + dsUrl);
            // The same HandlerContext is passed to both the request and the response transformer,
            // so anything the first stores in it is visible to the second.
            QueryToRequestTransformer transformer = new QueryToRequestTransformer();


            HandlerContext context = new HandlerContext();
            try {
                // The transform runs before the config check below, so a transform failure is
                // reported even when the request pattern is also missing.
                Request request = transformer.transform(context, extSheet.getQueryReqBean());

                if(odsc==null || HelpFunction.isEmpty( odsc.getWsReqPattern())){
                    log.error("DRS没有配置外部数据源webservice接口请求协议格式!");
                    throw new ServiceException("DRS没有配置外部数据源webservice接口请求协议格式!");
                }
                String outWrapper = odsc.getWsReqPattern();
                log.debug("webservice接口请求协议格式:"+outWrapper);
                String xml = XmlUtil.bean2xml(request,outWrapper);

                if (log.isDebugEnabled()) {
                    log.debug("查询Request： \n" + xml);
                }

                HttpResult httpResult = httpClientOperate.doPostXML(dsUrl, xml);
                // Transport failure maps to 60009; the client's error text goes only to the log,
                // not to the exception message.
                if (!httpResult.isSucc()) {
                    errMsg = "DRS调用第三方资源服务查询接口出现异常:" + httpResult.getErrMsg();
                    log.error(errMsg);
                    throw new
                            ServiceException(String.format("[60009]: 采用webservice调用资源（[%s])时，调用异常", dataObjectId));
                }
                String result = httpResult.getContent();
                if (log.isDebugEnabled()) { log.debug("查询Response： \n" + result); }

                ResponseBuilderUtil util = new ResponseBuilderUtil(result, odsc.getWsResRootEl(),odsc.getWsResRootNs(),odsc.getWsResRootPrex());
                Response response = util.getResponse();
                // A missing data list is rejected in the same way as a missing result or code 2. An
                // empty data list is a valid result with no rows.
                if (response == null || response.getResult() == null || response.getResult().getCode() == 2
                        || response.getResult().getData() == null || response.getError() != null) {
                    log.error(String.format("[60010]: 采用webservice调用资源（[%s])时，响应内容格式错误",
                            dataObjectId));
                    throw new
                            ServiceException(String.format("[60010]: 采用webservice调用资源（[%s])时，响应内容格式错误",
                            dataObjectId));
                }
                ResponseToQueryTransformer transformer2 = new ResponseToQueryTransformer();
                queryResBean = transformer2.transform(context, response);
            } catch (TransformException e) {
                log.error("调用第三方WebServices接口异常:", e);
                throw new ServiceException(e.getMessage());
            }catch (ServiceException se) {
                log.error("调用第三方WebServices接口异常:", se);
                throw se;
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(String.format("[93004]: 采用webservice调用资源（[%s])时，系统内部异常，错误提示为：[%s]",
                        dataObjectId, e.getMessage()));
            }

        }
        // Field renaming runs only for a successful code-1 result with data; code-2 results built
        // from JSON-RPC errors pass through untouched.
        if(queryResBean.getResult()!=null
                && queryResBean.getResult().getCode()==1
                && queryResBean.getResult().getData()!=null ){
            // 将结果集的字段转换成本地字段
            List<QueryResDataBean> data = queryResBean.getResult().getData();
            // dataObjId now holds the outside data object (set in processQueryParam), so the
            // mapping is looked up by the caller's local table.
            String localTableId = extSheet.getQueryParameters().getLocalTable();
            // Mappings are looked up by the pair of local table and current outside table, so the
            // same external field can map differently for another local table.
            String outTableId = extSheet.getCurrOutTable().getId();
            List<FieldMapping> fieldMappings = drsCacheService.getFieldMappingEx(localTableId,outTableId);
            for(QueryResDataBean queryResDataBean:data){
                // Every row is tagged with the outside data source id, including rows that have no
                // field values and are skipped just below.
                queryResDataBean.setSourceId(extSheet.getCurrOutTable().getOutdsId());
                List<ResFieldValue> fieldValues = queryResDataBean.getFieldValues();
                if(fieldValues==null){continue;}
                for(ResFieldValue resFieldValue : fieldValues){

                    // The mapping loop stops at the first match, so each field is renamed at most
                    // once. A field with no matching outField keeps its external name.
                    for(FieldMapping fieldMapping : fieldMappings){
                        // The match is case-sensitive. Example: with a mapping outField "NAME" to
                        // localField "name", a field "NAME" becomes "name", while a field "Name"
                        // or "AGE" keeps its external name.
                        if(fieldMapping.getOutField().equals(resFieldValue.getField())){
                            resFieldValue.setField(fieldMapping.getLocalField());
                            break;
                        }
                    }
                }
            }
        }
        // Stored on every path that reaches this point, including code-2 results produced from a
        // JSON-RPC error.
        extSheet.setQueryResBean(queryResBean);
    }

    /**
     * 操作数据
     *
     * @param extSheet
     * @param resType
     * @param dsUrl
     * @param sessionId
     * @throws ServiceException
     */
    private void operate(ExtWorkSheet extSheet, int resType, String dsUrl,
                         String sessionId, OutsideDataSourceConfig odsc) throws ServiceException {
        log.debug("operate...");
        // Rewrites session id, conditions, object names and field names in the sheet's operate
        // bean before it is sent.
        processOperateParam(extSheet, sessionId);
        OperateReqBean operateReqBean = extSheet.getOperateReqBean();
        // Read after processOperateParam, so this is the outside object name of the first
        // operation; an empty operations list fails here with an IndexOutOfBoundsException, which
        // process reports as a code-2 result.
        String dataObjectId = operateReqBean.getParams().getData().getOperations().get(0).getDataObjId();
        String dataObjectInfo = String.format("资源信息-资源id:%s,资源url:%s",dataObjectId,dsUrl);
        OperateResBean operateResBean = null;
        if (resType == Const.DATASOURCE_TYPE_JSONRPC || resType == Const.DATASOURCE_TYPE_WEBSERVICE_JSONRPC) {     // JSON-RPC接口调用
            try {
                String jsonStr = JsonUtil.toJsonStr(operateReqBean);
                if (log.isDebugEnabled()) {
                    log.debug("操作Request： \n" + jsonStr);
                }
                HttpResult httpResult = httpClientOperate.doPostJson(dsUrl, jsonStr);
                if (!httpResult.isSucc()) {
                    errMsg = "DRS调用第三方资源服务操作接口出现异常:" + httpResult.getErrMsg()+dataObjectInfo;
                    log.error(errMsg);
                    throw new ServiceException(String.format("[60006]: 采用jsonrpc调用资源（[%s])时，调用异常：[%s]",
                            dataObjectId, httpResult.getErrMsg()));
                }
                String resStr = httpResult.getContent();
                if (log.isDebugEnabled()) {
                    log.debug("操作Response： \n" + resStr);
                }
                try {
                    operateResBean = JsonUtil.fastJsonStr2Obj(resStr, OperateResBean.class);
                } catch (Exception e) {
                    log.error(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                    throw new ServiceException(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                }
                if (operateResBean == null || (operateResBean.getResult() == null && operateResBean.getError() == null)) {
                    log.error(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                    throw new
                            ServiceException(String.format("[60007]: 采用jsonrpc调用资源（[%s])时，响应内容格式错误", dataObjectId));
                }
                // As in query, a JSON-RPC error becomes a code-2 result with a 60008 message
                // rather than an exception.
                if (operateResBean.getError() != null) {
                    OperateResultBean result = new OperateResultBean();
                    result.setCode(2);
                    result.setMsg(String.format("[60008]: 采用jsonrpc调用资源（[%s])时，响应失败，错误提示为：[%s]",
                            dataObjectId, operateResBean.getError().getMessage()));
                    operateResBean.setResult(result);
                }
            } catch (ServiceException se) {
                log.error("采用jsonrpc方式调用第三方操作接口失败dataObjectInfo:{},{}", dataObjectInfo,se);
                throw se;
            } catch (Exception se) {
                // Unlike the query path, the 93004 message here appends the resource info to the
                // exception message.
                log.error("采用jsonrpc方式调用第三方操作接口失败dataObjectInfo:{},{}", dataObjectInfo,se);
                throw new ServiceException(String.format("[93004]: 采用jsonrpc调用资源（[%s])时，系统内部异常，错误提示为：[%s]",
                        dataObjectId, se.getMessage()+dataObjectInfo));
            }
        } else {    // 采用webservice 接口调用
            OperateToRequestTransformer transformer = new OperateToRequestTransformer();
            HandlerContext context = new HandlerContext();
            try {
                Request request = transformer.transform(context, extSheet.getOperateReqBean());
                if(odsc==null || HelpFunction.isEmpty(odsc.getWsReqPattern())){
                    log.error("DRS没有配置外部数据源webservice接口请求协议格式!");
                    throw new ServiceException("DRS没有配置外部数据源webservice接口请求协议格式!");
                }
                String outWrapper = odsc.getWsReqPattern();
                log.debug("webservice接口请求协议格式:"+outWrapper);
                String xml = XmlUtil.bean2xml(request, outWrapper);
                if (log.isDebugEnabled()) {
                    log.debug("操作Request： \n" + xml);
                }
                HttpResult httpResult = httpClientOperate.doPostXML(dsUrl, xml);

                if (!httpResult.isSucc()) {
                    errMsg = "DRS调用第三方资源服务操作接口出现异常:" + httpResult.getErrMsg();
                    log.error(errMsg);
                    throw new ServiceException(String.format("[60009]: 采用webservice调用资源（[%s])时，调用异常", dataObjectId));
                }
                String result = httpResult.getContent();
                if (log.isDebugEnabled()) {
                    log.debug("操作Response： \n" + result);
                }
                ResponseBuilderUtil util = new ResponseBuilderUtil(result, odsc.getWsResRootEl(),odsc.getWsResRootNs(),odsc.getWsResRootPrex());
                Response response = util.getResponse();
                // Unlike the webservice query check, an empty data list is rejected here as well
                // as a missing one, so an operation reply must contain at least one data entry.
                if (response == null || response.getResult() == null || response.getResult().getCode() == 2
                        || response.getResult().getData() == null || response.getResult().getData().isEmpty() || response.getError() != null) {
                    log.error(String.format("[60010]: 采用webservice调用资源（[%s])时，响应内容格式错误",
                            dataObjectId));
                    throw new
                           ServiceException(String.format("[60010]: 采用webservice调用资源（[%s])时，响应内容格式错误",
                            dataObjectId));
                }
                ResponseToOperateTransformer transformer2 = new ResponseToOperateTransformer();
                // The shared HandlerContext from the request transform is handed to the response
                // transform.
                operateResBean = transformer2.transform(context, response);
            } catch (TransformException e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(e.getMessage());
            }catch (ServiceException se) {
                log.error(se.getMessage(), se);
                throw se;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(String.format("[93004]: 采用webservice调用资源（[%s])时，系统内部异常，错误提示为：[%s]",
                        dataObjectId, e.getMessage()));
            }
        }
        // Only reached when no exception was thrown; failures leave setting the result bean to
        // process's catch block.
        extSheet.setOperateResBean(operateResBean);
    }

    /**
     * 填充查询请求bean
     *
     * @param extSheet
     * @param sessionId
     * @throws ServiceException
     */
    private void processQueryParam(ExtWorkSheet extSheet, String sessionId) throws ServiceException {
        QueryReqBean queryReqBean = extSheet.getQueryReqBean();
        ParseAppReqCondition parseAppReqCondition = extSheet.getParseAppReqCondition();

        // A failed condition parse stops here with the parser's message before any request field
        // is changed.
        if(!parseAppReqCondition.isSuccess()){
            throw new ServiceException(parseAppReqCondition.getErrorMsg());
        }
        // Fields, order by, condition, session id and data object are all overwritten from the
        // parsed condition and current outside table; any values the bean already held for them
        // are replaced.
        queryReqBean.getParams().getData().setFields(extSheet.getParseAppReqCondition().getFields());
        queryReqBean.getParams().getData().setOrderBy(extSheet.getParseAppReqCondition().getOrderBy());
        queryReqBean.getParams().getData().setCondition(parseAppReqCondition.getCondition());
        queryReqBean.getParams().getData().setSessionId(sessionId);
        // Replaces the caller's data object id with the outside data object name; this is why the
        // field mapping lookup in query reads the local table from the query parameters instead.
        queryReqBean.getParams().getData().setDataObjId(extSheet.getCurrOutTable().getOutDataObject());
        queryReqBean.getParams().getData().setSource(null);
        // 如果外部表配置中 nPage 为0 就不设置page参数
        if(extSheet.getCurrOutTable().getnPage()==0)
        {
            // When the outside table is configured with nPage 0, paging is dropped, e.g. a request
            // for page 2 is sent with no page at all.
            queryReqBean.getParams().getData().setPage(null);
        }
    }

    /**
     * 处理操作接口参数填冲
     *
     * @param extSheet
     * @param sessionId
     * @throws ServiceException
     */
    private void processOperateParam(ExtWorkSheet extSheet, String sessionId) throws ServiceException {
        // 所有字段与别名字段的配置关系
        LinkedHashMap<String, String> fieldMap = extSheet.getLocalOutMapFields();
        OperateReqBean operateReqBean = extSheet.getOperateReqBean();
        // The session id is set before the condition check below, so it is already on the bean
        // even when that check throws.
        operateReqBean.getParams().getData().setSessionId(sessionId);

        List<ReqOperationBean> operateList = operateReqBean.getParams().getData().getOperations();
        ParseAppReqCondition parseAppReqCondition = extSheet.getParseAppReqCondition();
        if (!parseAppReqCondition.isSuccess()) {
            log.error(parseAppReqCondition.getErrorMsg());
            throw new ServiceException(parseAppReqCondition.getErrorMsg());
        }
        // Conditions produced by the parser, keyed by operation id.
        HashMap<String, String> operateIdCondition = parseAppReqCondition.getOperateIdCondition();
        for (ReqOperationBean operateBean : operateList) {

            // Operations whose type is 1 keep their existing condition; every other operation gets
            // the parsed condition for its id, which is null when the map has no entry for that
            // id.
            if (1 != operateBean.getOperationType()) {
                String operateId = operateBean.getOperationId();
                operateBean.setCondition(operateIdCondition.get(operateId));
            }
            // dataObjId holds the local table on entry and is replaced by the outside object name
            // chosen by sourceId; sourceId is then cleared to an empty string.
            String objName = this.getOutTableName(operateBean.getDataObjId(), operateBean.getSourceId());
            operateBean.setDataObjId(objName);
            operateBean.setSourceId("");
            List<OperateData> operateDataList = operateBean.getData();
            // 删除操作可以不带数据
            if (operateDataList == null) {
                // Operations without data skip the field name mapping but keep the condition and
                // object name set above.
                continue;
            }
            for (OperateData operateData : operateDataList) {
                List<OperateFieldValue> fieldValues = operateData.getFieldValues();
                for (OperateFieldValue fv : fieldValues) {
                    // Field names are translated from local to outside names; a field missing from
                    // the map becomes null. Example: with {"name" to "NAME"}, "name" becomes
                    // "NAME" and "age" becomes null.
                    fv.setField(fieldMap.get(fv.getField()));
                }
            }
        }
    }

    /**
     * 获取外部表名称
     *
     * @param localTable
     * @param dsId
     */
    private String getOutTableName(String localTable, String dsId) {
        // Stays empty when no outside table matches a specific data source id, and that empty name
        // is what the caller sets as dataObjId.
        String objName = "";
        List<OutsideTable>outTables = drsCacheService.getAvailableOutDS(localTable);
        // 单资源
        if ("*".equals(dsId) || HelpFunction.isEmpty(dsId)) {
            // "*" or an empty id means a single resource: the first available outside table is
            // used, and an empty list throws IndexOutOfBoundsException.
            objName = outTables.get(0).getOutDataObject();
        } else { // 多资源
            for(OutsideTable table:outTables){
                // Data source ids are compared case-insensitively and the first matching table
                // wins.
                if(table.getOutdsId().equalsIgnoreCase(dsId)){
                    objName = table.getOutDataObject();
                    break;
                }
            }
        }
        return objName;
    }
}
