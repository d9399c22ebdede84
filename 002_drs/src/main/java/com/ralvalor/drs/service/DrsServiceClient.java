/*
 * Sends SOAP requests to a remote data service and turns the replies into result objects.
 * getInstance or reInit sets the static endpoint address and transport choice that every caller
 * shares, so one of them must run before a request has an address to post to. getDS, query and
 * executeIDU each build a dom4j SOAP envelope and send it through either pooled HttpClient or
 * HttpURLConnection, depending on httpExeType. Each then reads the first child of the first
 * element inside Body. Transport and parse failures become error results with state 1 instead of
 * exceptions, except that getDS returns "-1 " plus the message.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.exception.AppThresHoldFailureException;
import com.ralvalor.drs.exception.RequestParamsNotRightException;
import com.ralvalor.drs.util.HelpFunction;
import com.ralvalor.drs.util.HttpClientPoolUtil;
import com.ralvalor.drs.util.HttpContentProducer;
import com.ralvalor.drs.util.XmlHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * The class is final with a private constructor, and the only instance is the static drs field, so
 * the constructor body runs exactly once, at class load.
 */
public final class DrsServiceClient {

    private static final Logger log = LoggerFactory
            .getLogger(DrsServiceClient.class);
    /**
     * This is the httpExeType value that selects the HttpURLConnection transport. Any other value,
     * including the default 0, selects the pooled HttpClient transport.
     */
    public static final int Http_Connection = 1;
    /**
     * 连接超时时间，默认15，单位秒
     */
    private static int connectionTimeout = 15;

    /**
     * Namespaces
     */
    private static final Namespace ns = new Namespace("soapenv",
            "http://schemas.xmlsoap.org/soap/envelope/");
    /**
     * Used for the operation element inside Body. It is declared on the Envelope root so that its
     * prefix is bound once for the whole request, while ns qualifies Envelope, Header and Body.
     */
    private static final Namespace ser = new Namespace("ser",
            "http://service.drs.ralvalor.com/");

    /**
     * This is the type list that executeIDU passes to HelpFunction.beanToXml. It is static and is
     * filled once by the constructor, so it is shared by every call.
     */
    private static List<Class<?>> classes = new ArrayList<Class<?>>();

    /**
     * Holds the full endpoint URL including the userid parameter. Each getInstance or reInit call
     * overwrites it, and every later request from any thread uses the latest value.
     */
    private static String wsAddress = null;
    /**
     * The transport selector read by getDS, query and executeIDU on every call. It compares
     * against Http_Connection.
     */
    private static int httpExeType = 0;

    /**
     * Built eagerly, so getInstance only reconfigures the static fields and hands back this same
     * object.
     */
    private static DrsServiceClient drs = new DrsServiceClient();

    /**
     * Registers the three types that executeIDU's bean-to-XML conversion receives. Because only
     * the drs field calls this constructor, the list never holds duplicates.
     */
    private DrsServiceClient() {
        classes.add(IfaceTable.class);
        classes.add(IfaceRow.class);
        classes.add(IfaceColumn.class);
    }

    /**
     * Rewrites the shared address and transport and returns the singleton, so calling it with new
     * arguments reconfigures every existing holder of the instance as well. Synchronization covers
     * only these writes.
     */
    public synchronized static DrsServiceClient getInstance(String url,
                                                            String userID, int exeType) {
        // Only a literal trailing "?wsdl" is treated as an existing query string. For example,
        // "svc?wsdl" with user "u1" becomes "svc?wsdl&userid=u1", while "svc" becomes
        // "svc?userid=u1".
        if (url.endsWith("?wsdl")) {
            wsAddress = url + "&userid=" + userID;
        } else {
            wsAddress = url + "?userid=" + userID;
        }
        httpExeType = exeType;

        log.debug(wsAddress);

        return drs;
    }

