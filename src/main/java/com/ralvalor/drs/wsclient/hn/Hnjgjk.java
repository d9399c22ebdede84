/*
 * Sends SOAP 1.1 requests by HTTP POST to one configured address and returns each raw response
 * body as a string. init must run first: it reads xlh from the config file and builds the shared
 * HttpPost and parameters that newPost copies for every call. Each of the four call methods builds
 * an empty envelope with initReqOutDoc and adds an operation element under Body. That element's
 * parameters include the caller's XML document serialized as text. The envelope is then posted
 * with a fresh DefaultHttpClient that is shut down when the call ends, and any failure inside that
 * step is logged and rethrown as ServiceException.
 */
package com.ralvalor.drs.wsclient.hn;

import com.ralvalor.basecode.util.HttpClientUtil;
import com.ralvalor.basecode.util.HttpContentProducer;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 湖南交管接口调用
 * 
 */
public class Hnjgjk {

    private static final Logger log = LoggerFactory.getLogger(Hnjgjk.class);

    /**
     * The standard SOAP 1.1 envelope namespace, used for Envelope, Header and Body.
     */
    private static final Namespace soapenv = new Namespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
    /**
     * Namespace of the operation element and of every parameter element added under it.
     */
    private static final Namespace ser = new Namespace("ser", "http://service.jk.com");

    /**
     * All state is static and is set by init: the parameters, the config, the HttpPost whose address
     * and headers every call copies, and xlh. Instances hold none of their own.
     */
    private static HttpParams params = new BasicHttpParams(); // 响应设置参数
    private static Document cfgDoc = null;              // 接口配置信息
    private static HttpPost post = null;                // 请求对象
    private static Hnjgjk self = null;                  // 接口单例对象
    /**
     * Stays null if init has not run or the config file could not be read; three of the call
     * methods send it as a parameter.
     */
    private static String xlh = null;                   // 接口序列号

    /** 
     * 默认构造方法
     * 
     * 做成私有，只允许接口内部使用
     * 
     */
    private Hnjgjk() { }

    /**
     * 初始化接口信息
     * 
     * @param wsUrl 请求地址
     */
    public static void init(String wsUrl) {
        // 读取接口配置文件信息，获取接口序列号
        String file = Const.CONFIG_PATH + File.separator + "hnjgjk-cfg.xml";
        // A null document counts as failure: it is only logged, xlh keeps its earlier value, and
        // init still goes on to set up the HTTP objects below.
        cfgDoc = XmlHelper.getDocAsFilePath(file);
        if (cfgDoc == null) {
            log.error("初始化湖南交管接口失败");
        } else {
            // Trimmed text of the root's xlh child, or null when that child is missing.
            xlh = cfgDoc.getRootElement().elementTextTrim("xlh");
        }

        // 设置请求参数
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        params.setParameter("http.protocol.content-charset", "UTF-8");
        // 连接超时
        params.setParameter("http.connection.timeout", 30000);
        // Turns off Nagle's algorithm so small request packets go out without delay; the timeouts
        // around it are in milliseconds, 30 s to connect and 60 s waiting on the socket.
        params.setParameter("http.tcp.nodelay", Boolean.TRUE);
        // Socket 等待超时
        params.setParameter("http.socket.timeout", 60000);

        // 设置接口请求对象并设置请求参数
        post = new HttpPost(wsUrl);
        // Every request copied by newPost inherits this header, text/xml being the SOAP 1.1 media
        // type.
        post.setHeader("Content-Type", "text/xml;charset=UTF-8");
        post.setParams(params);
    }

    /**
     * 接口实例对象
     * 
     * @return Hnjgjk实例对象
     */
    public static Hnjgjk getInstance() {
        // Created on the first call and returned unchanged afterwards; instances hold no state, so
        // getInstance does not need init, but the call methods do.
        if (self == null) {
            self = new Hnjgjk();
        }
        return self;
    }

