/*
 * Sends audit logs of query and insert, update or delete operations to a remote HTTP endpoint, on
 * Spring's async executor. Endpoints, credentials, terminal IP, source and an upload switch are
 * read once from a properties file into static fields when the class loads. Each public method
 * checks the switch, builds a list of LogBean entries from the worksheet and the operation's
 * result, and passes it to invokeUploadApi. That method posts the list as a JSON array with a
 * token header, and the token comes from a login call in getToken. The token is a static shared by
 * all instances and guarded by the class lock, and after an HTTP 401 it is refreshed once and the
 * request is sent again.
 */
package com.ralvalor.drs.async.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.async.AsyncLogUpload;
import com.ralvalor.drs.async.LogBean;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.Data;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.IfaceColumn;
import com.ralvalor.drs.service.IfaceRow;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * @Description:日志上传
 */
@Deprecated
@Component
public class AsyncLogUploadImpl implements AsyncLogUpload {

    /**
     * Declared above the static block, which uses it; static fields initialise in textual order,
     * so moving this below the block would leave it null there.
     */
    private static final Logger log = LoggerFactory.getLogger(AsyncLogUploadImpl.class);

    /**
     * Used only by getToken for the login POST; the upload itself builds its own HttpClients
     * client.
     */
    @Autowired
    private HttpClientOperate httpClientOperate;

    /**
     * These values are set once per class load by the static block below and are shared by every
     * instance.
     */
    private static String API_LOGIN_URL;
    private static String API_UPLOAD_URL;
    private static String API_USERNAME;
    private static String API_PASSWORD;
    private static String IF_UPLOAD;
    /**
     * The value the "code" field must hold in both the login reply and the upload reply to count
     * as success.
     */
    private static final String CODE_1 = "1";
    /**
     * The state value of IDUResult and QueryResult that marks a failed operation.
     */
    private static final int STATE_1 = 1;
    private static final String RESPONSE_TYPE_1 = "1";
    /**
     * TERMINALIP and SOURCE are copied unchanged into every log entry.
     */
    private static String TERMINALIP;
    private static String SOURCE;
    private static final String SUCCESS = "成功";
    private static final String FAIL = "失败";
    private static final String LOG_TYPE_0 = "0";
    /**
     * Log types used here: 1 for queries, 2 for inserts, 3 for updates and 4 for any other save
     * operation.
     */
    private static final String LOG_TYPE_1 = "1";
    private static final String LOG_TYPE_2 = "2";
    private static final String LOG_TYPE_3 = "3";
    private static final String LOG_TYPE_4 = "4";
    private static final String LOG_TYPE_5 = "5";
    private static final String LOG_TYPE_6 = "6";
    /**
     * Shared by all instances; set by getToken and cleared when an upload gets HTTP 401.
     */
    private static volatile String token;