    /**
     * Applies the same address rule as getInstance but neither logs nor returns the instance.
     */
    public synchronized static void reInit(String url, String userID,
                                           int exeType) {
        if (url.endsWith("?wsdl")) {
            wsAddress = url + "&userid=" + userID;
        } else {
            wsAddress = url + "?userid=" + userID;
        }
        httpExeType = exeType;
    }

    /**
     * Sends a getDS operation carrying localTableName and returns the text of the first child of
     * the response wrapper. Transport errors come back as "-1 " followed by the wrapped message. A
     * reply that XmlHelper.getDoc cannot turn into a document is returned unchanged as the raw
     * string.
     */
    public String getDS(String localTableName) {
        Document reqDoc = DocumentHelper.createDocument();
        reqDoc.setXMLEncoding("UTF-8");

        Element root = reqDoc.addElement(new QName("Envelope", ns));
        root.add(ser);
        // An empty SOAP Header is always included, even though nothing is put in it.
        root.addElement(new QName("Header", ns));

        Element body = root.addElement(new QName("Body", ns));
        Element getDs = body.addElement(new QName("getDS", ser));
        getDs.addElement("localTableName").setText(localTableName);

        log.debug("请求内容：" + reqDoc.asXML());
        String wsRet = null;
        try {
            // Uses the overloads without a QueryRequest, so the auth headers carry fixed values
            // and a 403 reply is not examined for a failureReason.
            if (httpExeType == Http_Connection) {
                wsRet = executeRequestByConnection(reqDoc.asXML());
            } else {
                wsRet = executeRequest(reqDoc.asXML());
            }
        } catch (Exception e) {
            return "-1 " + e.getMessage();
        }

        // A null document means the reply is not parseable XML, and the raw text is handed back in
        // place of a value.
        Document doc = XmlHelper.getDoc(wsRet);
        if (doc == null) {
            return wsRet;
        }

        // 解析结果
        Element node = doc.getRootElement().element("Body");
        // Body's first child is taken as the response wrapper and that element's first child as
        // the return value. If Body has no children, get(0) throws here, and nothing in this
        // method catches it.
        node = (Element) node.elements().get(0);
        Element ret = (Element) node.elements().get(0);

        return ret.getText();
    }

