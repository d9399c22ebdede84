/*
 * Serves the collection test screens through four remote calls: a local query and a local XML
 * entry request, both run by one shared DrsBsProcess, and a JSON-RPC query and operation posted to
 * a URL the caller supplies. Both JSON-RPC calls first go through getSessionID, which sends a
 * connect request and returns a non-empty session id, and then place that id in the request they
 * send. The two query calls flatten their results into a QueryResult of field names plus string
 * rows. Cell values that match the multi-file pattern are written to disk by createLocalFile, and
 * the cell holds the returned path. Each public method catches exceptions thrown in its try block,
 * records them on the object it returns, and writes one system log entry whose code is 1 for
 * success or 0 for failure.
 */
package com.ralvalor.drs.dwr;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.image.ImageUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.UserInfo;
import com.ralvalor.drs.bean.req.connect.ConnectParamBean;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.req.connect.ConnectReqDataBean;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.req.query.QueryParamBean;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.bean.req.query.SourceBean;
import com.ralvalor.drs.bean.res.connect.ConnectResBean;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;
import com.ralvalor.drs.dwr.bean.JsonRpcParams;
import com.ralvalor.drs.dwr.bean.QueryParams;
import com.ralvalor.drs.dwr.bean.QueryResult;
import com.ralvalor.drs.httpClient.utils.HttpClientUtil;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.parser.ParseIDUDocument;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.service.impl.DrsBsProcess;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.ServiceException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集测试
 **/
public class BsTestDWR {

    private static final Logger log = LoggerFactory.getLogger(BsTestDWR.class);

    /**
     * These static fields are set once, when the class is loaded. The DWR context of the thread
     * that first loads the class supplies the servlet context, and that context's SysInfo
     * attribute configures the one DrsBsProcess that every call shares.
     */
    private static WebContext ctx = WebContextFactory.get();

    private static SysInfo sysInfo = (SysInfo) ctx.getServletContext().getAttribute("SysInfo");
    private static DrsBsProcess dr = new DrsBsProcess(sysInfo);