    static {
        // Defaults that stay in place if the properties file is missing or fails to load: empty
        // endpoints and credentials, upload switch "1".
        API_LOGIN_URL = "";
        API_UPLOAD_URL = "";
        API_USERNAME = "";
        API_PASSWORD = "";
        IF_UPLOAD = "1";
        TERMINALIP = "";
        SOURCE = "";

        FileInputStream fileInputStream = null;
        Properties properties = null;
        try {
            // The file is read from WEB-INF/classes under the application work path.
            String configFilePath = Const.APP_WORK_PATH + File.separator
                    + "WEB-INF/classes/asyncConfig.properties";

            if (log.isDebugEnabled()) {
                log.debug("configFilePath：{}", configFilePath);
            }

            File file = new File(configFilePath);
            // A missing file throws here and goes to the catch, so the defaults above stay in
            // place.
            fileInputStream = new FileInputStream(file);

            //读取文件属性
            properties = new Properties();
            // Properties.load with a byte stream reads ISO-8859-1, so non-Latin values in the file
            // need unicode escapes.
            properties.load(fileInputStream);

            //填充变量值
            API_LOGIN_URL = properties.getProperty("API_LOGIN_URL");
            API_UPLOAD_URL = properties.getProperty("API_UPLOAD_URL");
            API_USERNAME = properties.getProperty("API_USERNAME");
            API_PASSWORD = properties.getProperty("API_PASSWORD");
            TERMINALIP = properties.getProperty("TERMINALIP");
            SOURCE = properties.getProperty("SOURCE");

            //开关变量
            IF_UPLOAD = properties.getProperty("IF_UPLOAD");

        }catch (Exception e) {
            // Load failures are only logged, so the class still loads and runs with whatever
            // values were set.
            log.error(e.getMessage(), e);
        }finally {
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }


    /**
     * The token is fetched at construction only when the switch is exactly "1" and the HTTP helper
     * is already available; otherwise it is fetched on the first upload.
     */
    public AsyncLogUploadImpl() {

        //开关打开
        if("1".equals(IF_UPLOAD) && httpClientOperate != null){
            getToken();
        }
    }

    @Override
    @Async
    public void queryLogUpload(WorkSheet workSheet, QueryResult result) {
        //没有打开开关
        if("0".equals(IF_UPLOAD)){

            if(log.isWarnEnabled()){
                log.warn("异步日志上传到集中管控系统，开关没有开启,如果需要上传请关注、不上传请忽略。");
            }
            return;
        }

        if (log.isInfoEnabled()) {
            log.info("start queryLogUpload");
        }

        //set值
        List<LogBean> logBeanList = this.setQueryLogBean(workSheet, result);

        //调用查询上传接口
        this.invokeUploadApi(logBeanList);
    }

    /**
     * Unlike queryLogUpload, a closed switch returns here without a warning.
     */
    @Override
    @Async
    public void saveLogUpload(IDURequest iduRequest, IDUResult iduResult, WorkSheet workSheet) {
        //没有打开开关,不上传
        if("0".equals(IF_UPLOAD)){
            return;
        }

        if (log.isInfoEnabled()) {
            log.info("start saveLogUpload");
        }
        List<LogBean> logBeanList = this.setSaveLogBean(iduRequest, iduResult, workSheet);

        //调用增删改上传接口
        this.invokeUploadApi(logBeanList);
    }

    /**
     *  增、删、改set值
     * @param iduRequest
     * @param workSheet
     * @Return
     */
    private List<LogBean> setSaveLogBean(IDURequest iduRequest, IDUResult iduResult, WorkSheet workSheet) {

        if (log.isInfoEnabled()) {
            log.info("start setSaveLogBean");
        }

        List<LogBean> logBeanList = new ArrayList<>();

        //获取 outdsID
        OutsideTable ot = workSheet.getCurrOutTable();
        // The data source of the current outside table supplies the URL recorded in the log.
        OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        String url = ds.getUrl();

        LogBean logBean = new LogBean();
        logBean.setUrl(url);
        // The card number is taken from the request's user id.
        logBean.setCardNo(iduRequest.getUserId());
        logBean.setSessionId("");
        logBean.setTerminalIp(TERMINALIP);
        logBean.setSource(SOURCE);

        // Only the first table is read, and the type of its first row picks the log type for all
        // its rows. The request must hold at least one table with one row, or get(0) throws
        // IndexOutOfBoundsException.
        ArrayList<IfaceTable> ifaceTables = iduRequest.getTable();
        IfaceTable ifaceTable = ifaceTables.get(0);
        List<IfaceRow> ifaceRows = ifaceTable.getRow();
        IfaceRow ifaceRow = ifaceRows.get(0);

        // Declared outside the row loop, so formatParam for each row holds every column seen so
        // far. For example, rows {a,b} then {b,c} give a, b, c, with b taken from the second row.
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        if (ifaceRow.getType() == DataOperateType.insert) {

            logBean.setLogType(LOG_TYPE_2);


            // One entry is built per row, and all share the single iduResult, so every entry gets
            // the same result.
            for(IfaceRow ifaceRow1 : ifaceRows) {

                List<IfaceColumn> ifaceColumns = ifaceRow1.getColumn();

                for (IfaceColumn ifaceColumn : ifaceColumns) {
                    maps.put(ifaceColumn.getName(), ifaceColumn.getValue());
                }

                logBean.setModule("");
                logBean.setFormatParam(JSON.toJSONString(maps));
                logBean.setTime(System.currentTimeMillis());
                // State 1 means failure and adds the error message; any other state is logged as
                // success.
                if(STATE_1 == (iduResult.getState())){
                    logBean.setResult(FAIL);
                    logBean.setErrorLog(iduResult.getErrMsg());

                }else{
                    logBean.setResult(SUCCESS);
                }
                logBean.setResponseType(RESPONSE_TYPE_1);

                // logBean is reused on every pass, so each entry added is a copy made by a JSON
                // round trip. Adding logBean itself would leave every element showing the last
                // row's values.
                logBeanList.add(JSON.parseObject(JSON.toJSONString(logBean), LogBean.class));
            }

        }else if (ifaceRow.getType() == DataOperateType.update) {

            logBean.setLogType(LOG_TYPE_3);

            for(IfaceRow ifaceRow1 : ifaceRows){

                List<IfaceColumn> ifaceColumns = ifaceRow1.getColumn();

                for (IfaceColumn ifaceColumn : ifaceColumns) {
                    maps.put(ifaceColumn.getName(), ifaceColumn.getValue());
                }

                logBean.setModule("");
                logBean.setFormatParam(JSON.toJSONString(maps));
                logBean.setTime(System.currentTimeMillis());
                if(STATE_1 == (iduResult.getState())){
                    logBean.setResult(FAIL);
                    logBean.setErrorLog(iduResult.getErrMsg());

                }else{
                    logBean.setResult(SUCCESS);
                }
                logBean.setResponseType(RESPONSE_TYPE_1);

                logBeanList.add(JSON.parseObject(JSON.toJSONString(logBean), LogBean.class));
            }
        }else {
            // Any type other than insert or update is logged as type 4 with empty parameters.
            logBean.setLogType(LOG_TYPE_4);
            logBean.setModule("");
            logBean.setFormatParam("");
            logBean.setTime(System.currentTimeMillis());
            if (STATE_1 == (iduResult.getState())) {
                logBean.setResult(FAIL);
                logBean.setErrorLog(iduResult.getErrMsg());
            } else {
                logBean.setResult(SUCCESS);
            }
            logBean.setResponseType(RESPONSE_TYPE_1);

            // Added directly, as only this single entry is built and nothing changes it
            // afterwards.
            logBeanList.add(logBean);
        }
        return logBeanList;
    }

    /******************
     * 查询set值
     * ****************/
    private List<LogBean> setQueryLogBean(WorkSheet workSheet, QueryResult result){

        if (log.isInfoEnabled()) {
            log.info("start setQueryLogBean");
        }

        List<LogBean> logBeanList = new ArrayList<>();
        LogBean logBean = new LogBean();
        // Only ServiceException is caught here; other exceptions reach the async caller.
        try {
            //参数组装
            new OrganizeSql().process(workSheet);
            //获取 outdsId
            OutsideTable ot = workSheet.getCurrOutTable();
            // The query condition becomes an ordered name-to-value map, which is stored as the
            // JSON formatParam.
            LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(workSheet.getQueryParameters().getCondition());
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
            String url = ds.getUrl();
            QueryRequest queryRequest = workSheet.getQueryParameters();

            logBean.setUrl(url);
            // The card number comes from the query's user info, unlike the save path, which uses
            // the request's user id.
            logBean.setCardNo(queryRequest.getUuInfo().getPoliceSfzh());
            logBean.setSessionId("");
            logBean.setTerminalIp(TERMINALIP);
            logBean.setSource(SOURCE);
            logBean.setLogType(LOG_TYPE_1);
            logBean.setModule("");
            logBean.setFormatParam(JSON.toJSONString(maps));

            String retResult = null;
            // On failure, the response type and response body stay unset.
            if (STATE_1 == (result.getState())) {
                retResult = FAIL;
                logBean.setErrorLog(result.getErrMsg());
            } else {
                retResult = SUCCESS;
                logBean.setResponseType(RESPONSE_TYPE_1);

                List<Data[]> rows = result.getRows();
                String[] fields = result.getLocalFields();
                // Null or empty rows leave the response unset, while the entry still records
                // success.
                if (rows != null && rows.size() > 0) {

                    List<Map<String, String>> mapList = new ArrayList<>();
                    for (Data[] data : rows) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Values are matched to localFields by position, so each row must hold at
                        // least as many values as there are fields. HashMap does not keep the
                        // field order in the JSON.
                        for (int i = 0; i < fields.length; i++) {
                            map.put(fields[i], data[i].getValue());
                        }

                        mapList.add(map);
                    }

                    // For example, fields [id, name] and one row with values 7 and x give
                    // [{"id":"7","name":"x"}].
                    logBean.setResponse(JSON.toJSONString(mapList));
                }
            }

            logBean.setResult(retResult);
            logBean.setTime(System.currentTimeMillis());
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
            logBean.setResult(FAIL);
            logBean.setErrorLog(e.getMessage());
            logBean.setTime(System.currentTimeMillis());
        }

        // The single entry is added on both paths, success and ServiceException.
        logBeanList.add(logBean);

        return logBeanList;
    }