    /**
     * 调用接口tbkQuery
     * 
     * @param jklx 数据库种类
     * @param reqDoc 请求XML文档
     * @return 接口返回XML的字符串
     * @throws ServiceException
     */
    public String tbkQuery(String jklx, Document reqDoc) throws ServiceException {
        log.debug("进入 tbkQuery()...");

        // Used both as the local name of the operation element and in the error log.
        String methodName = "jwt_tbk_QueryData";
        // 初始化请求XML文档对象
        Document reqOutDoc = initReqOutDoc();

        // 设置请求参数
        Element queryData = reqOutDoc.getRootElement().element("Body")
                .addElement(new QName(methodName, ser));
        queryData.addElement(new QName("jklx", ser)).setText(jklx);
        queryData.addElement(new QName("jkxh", ser)).setText(xlh);
        // asXML serializes the caller's document and setText stores it as text, so its markup is
        // escaped inside XmlDoc instead of nested as child elements.
        queryData.addElement(new QName("XmlDoc", ser)).setText(reqDoc.asXML());

        // Declared outside try so that finally can shut it down even when a later step throws.
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // 以流的形式发送请求报文
            HttpContentProducer hcp = new HttpContentProducer(reqOutDoc.asXML());
            // Sets the body on a request of this call's own, copied from the shared post.
            HttpPost req = newPost();
            req.setEntity(new EntityTemplate(hcp));

            // 执行接口调用
            return HttpClientUtil.execute(httpClient, req);
        } catch (Exception ex) {
            // Catches every exception from building or executing the request, including the one
            // newPost throws when init has not run; only the message is passed on to
            // ServiceException.
            log.error("调用 " + methodName + " 接口出错，错误信息：" + ex.getMessage());
            throw new ServiceException(ex.getMessage());
        } finally {
            try {
                if (httpClient != null) {
                    // Shutting down releases the connections of this call's own client; a failure
                    // here is only logged, so it cannot replace the returned string or the
                    // ServiceException.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 调用接口zhptQuery
     * 
     * @param jkid 目录标识
     * @param reqDoc 请求XML文档
     * @return 接口返回XML的字符串
     * @throws ServiceException
     */
    public String zhptQuery(String jkid, Document reqDoc) throws ServiceException {
        log.debug("进入 zhptQuery()...");

        String methodName = "jwt_zhpt_QueryData";
        // 初始化请求XML文档对象
        Document reqOutDoc = initReqOutDoc();

        // 设置请求参数
        Element queryData = reqOutDoc.getRootElement().element("Body")
                .addElement(new QName(methodName, ser));
        // xtlb is the first two characters of jkid, so "AB123" gives "AB"; a null jkid or one
        // shorter than two characters throws here, before the try, so that exception reaches the
        // caller unwrapped instead of as ServiceException.
        queryData.addElement(new QName("xtlb", ser)).setText(jkid.substring(0, 2));	// 系统类别
        queryData.addElement(new QName("jkid", ser)).setText(jkid);
        queryData.addElement(new QName("jkxlh", ser)).setText(xlh);
        queryData.addElement(new QName("XmlDoc", ser)).setText(reqDoc.asXML());

        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // 以流的形式发送请求报文
            HttpContentProducer hcp = new HttpContentProducer(reqOutDoc.asXML());
            HttpPost req = newPost();
            req.setEntity(new EntityTemplate(hcp));

            // 执行接口调用
            return HttpClientUtil.execute(httpClient, req);
        } catch (Exception ex) {
            log.error("调用" + methodName + "接口出错，错误信息：" + ex.getMessage());
            throw new ServiceException(ex.getMessage());
        } finally {
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 调用接口zhptWriteData
     * 
     * @param jkid 目录标识
     * @param writeDoc 请求XML文档
     * @return 接口返回XML的字符串
     * @throws ServiceException
     */
    public String zhptWriteData(String jkid, Document writeDoc) throws ServiceException {
        log.debug("进入 zhptWriteData()...");

        String methodName = "jwt_zhpt_WriteData";
        // 初始化请求XML文档对象
        Document reqOutDoc = initReqOutDoc();

        // 设置请求参数
        Element queryData = reqOutDoc.getRootElement().element("Body")
                .addElement(new QName(methodName, ser));
        // Built the same way as in zhptQuery; only the operation name and the document passed in
        // differ.
        queryData.addElement(new QName("xtlb", ser)).setText(jkid.substring(0, 2));	// 系统类别
        queryData.addElement(new QName("jkid", ser)).setText(jkid);
        queryData.addElement(new QName("jkxlh", ser)).setText(xlh);
        queryData.addElement(new QName("XmlDoc", ser)).setText(writeDoc.asXML());

        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // 以流的形式发送请求报文
            HttpContentProducer hcp = new HttpContentProducer(reqOutDoc.asXML());
            HttpPost req = newPost();
            req.setEntity(new EntityTemplate(hcp));

            // 执行接口调用
            return HttpClientUtil.execute(httpClient, req);
        } catch (Exception ex) {
            log.error("调用" + methodName + "接口出错，错误信息：" + ex.getMessage());
            throw new ServiceException(ex.getMessage());
        } finally {
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 调用接口jkApply
     * 
     * @param reqDoc 请求XML文档
     * @return 接口返回XML的字符串
     * @throws ServiceException
     */
    public String jkApply(Document reqDoc) throws ServiceException {
        log.debug("进入 jkApply()...");

        String methodName = "jwt_jk_Apply";
        // 初始化请求XML文档对象
        Document reqOutDoc = initReqOutDoc();

        // 设置请求参数
        Element queryData = reqOutDoc.getRootElement().element("Body")
                .addElement(new QName(methodName, ser));
        // Unlike the other three calls, only the document is sent, under JKXml, with no xlh.
        queryData.addElement(new QName("JKXml", ser)).setText(reqDoc.asXML());

        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // 以流的形式发送请求报文
            HttpContentProducer hcp = new HttpContentProducer(reqOutDoc.asXML());
            HttpPost req = newPost();
            req.setEntity(new EntityTemplate(hcp));

            // 执行接口调用
            return HttpClientUtil.execute(httpClient, req);
        } catch (Exception ex) {
            log.error("调用" + methodName + "接口出错，错误信息：" + ex.getMessage());
            throw new ServiceException(ex.getMessage());
        } finally {
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 初始化请求XML文档对象
     * 
     * @return 请求XML文档对象
     */
    private Document initReqOutDoc() {
        // A new document for every call, so parameters added by one call never appear in another.
        Document reqOutDoc = DocumentHelper.createDocument();
        Element root = reqOutDoc.addElement(new QName("Envelope", soapenv));
        // Declared on the root so the ser-qualified operation and parameter elements added later
        // reuse this prefix.
        root.addNamespace(ser.getPrefix(), ser.getURI());
        root.addElement(new QName("Header", soapenv));
        // Header stays empty; callers find Body by its local name and add their operation element
        // to it.
        root.addElement(new QName("Body", soapenv));
        return reqOutDoc;
    }

    /**
     * 按共享请求对象复制出本次调用使用的请求对象
     * 
     * @return 请求对象
     */
    private HttpPost newPost() {
        // Throws NullPointerException when init has not run, since post is still null then.
        HttpPost req = new HttpPost(post.getURI());
        req.setHeaders(post.getAllHeaders());
        // Shares the static params object instead of a copy, so each request carries the timeouts
        // and charset set by init.
        req.setParams(params);
        return req;
    }

}