    /**
     * 系统日志
     */
    private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);

    /**
     * 多文件 文件路径规则
     */
    private static Pattern pattern = Pattern.compile("\\S+\\+\\S+\\/");


    /**
     * Builds a QueryRequest from the page parameters and a fixed test identity. It runs the
     * request through the shared process, then reads the returned XML back into rows of strings.
     */
    public QueryResult queryTest(QueryParams qp) {

        QueryResult qr = null;

        log.debug("...queryTest()");
        QueryRequest rp = new QueryRequest();
        rp.setLocalTable(qp.getTableName());
        rp.setLocalFields(qp.getFields());
        // An empty condition becomes 1=1, so the request still carries a condition that matches
        // every row.
        if (HelpFunction.isEmpty(qp.getCondition())) {
            rp.setCondition("1=1");
        } else {
            rp.setCondition(qp.getCondition());
        }
        rp.setPageSize(qp.getRows());

        // 数据源id为 1 时不指定数据源
        if (!(HelpFunction.isEmpty(qp.getDsid()) || "1".equals(qp.getDsid()))) {
            // The data source id is forwarded only when it is non-empty and not "1". Otherwise it
            // stays unset on the request.
            rp.setDsid(qp.getDsid());
        }

        // Only the police name, ID number and unit code come from the caller. The unit name,
        // terminal flag, user id and app key are fixed test values.
        UserUnitInfo uui = new UserUnitInfo();
        uui.setPoliceName(qp.getPoliceName());
        uui.setPoliceSfzh(qp.getPoliceSfzh());
        uui.setUnitCode(qp.getUnitCode());
        uui.setUnitName("示例单位");
        uui.setZdbs("f1");
        rp.setUuInfo(uui);
        rp.setUserId("000001");
        rp.setAppKey("ASTER");
        qr = new QueryResult();


        // The log code starts as success and is switched to "0", with the message, only in the
        // catch block.
        String operateCode = "1";
        String operateErrMsg = "";
        try {
            //获取xml形式的返回结果
            com.ralvalor.drs.service.QueryResult result = dr.query(rp);

            // Any non-null error message, even an empty one, aborts before the XML is parsed.
            if (result.getErrMsg() != null) {
                throw new ServiceException(result.getErrMsg());
            }

            String xmlResult = result.toXML();
            log.debug("结果：" + xmlResult);
            //将string转换为Document
            org.dom4j.Document doc = XmlHelper.getDoc(xmlResult);
            if (doc != null) {
                // The requested field list is the default header. It stays in place when the total
                // is zero.
                qr.setFields(qp.getFields().split(","));

                // Row nodes are positional: index 0 holds the total count, index 1 the count in
                // this page, index 2 the English field names, and index 3 onward the data. If
                // fewer rows come back, get throws and the catch records the message.
                List<?> rows = doc.selectNodes("/RequestAgent/Items/Values/Row");
                //取出总记录数
                qr.setTotalRows(HelpFunction.getInt(((Element) rows.get(0)).elementTextTrim("Data"), 0));
                //取出本次记录数
                qr.setCurrRows(HelpFunction.getInt(((Element) rows.get(1)).elementTextTrim("Data"), 0));

                // A zero total skips the header and data rows, so the result has no rows but keeps
                // the requested field names.
                if (qr.getTotalRows() != 0) {
                    //英文字段
                    Element rowEn = (Element) rows.get(2);

                    List<?> efs = rowEn.elements();
                    String[] enFields = new String[efs.size()];
                    for (int x = 0; x < efs.size(); x++) {
                        enFields[x] = ((Element) efs.get(x)).getTextTrim();
                    }
                    qr.setFields(enFields);

                    //将数据放入List
                    for (int x = 3; x < rows.size(); x++) {
                        // Each Row child element becomes one cell, in document order, so the cells
                        // line up with the field names read from row 2.
                        Element row = (Element) rows.get(x);

                        List<?> dataList = row.elements();
                        String[] datas = new String[dataList.size()];
                        for (int y = 0; y < dataList.size(); y++) {
                            Element data = (Element) dataList.get(y);
                            // Empty text gives an empty cell, and the pattern is never tested
                            // against it.
                            if (HelpFunction.isEmpty(data.getText())) {
                                datas[y] = "";
                            } else {
                                // The pattern matches a run without whitespace that contains '+'
                                // and is later followed by '/'. For example "ab+cd/ef" matches and
                                // "plain text" does not. Matching values go to createLocalFile;
                                // other values are trimmed.
                                Matcher mch = pattern.matcher(data.getText());
                                if (mch.find()) {    //多文件字段
                                    datas[y] = createLocalFile(data.getText());
                                } else {
                                    datas[y] = data.getTextTrim();
                                }
                            }
                        }
                        qr.getDataRows().add(datas);
                    }
                }
                log.debug("已重新封装结果");
            } else {
                throw new ServiceException("返回xml格式无效");
            }
        } catch (Exception e) {
            // Any failure, including a missing Row or a parse error, leaves the rows filled so far
            // and sets err on the result.
            qr.setErr(e.getMessage());
            operateCode = "0";
            operateErrMsg = e.getMessage();
        }

        /**
         * 日志记录
         */
        sysLogService.createSysLog(LogType.QUERY, LogModule.TEST_MANAGE, "系统查询", operateCode, operateErrMsg);

        return qr;
    }

    //将二进制内容保存为本地文件，并返回相对路径
    private String createLocalFile(String base64) {
        // Writes the field content through ImageUtil as a .jpg with a random UUID name under the
        // app work path's tmp_file_path folder. It returns the relative path, for example
        // tmp_file_path + separator + uuid + ".jpg", which the page resolves itself.
        log.debug("...createLocalFile()");
        String tmp_file_path = "tmp_file_path";

        String tmp_file_name = UUID.randomUUID().toString();

        //获取本地指定路径
        String saveDir = Const.APP_WORK_PATH + File.separator + tmp_file_path;
        log.debug("saveDir=" + saveDir);

        //返回结果
        String url = tmp_file_path + File.separator + tmp_file_name + "." + "jpg";
        //存入本地文件
        String filePath = ImageUtil.saveBlobToLocation(base64, saveDir, tmp_file_name, "jpg");

        // An empty saved path means the write failed. The cell then becomes an empty string
        // instead of a broken path.
        if (HelpFunction.isEmpty(filePath)) {
            log.error("保存二进制文件失败");
            return "";
        }

        return url;

    }

    /**
     * xml录入入口类
     * 测试连接 -- 编辑测试 使用
     *
     * @param xml
     * @return
     */
    public IDUResult iudTest(String xml) {
        // Trims the XML, turns it into an IDURequest through ParseIDUDocument, and returns
        // whatever result executeIDU gives back.
        log.debug(xml);
        IDUResult idur = new IDUResult();

        String operateCode = "1";
        String operateErrMsg = "";

        try {
            //将xml转换为document
            Document doc = XmlHelper.getDoc(xml.trim());
            if (doc != null) {
                //将document转换为对象
                IDURequest idu = ParseIDUDocument.parse(doc);
                log.debug("将XML转换为对象完成");
                //执行录入
                idur = dr.executeIDU(idu);
            } else {
                throw new ServiceException("录入操作 XML 格式错误");
            }
        } catch (Exception e) {
            log.error("录入失败，错误：" + e.getMessage());
            // State 1 marks failure. If the exception came from parsing or execution, this marks
            // the fresh IDUResult created above, not one from the process.
            idur.setState(1);
            String err = e.getMessage();
            // Exceptions such as a NullPointerException carry no message, so a fixed text is used
            // to keep errMsg and the log message non-null.
            if (err == null) {
                err = "发生空指针错误";
            }
            idur.setErrMsg(err);

            operateCode = "0";
            operateErrMsg = err;
        }

        /**
         * 日志记录
         */
        sysLogService.createSysLog(LogType.BUSINESS, LogModule.TEST_MANAGE, "系统录入", operateCode, operateErrMsg);

        return idur;
    }


    /*******************************************JsonRpc********************************************************/
    /**
     * json 测试查询
     *
     * @param params
     * @return
     */
    public Map<String, Object> jsonRpcQueryTest(JsonRpcParams params) {
        // Returns a map with up to three entries: queryJson, the request that was sent;
        // resultJson, the raw reply; and data, the flattened QueryResult. The page can show the
        // exchange even when parsing fails.
        Map<String, Object> result = new HashMap<>();

        QueryResult data = new QueryResult();
        String operateCode = "1";
        String operateErrMsg = "";
        try {
            log.debug("...jsonRpcQueryTest()");
            log.debug("请求的参数:" + JSON.toJSONString(params));

            QueryReqBean queryReqBean = initQueryReqBean(params);
            // Stored before the POST, so the request text is returned even when the call or the
            // reply fails.
            result.put("queryJson", JSON.toJSONString(queryReqBean));
            //发起http请求
            String resultStr = HttpRequestUtil.postJson(params.getHttpUrl(), JSON.toJSONString(queryReqBean));

            // An empty reply is treated as failure. Without this check, fastjson would be asked to
            // parse an empty string.
            if (StringUtils.isEmpty(resultStr)) {
                log.error("JsonRpc查询失败,返回结果为空!");
                throw new RuntimeException("JsonRpc查询失败,返回结果为空!");
            }
            result.put("resultJson", resultStr);
            QueryResBean queryResBean = JSON.parseObject(resultStr, QueryResBean.class);

            // A reply that parses to null or has no result object leaves data empty with no error.
            // It is still logged as success.
            if (queryResBean != null && queryResBean.getResult() != null) {
                // Only code 1 counts as success. Any other code is turned into an exception
                // carrying the server's message.
                if (queryResBean.getResult().getCode() != 1) {
                    log.error("JsonRpc查询调用出错:" + queryResBean.getResult().getMsg());
                    throw new RuntimeException("JsonRpc查询调用出错" + queryResBean.getResult().getMsg());
                }
                if (queryResBean.getResult().getData() != null) {
                    // The total comes from the reply's page block, so a reply with data but
                    // without a page block fails here.
                    data.setTotalRows(queryResBean.getResult().getPage().getTotal().intValue());
                    // An early return for an empty page. It adds data and writes the log itself,
                    // so each call still logs exactly once.
                    if (data.getTotalRows() == 0 || queryResBean.getResult().getData().isEmpty()) {
                        result.put("data", data);
                        sysLogService.createSysLog(LogType.QUERY, LogModule.TEST_MANAGE, "JsonRpc查询", operateCode, operateErrMsg);
                        return result;
                    }
                    List<QueryResDataBean> datas = queryResBean.getResult().getData();
                    data.setCurrRows(datas.size());
                    // Field names are taken from the first record only. Later records are assumed
                    // to list their field values in the same order and count.
                    String[] fileds = new String[datas.get(0).getFieldValues().size()];
                    for (int i = 0; i < datas.get(0).getFieldValues().size(); i++) {
                        fileds[i] = datas.get(0).getFieldValues().get(i).getField();
                    }
                    data.setFields(fileds);
                    for (int i = 0; i < datas.size(); i++) {
                        String[] values = new String[datas.get(i).getFieldValues().size()];
                        for (int y = 0; y < values.length; y++) {
                            ResFieldValue resFieldValue = datas.get(i).getFieldValues().get(y);
                            String fileValue = "";
                            // isCode 0 means a plain value. Any other value uses the
                            // code-translated text instead.
                            if (resFieldValue.getIsCode() == 0) {
                                fileValue = resFieldValue.getValue();
                            } else {
                                fileValue = resFieldValue.getCodeValue();
                            }
                            if (HelpFunction.isEmpty(fileValue)) {
                                values[y] = "";
                            } else {
                                // Uses the same multi-file rule as queryTest, so JSON and XML
                                // results turn file content into local paths the same way.
                                Matcher mch = pattern.matcher(fileValue);
                                if (mch.find()) {    //多文件字段
                                    values[y] = createLocalFile(fileValue);
                                } else {
                                    values[y] = fileValue.trim();
                                }
                            }
                        }
                        data.getDataRows().add(values);
                    }
                }
            }
        } catch (Exception e) {
            // The full stack trace is logged here, unlike queryTest, and data carries the message
            // back to the page.
            log.error(e.getMessage(), e);
            data.setErr(e.getMessage());
            operateCode = "0";
            operateErrMsg = e.getMessage();
        }
        // On success and on failure alike, data holds whatever was filled before the return or the
        // exception.
        result.put("data", data);
        sysLogService.createSysLog(LogType.QUERY, LogModule.TEST_MANAGE, "JsonRpc查询", operateCode, operateErrMsg);
        return result;
    }

    /**
     * 初始化查询请求数据
     *
     * @param params
     * @return
     */
    private QueryReqBean initQueryReqBean(JsonRpcParams params) {
        // Makes a connect call before building the query, so each JSON-RPC query costs two POSTs
        // to the same URL. If no session is obtained, the exception reaches jsonRpcQueryTest's
        // catch.
        String appId = params.getAppId();
        String httpUrl = params.getHttpUrl();
        //先建立SESSION
        String sessionID = getSessionID(httpUrl, appId);

        QueryReqDataBean queryReqDataBean = new QueryReqDataBean();
        // Copies every property whose name matches from the parameters. The session, page, user,
        // source and version set afterwards override any copied values.
        org.springframework.beans.BeanUtils.copyProperties(params, queryReqDataBean);
        queryReqDataBean.setSessionId(sessionID);

        PageBean pageBean = new PageBean();
        pageBean.setPageNo(params.getPageNo());
        pageBean.setPageSize(params.getPageSize());
        queryReqDataBean.setPage(pageBean);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(params.getUserId());
        userInfo.setUserName(params.getUserName());
        userInfo.setUserDeptNo(params.getUserDeptNo());
        userInfo.setSfzh(params.getSfzh());
        queryReqDataBean.setUserInfo(userInfo);
        SourceBean sourceBean = new SourceBean();
        sourceBean.setSourceId(params.getSourceId());
        queryReqDataBean.setSource(sourceBean);
        queryReqDataBean.setVersion(Const.VERSION);

        QueryParamBean queryParamBean = new QueryParamBean();
        // The sign, id and protocol fields are the same fixed values used on the connect request.
        // Only the method name differs.
        queryParamBean.setSign("1qqqqwwwwwwwwwwwwww");
        queryParamBean.setData(queryReqDataBean);

        QueryReqBean queryReqBean = new QueryReqBean();
        queryReqBean.setId("666666");
        queryReqBean.setJsonrpc("2.0");
        queryReqBean.setMethod("query");
        queryReqBean.setParams(queryParamBean);

        return queryReqBean;
    }

    /**
     * json 操作
     *
     * @param params
     * @return
     */
    public IDUResult jsonRpcOperateTest(JsonRpcParams params) {
        // Sends the JSON the caller typed as a JSON-RPC operation, after replacing its session id
        // with a fresh one. The outcome is reported through IDUResult state and errMsg.
        IDUResult result = new IDUResult();
        String operateCode = "1";
        String operateErrMsg = "";
        try {
            log.debug("...jsonRpcQueryTest()");
            log.debug("请求的参数:" + JSON.toJSONString(params));
            // State starts at 0 and becomes 1 only in the outer catch.
            result.setState(0);
            String appId = params.getAppId();
            String httpUrl = params.getHttpUrl();
            // The session is created before the caller's JSON is parsed, so malformed JSON still
            // costs one connect call.
            String sessionID = getSessionID(httpUrl, appId);

            String jsonStr = params.getJson();
            OperateReqBean operateReqBean = null;
            try {
                // A fastjson parse exception and a null parse result both become the same format
                // message, which hides the parser's own text.
                operateReqBean = JSON.parseObject(jsonStr, OperateReqBean.class);
            } catch (Exception e) {
                throw new RuntimeException("Json数据格式异常!");
            }
            if (operateReqBean == null) {
                throw new RuntimeException("Json数据格式异常!");
            }
            // Replaces any session id in the caller's JSON. If params or data is missing, the
            // resulting NullPointerException has no message, so errMsg ends up null.
            operateReqBean.getParams().getData().setSessionId(sessionID);
            // Uses HttpClientUtil, the same client that getSessionID uses. The query path posts
            // through HttpRequestUtil instead.
            String resultStr = HttpClientUtil.postJson(httpUrl, JSON.toJSONString(operateReqBean));

            if (StringUtils.isEmpty(resultStr)) {
                log.error("JsonRpc操作调用失败:" + resultStr);
                throw new RuntimeException("JsonRpc操作调用失败:" + resultStr);
            }
            OperateResBean operateResBean = JSON.parseObject(resultStr, OperateResBean.class);

            // A null reply or a missing result object leaves state 0 with no message, which reads
            // as success.
            if (operateResBean != null && operateResBean.getResult() != null) {
                if (operateResBean.getResult().getCode() != 1) {
                    log.error("JsonRpc生成会话出错:" + operateResBean.getResult().getMsg());
                    throw new RuntimeException("JsonRpc生成会话出错:" + operateResBean.getResult().getMsg());
                }
                if (operateResBean.getResult().getData() != null) {
                    // On success the server's message is put in errMsg while state stays 0, so the
                    // page can show it.
                    result.setErrMsg(operateResBean.getResult().getMsg());

                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            result.setState(1);
            result.setErrMsg(e.getMessage());
            operateCode = "0";
            operateErrMsg = e.getMessage();
        }

        sysLogService.createSysLog(LogType.BUSINESS, LogModule.TEST_MANAGE, "JsonRpc录入", operateCode, operateErrMsg);
        return result;
    }

    /**
     * 获取会话ID
     *
     * @param httpUrl
     * @param appId
     * @return
     */
    private String getSessionID(String httpUrl, String appId) {
        // Sends a connect request for the app id and returns the session id from the reply. It
        // never returns empty: any failure is thrown as a RuntimeException after it is logged.
        String sessionId = "";
        try {
            ConnectReqDataBean connectReqDataBean = new ConnectReqDataBean();
            connectReqDataBean.setAppId(appId);
            // The nonce and sign are fixed constants, so every connect request differs only in app
            // id and timestamp.
            connectReqDataBean.setNonce("vMksKOwd");
            // 获取当前的精确系统时间
            Date currentTime = new Date();
            // 定义时间格式
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // 格式化当前时间
            String dateString = formatter.format(currentTime);
            // The timestamp is the local time to the millisecond, read as 17 digits. This fits in
            // a long, whose maximum has 19 digits.
            connectReqDataBean.setTimestamp(Long.parseLong(dateString));
            connectReqDataBean.setVersion(Const.VERSION);

            ConnectParamBean connectParamBean = new ConnectParamBean();
            connectParamBean.setSign("1qqqqwwwwwwwwwwwwww");
            connectParamBean.setData(connectReqDataBean);

            ConnectReqBean connectReqBean = new ConnectReqBean();
            connectReqBean.setId("666666");
            connectReqBean.setJsonrpc("2.0");
            connectReqBean.setMethod("connect");
            connectReqBean.setParams(connectParamBean);

            // The reply must be non-empty, must carry result code 1, and must contain a non-empty
            // session id. Each failed check throws its own message.
            String result = HttpClientUtil.postJson(httpUrl, JSON.toJSONString(connectReqBean));
            if (StringUtils.isEmpty(result)) {
                log.error("JsonRpc建立会话失败:" + result);
                throw new RuntimeException("JsonRpc建立会话失败:" + result);
            }
            ConnectResBean connectResBean = JSON.parseObject(result, ConnectResBean.class);
            if (connectResBean != null && connectResBean.getResult() != null) {
                if (connectResBean.getResult().getCode() != 1) {
                    log.error("JsonRpc生成会话出错:" + connectResBean.getResult().getMsg());
                    throw new RuntimeException("JsonRpc生成会话出错:" + connectResBean.getResult().getMsg());
                }
                if (connectResBean.getResult().getData() != null) {
                    sessionId = connectResBean.getResult().getData().getSessionId();
                }
            }
            // This also catches replies that parse to null or lack data, which pass the checks
            // above silently.
            if (StringUtils.isEmpty(sessionId)) {
                throw new RuntimeException("JsonRpc无法获取会话");
            } else {
                return sessionId;
            }
        } catch (RuntimeException e) {
            // Both handlers log and rethrow the same exception, so callers receive the original
            // type and message.
            log.error("JsonRpc建立连接错误:", e);
            throw e;
        } catch (Exception e) {
            log.error("JsonRpc建立连接异常:", e);
            throw e;
        }
    }
}