    /**
     * 调用上传接口
     */
    private void invokeUploadApi(List<LogBean> logBeanList) {

        if (log.isInfoEnabled()) {
            log.info("start invokeUploadApi {}", JSONArray.toJSONString(logBeanList));
        }

        HttpPost httpPost = new HttpPost(API_UPLOAD_URL);
        // Adds browser-like headers and 10-second timeouts to the request.
        this.config(httpPost);

        //设置header
        httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
        // getToken logs in only when no token is held. sentToken keeps the exact value sent, so
        // the 401 branch can tell whether another thread has already replaced it.
        getToken();
        String sentToken = token;
        httpPost.setHeader("token", sentToken);
        //通过stringEntity转换json对象
        httpPost.setEntity(new StringEntity(JSONArray.toJSONString(logBeanList), "utf-8"));

        // A new client is created for each upload and closed in the finally block.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        String result = null;
        try {
            //发出请求
            httpResponse = httpClient.execute(httpPost);

            //如果401重新获取token
            int status = httpResponse.getStatusLine().getStatusCode();
            // Only one retry is made, and the second response is used whatever its status.
            if (status == 401) {

                if (log.isInfoEnabled()) {
                    log.info("refresh getToken");
                }

                // The first response's body is consumed, which frees its connection so the same
                // client can send the retry.
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                synchronized (AsyncLogUploadImpl.class) {
                    // Cleared first, unless another thread already replaced it, because getToken
                    // fetches only when the token is blank.
                    if (StringUtils.equals(token, sentToken)) {
                        token = null;
                    }
                    // Java monitors are reentrant, so calling getToken, which takes the same class
                    // lock, does not block here.
                    getToken();
                    // Set while still holding the lock, so the retry carries the token getToken
                    // has just stored.
                    httpPost.setHeader("token", token);
                }
                //再次发出请求
                httpResponse = httpClient.execute(httpPost);
            }

            httpEntity = httpResponse.getEntity();

            //返回结果
            result = EntityUtils.toString(httpEntity, "utf-8");
            if (log.isInfoEnabled()) {
                log.info("result={}", result);
            }

            //反序列化JSON串，获取返回结果
            JSONObject jsonObject = JSONObject.parseObject(result);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!CODE_1.equals(code)) {
                log.error("upload fail!" + message);
                return;
            } else {
                if (log.isInfoEnabled()) {
                    log.info("upload success!");
                }
            }

        }catch (Exception e) {
            log.error("upload fail:{}", e.getMessage(), e);
            return;
        } finally {
            if (httpEntity != null) {
                // Consumes any remaining content so the connection's resources are released.
                EntityUtils.consumeQuietly(httpEntity);
            }
            try {
                // Closing the client releases its connections, whether the upload succeeded or
                // not.
                httpClient.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

    }

    /******************
     * 调用前请求加入头等信息
     * ****************/
    private void config(HttpRequestBase httgGet) {
        //设置header
        httgGet.setHeader("User-Agent", "Mozilla/5.0");
        httgGet.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        httgGet.setHeader("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        httgGet.setHeader("Accept-Charset", "ISO-8859-1,utf-8,gbk,gb2312;q=0.7,*;q=0.7");

        //配置请求的超时设置
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(10000)
                .setConnectTimeout(10000)
                .setSocketTimeout(10000).build();
        httgGet.setConfig(requestConfig);
    }

    /******************
     * 获取token
     * ****************/
    private void getToken() {

        // The same class lock as in the 401 branch, so only one login runs at a time; other
        // threads wait and then reuse the token it stores.
        synchronized (AsyncLogUploadImpl.class) {
            //如果token没有，去申请，如果有直接使用
            if (StringUtils.isBlank(token)) {

                if (log.isInfoEnabled()) {
                    log.info("start get token");
                }

                Map<String, String> map = new HashMap<>();
                // The credentials from the properties file are sent as a JSON object with username
                // and password fields.
                map.put("username", API_USERNAME);
                map.put("password", API_PASSWORD);

                String result = null;
                HttpResult httpResult = httpClientOperate.doPostJson(API_LOGIN_URL, JSON.toJSONString(map));
                // A null reply or null content leaves result null, so the blank check below
                // returns and the token stays blank. The next call then tries to log in again.
                if (httpResult != null && httpResult.getContent() != null) {
                    result = httpResult.getContent();
                }

                //返回内容含token，不写入日志
                if (log.isInfoEnabled()) {
                    // Only whether a body arrived is logged, because the body holds the token.
                    log.info("return result received:{}", StringUtils.isNotBlank(result));
                }
                if (StringUtils.isBlank(result)) {
                    log.error("get token error return null");
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                // A code other than "1" returns without setting the token, so it stays blank and a
                // later call retries the login.
                if (!CODE_1.equals(code)) {
                    String errorMsg = jsonObject.getString("message");
                    log.error("get token error,error msg:{}", errorMsg);
                    return;
                }

                // The token is read from the reply's "result" field.
                token = jsonObject.getString("result");

                if (log.isInfoEnabled()) {
                    log.info("get token success");
                }
            }
        }

    }
}