    /**
     * Copies the caller's request into invoke-only beans, serializes them inside a "parameters"
     * element, and sends them with per-request headers. It maps the reply or the failure into a
     * QueryResult and never throws for transport errors.
     */
    public QueryResult query(QueryRequest request) {
        // 格式整理
        List<Class<?>> cs = new ArrayList<Class<?>>();
        // This is the type list handed to beanToXml for this request. It holds only
        // UserUnitInfoForInvoke, separate from the shared classes list used by executeIDU.
        cs.add(UserUnitInfoForInvoke.class);

        // A null or empty condition becomes "<![CDATA[]]>"; the caller's request is left unchanged.
        QueryRequestForInvoke queryRequestForInvoke = new QueryRequestForInvoke();
        queryRequestForInvoke.setCondition("<![CDATA["
                + (HelpFunction.isEmpty(request.getCondition()) ? ""
                : request.getCondition()) + "]]>");
        queryRequestForInvoke.setDsid(request.getDsid());
        queryRequestForInvoke.setLocalFields(request.getLocalFields());
        queryRequestForInvoke.setLocalTable(request.getLocalTable());
        queryRequestForInvoke.setPageNumber(request.getPageNumber());
        queryRequestForInvoke.setPageSize(request.getPageSize());
        queryRequestForInvoke.setUserId(request.getUserId());

        // The user/unit info is copied field by field, and a null stays null on the invoke bean.
        // getCode is not copied; it is read later by the transport overloads for the personCode
        // header.
        UserUnitInfo userUnitInfo = request.getUuInfo();
        UserUnitInfoForInvoke userUnitInfoForInvoke = null;
        if (userUnitInfo != null) {
            userUnitInfoForInvoke = new UserUnitInfoForInvoke();
            userUnitInfoForInvoke.setPoliceName(userUnitInfo.getPoliceName());
            userUnitInfoForInvoke.setPoliceSfzh(userUnitInfo.getPoliceSfzh());
            userUnitInfoForInvoke.setUnitCode(userUnitInfo.getUnitCode());
            userUnitInfoForInvoke.setUnitName(userUnitInfo.getUnitName());
            userUnitInfoForInvoke.setZdbs(userUnitInfo.getZdbs());
        }
        queryRequestForInvoke.setUuInfo(userUnitInfoForInvoke);
        // Only a null appKey falls back to "gprsserver" in the body. An empty string is kept as
        // is, whereas the header code uses isBlank and replaces blank values too.
        queryRequestForInvoke.setAppKey(request.getAppKey() == null ? "gprsserver"
                : request.getAppKey());
        QueryResult queryResult = new QueryResult();
        Document reqDoc = DocumentHelper.createDocument();
        reqDoc.setXMLEncoding("UTF-8");

        Element root = reqDoc.addElement(new QName("Envelope", ns));
        root.add(ser);
        root.addElement(new QName("Header", ns));

        Element body = root.addElement(new QName("Body", ns));
        Element getDs = body.addElement(new QName("query", ser));

        StringBuilder addXmlBody = new StringBuilder("");
        // The request bean is serialized into addXmlBody as a text fragment. It is then parsed
        // back into an element, because dom4j can only attach parsed nodes.
        HelpFunction.beanToXml(queryRequestForInvoke, cs, addXmlBody);
        try {
            // If the fragment is not well-formed XML, the result is an error before any network
            // call is made.
            getDs.add(generateXmlEle("parameters", addXmlBody));
        } catch (DocumentException e1) {
            setError(queryResult, e1.getMessage());
            return queryResult;
        }

        log.debug("请求内容：" + reqDoc.asXML());

        String wsRet;
        try {
            // Uses the overloads that take the QueryRequest, so headers come from the request and
            // 403 failure reasons become the two typed exceptions handled below.
            if (httpExeType == Http_Connection) {
                wsRet = executeRequestByConnection(reqDoc.asXML(), request);
            } else {
                wsRet = executeRequest(reqDoc.asXML(), request);
            }
        } catch (Exception e) {
            // The two typed exceptions replace the transport message with fixed audit messages:
            // one for a parameter check failure and one for exceeding the request threshold. Any
            // other exception keeps its wrapped message.
            String message = e.getMessage();
            if (e instanceof RequestParamsNotRightException) {
                message = "日志审计异常：参数验证不正确！";
            }
            if (e instanceof AppThresHoldFailureException) {
                message = "日志审计异常：请求次数已超过阈值！";
            }
            setError(queryResult, message);
            return queryResult;
        }
        // 阈值预警标记以 "appThresholdWarn#" 前缀附在返回内容前
        if (wsRet.indexOf("appThresholdWarn") != -1) {
            queryResult.setAppThresholdWarn("appThresholdWarn");
            wsRet = wsRet.substring(wsRet.indexOf("#") + 1);
        }
        // A reply that cannot be parsed becomes an error result whose message is the raw reply
        // text.
        Document doc = XmlHelper.getDoc(wsRet);
        if (doc == null) {
            setError(queryResult, wsRet);
            return queryResult;
        }

        parseQueryResult(doc, queryResult);
        return queryResult;
    }

    /**
     * 使用HttpClient方式调用接口
     */
    private String executeRequest(String xml) throws Exception {
        // This is the HttpClient transport with fixed header values. It returns the decoded body
        // whatever the HTTP status is, and it converts every failure into a plain Exception whose
        // message starts with a category prefix and which carries no cause.
        log.debug("HttpClient调用接口...");
        // The client comes from a shared pool and is not closed here. Only the response and the
        // request's connection are released in the finally block.
        CloseableHttpClient httpClient = HttpClientPoolUtil.getCloseableHttpClient();

        HttpPost post = new HttpPost(wsAddress);
        HttpClientPoolUtil.config(post);
        post.setHeader("Content-Type", "text/xml;charset=UTF-8");
        post.setHeader("Accept-Encoding", "gzip,deflate");

        // All auth headers carry the same fixed value, and reqTimestamp is the current time in
        // epoch milliseconds, recomputed on each call.
        post.setHeader("personCode", "gprsserver");
        post.setHeader("appKey", "gprsserver");
        post.setHeader("resServiceCode", "gprsserver");
        post.setHeader("reqTimestamp", System.currentTimeMillis() + "");
        post.setHeader("reqDigest", "gprsserver");

        post.setEntity(new EntityTemplate(new HttpContentProducer(xml)));

        HttpEntity entity = null;
        String err = null;
        CloseableHttpResponse httpResponse = null;
        try {
            String wsRet = null;

            httpResponse = httpClient.execute(post);

            entity = httpResponse.getEntity();
            InputStream is = entity.getContent();
            // The whole body is buffered in memory in chunks of up to 256 KiB. It is then decoded
            // as UTF-8 no matter what charset the response declares.
            byte[] buffer = new byte[262144];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int dataLength = 0;
            // read returns -1 only at end of stream, so testing for > -1 keeps looping on a
            // zero-length read.
            while ((dataLength = is.read(buffer)) > -1) {
                baos.write(buffer, 0, dataLength);
            }

            wsRet = new String(baos.toByteArray(), "UTF-8");
            baos = null;
            log.debug("接口返回：" + wsRet);
            return wsRet;
        } catch (ClientProtocolException e) {
            err = "客户端访问协议错误：" + e.getMessage();
            throw new Exception(err);
        } catch (IOException e) {
            err = "网络访问异常：" + e.getMessage() + "，当前服务不可用";
            throw new Exception(err);
        } catch (Exception e) {
            err = "查询失败：" + e.getMessage();
            throw new Exception(err);
        } finally {
            // The entity is consumed before the response is closed so that the pooled connection
            // can be reused. Cleanup errors are only logged, so they never replace the result or
            // the exception already in flight.
            try {
                if (entity != null) {
                    EntityUtils.consumeQuietly(entity);
                }
                if (httpResponse != null) {
                    httpResponse.close();
                }
                if (post != null) {
                    post.releaseConnection();
                }
            } catch (Exception e2) {
                log.error(e2.getMessage());
            }
        }

    }

    /**
     * This is the HttpClient transport for query. It takes header values from the request, falling
     * back to "gprsserver" where they are blank, and turns a 403 with a known failureReason into a
     * typed exception.
     */
    private String executeRequest(String xml, QueryRequest queryRequest) throws Exception {
        log.debug("HttpClient调用接口...");
        CloseableHttpClient httpClient = HttpClientPoolUtil.getCloseableHttpClient();

        HttpPost post = new HttpPost(wsAddress);
        HttpClientPoolUtil.config(post);
        post.setHeader("Content-Type", "text/xml;charset=UTF-8");
        post.setHeader("Accept-Encoding", "gzip,deflate");

        long currentTimeMills = System.currentTimeMillis();
        // Uses the user info code when it is present and not blank. A missing uuInfo or a blank
        // code both fall back to the default value.
        post.setHeader("personCode", queryRequest.getUuInfo() == null || StringUtils.isBlank(queryRequest.getUuInfo().getCode()) ? "gprsserver" : queryRequest.getUuInfo().getCode());
        post.setHeader("appKey", StringUtils.isBlank(queryRequest.getAppKey()) ? "gprsserver" : queryRequest.getAppKey());
        post.setHeader("resServiceCode", StringUtils.isBlank(queryRequest.getResServiceCode()) ? "gprsserver" : queryRequest.getResServiceCode());
        post.setHeader("reqTimestamp", currentTimeMills + "");
        // In this transport a blank reqDigest is sent as an empty string, not as the default value
        // used for the other headers.
        post.setHeader("reqDigest", StringUtils.isBlank(queryRequest.getReqDigest()) ? "" : queryRequest.getReqDigest());


        post.setEntity(new EntityTemplate(new HttpContentProducer(xml)));

        CloseableHttpResponse httpResponse = null;
        HttpEntity entity = null;
        String err = null;
        try {
            httpResponse = httpClient.execute(post);
            // Only the first failureReason header is read, and its absence leaves an empty string.
            // The value is checked both for the two 403 cases and for the warning marker further
            // down.
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Header[] headers = httpResponse.getHeaders("failureReason");
            String failureReason = "";
            if (headers != null && headers.length > 0) {
                failureReason = headers[0].getValue();
            }
            // A 403 with any other reason falls through, and its body is read and returned like a
            // normal reply. abort runs before the throw, so the connection is dropped rather than
            // returned to the pool with an unread body.
            if (responseCode == 403) {
                log.debug("failureReason:" + failureReason);
                if ("appSecureFailure".equalsIgnoreCase(failureReason)) {
                    post.abort();
                    throw new RequestParamsNotRightException();
                } else if ("appThresholdFailure".equalsIgnoreCase(failureReason)) {
                    post.abort();
                    throw new AppThresHoldFailureException();
                }
            }

            String wsRet = null;
            entity = httpResponse.getEntity();
            InputStream is = entity.getContent();
            byte[] buffer = new byte[262144];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int dataLength = 0;
            while ((dataLength = is.read(buffer)) > -1) {
                baos.write(buffer, 0, dataLength);
            }

            wsRet = new String(baos.toByteArray(), "UTF-8");
            baos = null;
            // The warning is detected by header on any status. It is passed on by prepending
            // "appThresholdWarn#", which query detects and strips again.
            if ("appThresholdWarn".equalsIgnoreCase(failureReason)) {
                wsRet = failureReason + "#" + wsRet;
            }
            log.debug("接口返回：" + wsRet);
            return wsRet;
        } catch (ClientProtocolException e) {
            err = "客户端访问协议错误：" + e.getMessage();
            throw new Exception(err);
        } catch (IOException e) {
            err = "网络访问异常：" + e.getMessage() + "，当前服务不可用";
            throw new Exception(err);
        } catch (Exception e) {
            // When the typed 403 exceptions reach this generic catch, they are rethrown as fresh
            // instances of the same types so that query can still tell them apart. Other failures
            // keep their cause here.
            if (e instanceof RequestParamsNotRightException) {
                throw new RequestParamsNotRightException();
            } else if (e instanceof AppThresHoldFailureException) {
                throw new AppThresHoldFailureException();
            }
            err = "查询失败：" + e.getMessage();
            throw new Exception(err, e);
        } finally {
            try {
                if (entity != null) {
                    EntityUtils.consumeQuietly(entity);
                }
                if (httpResponse != null) {
                    httpResponse.close();
                }
                if (post != null) {
                    post.releaseConnection();
                }
            } catch (Exception e2) {
                log.error(e2.getMessage());
            }
        }

    }

    /**
     * 使用HttpUrlConnection方式调用接口
     */
    private String executeRequestByConnection(String xml) throws Exception {
        // This is the HttpURLConnection transport with fixed header values. It takes its timeouts
        // from connectionTimeout, and every failure is rethrown with a message prefix and no
        // cause.
        log.debug("HttpUrlConnection调用接口...");
        String wsRet = null;
        URL url = null;
        HttpURLConnection http = null;
        try {
            url = new URL(wsAddress);
            http = (HttpURLConnection) url.openConnection();
            if (http == null) {
                throw new Exception("获取链接失败");
            }
            // connectionTimeout is in seconds; for example, the default 15 becomes 15000 ms for
            // the connect and for each blocking read.
            http.setConnectTimeout(connectionTimeout * 1000);
            http.setReadTimeout(connectionTimeout * 1000);
            http.setRequestMethod("POST");
            http.setRequestProperty("content-type", "text/xml;charset=utf-8");

            http.setRequestProperty("personCode", "gprsserver");
            http.setRequestProperty("appKey", "gprsserver");
            http.setRequestProperty("resServiceCode", "gprsserver");
            http.setRequestProperty("reqTimestamp", System.currentTimeMillis() + "");
            http.setRequestProperty("reqDigest", "gprsserver");
            // All request properties and setDoOutput must be set before connect(), because
            // HttpURLConnection rejects header changes once it is connected.
            http.setDoOutput(true);
            http.connect();

            // write data
            byte[] xmlByte = xml.getBytes("UTF-8");
            @SuppressWarnings("resource")
            BufferedOutputStream output = new BufferedOutputStream(
                    http.getOutputStream());
            output.write(xmlByte);
            output.flush();
            output.close();
            output = null;

            // get data
            @SuppressWarnings("resource")
            BufferedInputStream input = new BufferedInputStream(
                    http.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num = 0;

            while ((num = input.read(buf)) != -1) {
                baos.write(buf, 0, num);
            }
            input.close();
            input = null;

            wsRet = new String(baos.toByteArray(), "utf-8");

            log.debug("接口返回：" + wsRet);
            // disconnect also runs in the finally block, so the connection is released on both the
            // normal and the failing path.
            http.disconnect();
            return wsRet;
        } catch (Exception e) {
            throw new Exception("请求HTTP出错：" + e.getMessage());
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * This is the HttpURLConnection transport for query. It uses the same header fallbacks as the
     * HttpClient version, reads the status and failureReason after sending the body, and maps the
     * two known 403 reasons to typed exceptions.
     */
    private String executeRequestByConnection(String xml, QueryRequest queryRequest) throws Exception {
        log.debug("HttpUrlConnection调用接口...");
        String wsRet = null;
        URL url = null;
        HttpURLConnection http = null;
        long currentTimeMills = System.currentTimeMillis();
        try {
            url = new URL(wsAddress);
            http = (HttpURLConnection) url.openConnection();
            if (http == null) {
                throw new Exception("获取链接失败");
            }
            http.setRequestProperty("personCode", queryRequest.getUuInfo() == null || StringUtils.isBlank(queryRequest.getUuInfo().getCode()) ? "gprsserver" : queryRequest.getUuInfo().getCode());
            http.setRequestProperty("appKey", StringUtils.isBlank(queryRequest.getAppKey()) ? "gprsserver" : queryRequest.getAppKey());
            http.setRequestProperty("resServiceCode", StringUtils.isBlank(queryRequest.getResServiceCode()) ? "gprsserver" : queryRequest.getResServiceCode());
            http.setRequestProperty("reqTimestamp", currentTimeMills + "");
            // Unlike the HttpClient transport, this path sends a blank reqDigest as "gprsserver"
            // instead of an empty string.
            http.setRequestProperty("reqDigest", StringUtils.isBlank(queryRequest.getReqDigest()) ? "gprsserver" : queryRequest.getReqDigest());
            http.setConnectTimeout(connectionTimeout * 1000);
            http.setReadTimeout(connectionTimeout * 1000);
            http.setRequestMethod("POST");
            http.setRequestProperty("content-type", "text/xml;charset=utf-8");
            http.setDoOutput(true);
            http.connect();

            // write data
            byte[] xmlByte = xml.getBytes("UTF-8");
            @SuppressWarnings("resource")
            BufferedOutputStream output = new BufferedOutputStream(
                    http.getOutputStream());
            output.write(xmlByte);
            output.flush();
            output.close();
            output = null;

            // getResponseCode is called only after the body stream is closed, which completes the
            // request and reads the status line.
            int responseCode = http.getResponseCode();
            // getHeaderField returns null when the header is absent. Calling equalsIgnoreCase on
            // the string literal means a null value simply compares as false.
            String failureReason = http.getHeaderField("failureReason");
            if (responseCode == 403) {
                log.debug("failureReason:" + failureReason);
                if ("appSecureFailure".equalsIgnoreCase(failureReason)) {
                    throw new RequestParamsNotRightException();
                } else if ("appThresholdFailure".equalsIgnoreCase(failureReason)) {
                    throw new AppThresHoldFailureException();
                }
            }

            // For a 403 with an unknown reason, or for any other error status, getInputStream
            // throws here, and the catch below wraps that as a general request error.
            @SuppressWarnings("resource")
            BufferedInputStream input = new BufferedInputStream(
                    http.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num = 0;

            while ((num = input.read(buf)) != -1) {
                baos.write(buf, 0, num);
            }
            input.close();
            input = null;
            wsRet = new String(baos.toByteArray(), "utf-8");
            if ("appThresholdWarn".equalsIgnoreCase(failureReason)) {
                wsRet = failureReason + "#" + wsRet;
            }
            log.debug("接口返回：" + wsRet);
            http.disconnect();
            return wsRet;
        } catch (Exception e) {
            // The typed exceptions are rethrown as new instances of the same types so that query
            // can still map them to the audit messages. Every other failure is wrapped with its
            // cause kept.
            if (e instanceof RequestParamsNotRightException) {
                throw new RequestParamsNotRightException();
            } else if (e instanceof AppThresHoldFailureException) {
                throw new AppThresHoldFailureException();
            }
            throw new Exception("请求HTTP出错：" + e.getMessage(), e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Serializes the IDU request with the shared classes list inside an "iduRequest" element and
     * sends an executeIDU operation. It uses the fixed-header transports, and every failure
     * becomes an IDUResult with state 1.
     */
    public IDUResult executeIDU(IDURequest request) {
        IDUResult iduResult = new IDUResult();
        Document reqDoc = DocumentHelper.createDocument();
        reqDoc.setXMLEncoding("UTF-8");

        Element root = reqDoc.addElement(new QName("Envelope", ns));
        root.add(ser);
        root.addElement(new QName("Header", ns));

        Element body = root.addElement(new QName("Body", ns));
        Element getDs = body.addElement(new QName("executeIDU", ser));

        StringBuilder addXmlBody = new StringBuilder("");
        HelpFunction.beanToXml(request, classes, addXmlBody);
        try {
            getDs.add(generateXmlEle("iduRequest", addXmlBody));
        } catch (DocumentException e1) {
            setIDUError(iduResult, e1.getMessage());
            return iduResult;
        }

        log.debug("请求内容：" + reqDoc.asXML());
        String wsRet;
        try {
            if (httpExeType == Http_Connection) {
                wsRet = executeRequestByConnection(reqDoc.asXML());
            } else {
                wsRet = executeRequest(reqDoc.asXML());
            }
        } catch (Exception e) {
            setIDUError(iduResult, e.getMessage());
            return iduResult;
        }

        Document doc = XmlHelper.getDoc(wsRet);
        if (doc == null) {
            setIDUError(iduResult, wsRet);
            return iduResult;
        }
        parseIDUResult(doc, iduResult);
        return iduResult;
    }

    /**
     * Reads state and errMsg from the return element found through the same Body, wrapper,
     * first-child path as the other parsers. The value 1 is passed to HelpFunction.getInt as the
     * fallback for state.
     */
    private void parseIDUResult(Document doc, IDUResult iduResult) {
        Element node = doc.getRootElement().element("Body");
        node = (Element) node.elements().get(0);
        Element ret = (Element) node.elements().get(0);

        iduResult.setState((HelpFunction.getInt(ret.elementText("state"), 1)));
        System.out.println(iduResult.getState());
        iduResult.setErrMsg(ret.elementText("errMsg"));
    }

    /**
     * Reads the return element into queryResult. A state greater than 0 stops after errMsg is
     * copied, leaving the row data unset. For example, a state element holding "2" yields only the
     * error message.
     */
    private void parseQueryResult(Document doc, QueryResult queryResult) {
        Element node = doc.getRootElement().element("Body");
        node = (Element) node.elements().get(0);
        Element ret = (Element) node.elements().get(0);

        queryResult.setState(HelpFunction.getInt(ret.elementText("state"), 1));
        if (queryResult.getState() > 0) {
            queryResult.setErrMsg(ret.elementText("errMsg"));
            return;
        }

        // 0 is the fallback passed to HelpFunction.getInt and getLong when the counts are absent.
        queryResult.setCurrRows(HelpFunction.getInt(ret.elementText("currRows"), 0));
        queryResult.setRowTotal(HelpFunction.getLong(ret.elementText("rowTotal"), 0L));
        queryResult.setLocalTable(ret.elementText("localTable"));

        // Each repeated localFields element becomes one array entry, kept in document order. If
        // there are none, the result is an empty array rather than null.
        List<Element> fieldList = ret.elements("localFields");
        String[] fields = new String[fieldList.size()];
        for (int x = 0; x < fields.length; x++) {
            fields[x] = fieldList.get(x).getText();
        }

        queryResult.setLocalFields(fields);

        List<Element> rowList = ret.elements("rows");
        if (rowList.isEmpty()) {
            return;
        }

        // Each rows element becomes one Data array, built from its item children in order. The
        // arrays are appended to the list returned by getRows, so rows from earlier parses stay in
        // place unless that list is replaced.
        for (Element row : rowList) {

            List<Element> items = row.elements("item");
            Data[] columnData = new Data[items.size()];
            for (int y = 0; y < items.size(); y++) {
                Element item = items.get(y);
                Data data = new Data();
                data.setValue(item.elementText("value"));
                // codeValue is read only when code parses as true, and false is the fallback given
                // to getBoolean. For uncoded items, codeValue stays unset.
                data.setCode(HelpFunction.getBoolean(item.elementText("code"),
                        false));
                if (data.isCode()) {
                    data.setCodeValue(item.elementText("codeValue"));
                }

                columnData[y] = data;
            }

            queryResult.getRows().add(columnData);
        }
    }

    /**
     * Marks the result as failed with state 1 and logs the message. query relies on this for every
     * early return.
     */
    private void setError(QueryResult queryResult, String result) {
        log.error(result);
        queryResult.setState(1);
        queryResult.setErrMsg(result);
    }

    /**
     * The IDU counterpart of setError, with the same state 1 convention.
     */
    private void setIDUError(IDUResult iduResult, String result) {
        log.error(result);
        iduResult.setState(1);
        iduResult.setErrMsg(result);
    }

    /**
     * Timeout is in seconds and is read only by the HttpURLConnection transports.
     */
    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Changes the static timeout for every later HttpURLConnection request, whichever caller set
     * it.
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        DrsServiceClient.connectionTimeout = connectionTimeout;
    }

    /**
     * Wraps the serialized fragment in a parent element and parses it into a dom4j element. For
     * example, parent "a" with "<x>1</x>" is parsed as "<a><x>1</x></a>". Before parsing, the
     * reader disables external entities and external DTD loading, and a failure to set those
     * features is reported as a DocumentException, just like a parse error.
     */
    private static Element generateXmlEle(String parentEle, StringBuilder xml)
            throws DocumentException {
        StringBuilder xmlStr = new StringBuilder("");
        xmlStr.append("<").append(parentEle).append(">");
        xmlStr.append(xml);
        xmlStr.append("</").append(parentEle).append(">");
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        Document doc = reader.read(new StringReader(xmlStr.toString()));

        return doc.getRootElement();
    }

}
