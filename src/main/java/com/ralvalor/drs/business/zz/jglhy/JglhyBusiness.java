/*
 * Sends a query to a traffic-management web service and copies one page of its reply into the work
 * sheet. process first runs OrganizeSql on the sheet. It then reads the interface id and request
 * number from the outside table's owner setting and picks the first reachable URL of the data
 * source with getWorkUrl. getQueryDoc turns the translated WHERE conditions into an XML query
 * document. The stub call sends that document together with the settings the static block reads
 * once from Const.JG_FILE. processQueryResult URL-decodes the reply, checks its head code and adds
 * the requested page of body rows to the sheet's result list. Non-query operations only log.
 */
package com.ralvalor.drs.business.zz.jglhy;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.zz.jglhy.TmriJaxRpcOutNewAccessServiceStub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JglhyBusiness implements WorkFlow {

    private static final Logger log = LoggerFactory
            .getLogger(JglhyBusiness.class);

    /**
     * 接口请求参数cjsqbh，取自外部表owner配置的第二项
     */
    private String cjsqbh = "";

    /*
     * 接口系统类别
     */
    private String xtlb = "";

    /**
     * 省份简称配置
     */
    private static String sfjc = "";

    /**
     * Interface serial number, sent as jkxlh on every query; it is empty when the config has no
     * /root/jkxh.
     */
    private static String xlh = "";

    /**
     * XML text of the latest query document, set just before the service call.
     */
    private String xmlDoc = "";

    /**
     * Sent as zdbs on every request; it stays the loopback address when the config has no
     * /root/Localhost_ip.
     */
    private static String localhostip = "127.0.0.1";

    /**
     * Matches one character in the CJK unified ideograph range U+4E00 to U+9FA5; isChineseChar
     * uses find, so one such character anywhere in a value is enough.
     */
    private static Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

    static {
        // 读取交管接口配置文件
        String cfgFile = Const.JG_FILE;
        log.debug("交管接口配置文件路径：" + cfgFile);
        // The static block runs once at class load, so these static settings are shared by every
        // instance; each getValue falls back to its third argument when the path is missing.
        Document cfg = XmlHelper.getDocAsFilePath(cfgFile);
        sfjc = XmlHelper.getValue(cfg, "/root/province", "豫");
        xlh = XmlHelper.getValue(cfg, "/root/jkxh", "");
        localhostip = XmlHelper.getValue(cfg, "/root/Localhost_ip", "127.0.0.1");
    }

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("start JglhyBusiness");
        (new OrganizeSql()).process(sheet);

        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao()
                .getDS(ot.getOutdsId());

        // 取接口id
        String[] owners = ot.getOwner().split(",");
        String jkid = null;

        // The owner string must hold at least two comma-separated items, the interface id and then
        // the request number; without a comma owners[1] throws ArrayIndexOutOfBoundsException.
        jkid = owners[0];
        log.debug("jkid=" + jkid);

        cjsqbh = owners[1];

        log.debug("cjsqbh=" + cjsqbh);

        if (sheet.getDoType() == DataOperateType.query) {

            log.debug("query business");
            String urls = ods.getUrl();
            log.debug("urls:" + urls);
            // getWorkUrl returns an empty string when the list is blank or no URL answers with
            // status 200, and that value is passed to the stub unchanged.
            String url = getWorkUrl(urls);
            log.debug("url:" + url);

            // 系统类别取接口id的前两位
            xtlb = jkid.substring(0, 2);
            // For a jkid such as 02C05, xtlb becomes 02; jkid needs at least two characters or
            // substring throws.
            log.debug("xtlb:" + xtlb);

            LinkedHashMap<String, String> maps = SqlUtils
                    .fetchQueryCondition(sheet.getTranslateWhereSql());
            Document queryDoc = getQueryDoc(maps, ot, sheet);

            // The same text is sent as the UTF8XmlDoc parameter, although the document declares
            // GBK as its encoding.
            xmlDoc = queryDoc.asXML();

            log.debug("queryDoc:" + queryDoc.asXML());
            try {
                TmriJaxRpcOutNewAccessServiceStub accessServiceStub = new TmriJaxRpcOutNewAccessServiceStub(
                        url);// 构造交管访问类
                TmriJaxRpcOutNewAccessServiceStub.QueryObjectOutNew queryObjectOutNew = new TmriJaxRpcOutNewAccessServiceStub.QueryObjectOutNew();//构造查询类
                queryObjectOutNew.setCjsqbh(cjsqbh);
                // Unit code, unit name, user mark and user name are sent empty; the other fields
                // carry the interface id, serial number, request number, system type, query XML
                // and local IP.
                queryObjectOutNew.setDwjgdm("");
                queryObjectOutNew.setDwmc("");
                queryObjectOutNew.setJkid(jkid);
                queryObjectOutNew.setJkxlh(xlh);
                queryObjectOutNew.setUTF8XmlDoc(xmlDoc);
                queryObjectOutNew.setXtlb(xtlb);
                queryObjectOutNew.setYhbz("");
                queryObjectOutNew.setYhxm("");
                queryObjectOutNew.setZdbs(localhostip);
                String returnXml = accessServiceStub
                        .queryObjectOutNew(queryObjectOutNew)
                        .getQueryObjectOutNewReturn();
                log.debug("returnXml:" + returnXml);
                // 处理返回结果
                processQueryResult(returnXml, sheet, jkid);
            } catch (Exception e) {
                // Any failure of the stub call or of result processing, including the
                // ServiceException thrown by processQueryResult, is rethrown as a new
                // ServiceException carrying the ERROR_INVOKE_TRAFFIC prefix and the original
                // message.
                log.error(e.getMessage(), e);
                throw new ServiceException("ERROR_INVOKE_TRAFFIC" + "调用交管六合一接口失败：" + e.getMessage());
            }

        } else {
            //暂时没有新增操作
            log.debug("insert business");
        }
    }


    /**
     * 创建查询的document
     *
     * @param maps  查询条件的list
     * @param ot    外部表对象
     * @param sheet 工作单
     * @return document对象
     */
    public Document getQueryDoc(LinkedHashMap<String, String> maps,
                                OutsideTable ot, WorkSheet sheet) {

        // Builds root/QueryCondition with one child element per remaining condition, named by the
        // condition key and in the map's insertion order.
        Document queryDoc = DocumentHelper.createDocument();

        queryDoc.setXMLEncoding("GBK");

        Element root = queryDoc.addElement("root");

        Element qc = root.addElement("QueryCondition");

        // This removes the entry from the caller's map, so later users of maps no longer see key
        // 1.
        maps.remove("1");// 去除交管头文件，由查询时自动添加

        if (maps.size() > 0) {
            String sf = "";
            for (Iterator<Map.Entry<String, String>> iterator = maps.entrySet()
                    .iterator(); iterator.hasNext(); ) {

                Map.Entry<String, String> entry = iterator.next();
                OutsideTableColumn otc;
                // Every remaining key must map to a configured outside column of this table,
                // because otc is dereferenced right after the lookup.
                otc = FieldsMapCache.getOutColumn(ot.getId(), entry.getKey());
                log.debug("key:" + entry.getKey() + "  outFieldEnName:"
                        + otc.getFieldEnName() + "  Value:" + entry.getValue());

                // A non-blank sf column value is stored on the sheet as the province; for other
                // columns the local sf falls back to the configured sfjc.
                if ("sf".equalsIgnoreCase(otc.getFieldEnName())
                        && StringUtils.isNotBlank(entry.getValue())) {
                    log.debug("进入省份处理");
                    sf = entry.getValue();
                    sheet.setSf(sf);

                } else {
                    sf = sfjc;
                }

                // For a cut column with value 豫A123, the element text becomes A123. The check
                // looks for a CJK character anywhere, but the cut always drops the first
                // character. A value with no CJK character is kept whole.
                if (otc.getCutType() > 0
                        && this.isChineseChar(entry.getValue())) {
                    qc.addElement(entry.getKey()).setText(
                            entry.getValue().substring(1));
                } else {

                    qc.addElement(entry.getKey()).setText(entry.getValue());
                }
            }
        }
        return queryDoc;
    }

    /**
     * 获得可用的WebService Url
     *
     * @param urls 逗号分割的url列表
     * @return 可用的url
     */
    private String getWorkUrl(String urls) {

        if (StringUtils.isBlank(urls)) {
            return "";
        }
        String[] urlArray = urls.split(",");

        // Each probe has a 500 ms connect timeout and a 500 ms read timeout, so a silent host
        // costs about one second at most before the next URL is tried.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter("http.connection.timeout", 500);
        httpClient.getParams().setIntParameter("http.socket.timeout", 500);

        HttpResponse httpResponse = null;
        HttpGet httpGet = null;
        try {
            for (String url : urlArray) {
                try {
                    // The current-millis parameter makes each probe URL unique, as in
                    // url?a=<millis>, while the URL returned is the bare one from the list.
                    httpGet = new HttpGet(url + "?a=" + System.currentTimeMillis());
                    httpGet.setHeader("connection", "close");
                    httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        return url;
                    }
                } catch (Exception e) {
                    // A probe that throws is logged, and the loop moves on to the next URL.
                    log.error(e.getMessage(), e);
                } finally {
                    // This runs after every probe, including the one that returns, so each
                    // connection is released before the next probe or the return.
                    if (httpGet != null) {
                        httpGet.releaseConnection();
                    }
                    httpGet = null;
                    httpResponse = null;
                }
            }
        } finally {
            // The client is shut down once, either after the loop ends or when a URL is returned.
            httpClient.getConnectionManager().shutdown();
        }
        return "";
    }

    /**
     * 判断是否中文字符
     *
     * @param str
     * @return
     */
    private boolean isChineseChar(String str) {
        boolean temp = false;
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * 处理查询结果
     *
     * @param wsResult
     * @param sheet
     * @param jkid
     * @throws ServiceException
     */
    @SuppressWarnings("unchecked")
    private void processQueryResult(String wsResult, WorkSheet sheet, String jkid) throws ServiceException {

        // 对webservice返回结果中中文进行UTF-8解码
        try {
            // A percent sign not followed by two hex digits is first escaped as %25, so a reply
            // such as 50% decodes to 50% instead of making URLDecoder throw; URLDecoder also turns
            // + into a space.
            wsResult = URLDecoder.decode(wsResult.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("[93003]: 使用UTF-8编码解析结果失败");
            throw new ServiceException("[93003]: 使用UTF-8编码解析结果失败");
        }

        log.info("六合一接口查询返回：" + wsResult);
        Document resultDoc = XmlHelper.getDoc(wsResult);

        Element head = resultDoc.getRootElement().element("head");

        // Only head code 1 counts as success; any other or missing code raises
        // ERROR_INVOKE_TRAFFIC with the head's message text.
        if ("1".equals(head.elementTextTrim("code"))) {

            // 如果调用成功，先拿到相应的数目
            int rowCount = HelpFunction.getInt(
                    head.elementTextTrim("rownum"), 0);
            log.debug("接口返回记录数：" + rowCount);
            // The row total comes from rownum, not from the number of body rows, with 0 as the
            // default passed to HelpFunction.getInt.
            sheet.setRowTotal(rowCount);
            if (rowCount == 0) {// 如果记录书为0
                return;
            }

            int pageNumber = sheet.getQueryParameters().getPageNumber();
            int pageSize = sheet.getQueryParameters().getPageSize();
            // Page 3 of size 10 gives startIndex 3*10-10 = 20 and endIndex 29, so body rows 20
            // through 29 are copied; page 1 or lower starts at row 0.
            int startIndex = 0;
            if (pageNumber > 1) {
                startIndex = (pageNumber * pageSize) - pageSize;
            }
            int endIndex = startIndex + pageSize - 1;

            List<Element> wsRows = resultDoc.getRootElement().element("body")
                    .elements();
            for (int x = startIndex; x < wsRows.size(); x++) {
                Element row = wsRows.get(x);
                // 获取配置的列
                LinkedHashMap<String, String> outFields = sheet
                        .getOutLocalMapFields();
                Iterator<String> it = outFields.keySet().iterator();
                String key = null;
                String value = null;

                HashMap<String, String> kvMaps = new HashMap<String, String>();
                while (it.hasNext()) {
                    key = it.next();
                    if ("02C05".equals(jkid)
                            && "zpStr".equalsIgnoreCase(key)) {
                        //接口"02C05"的zpStr字段取原始文本，不去除空白
                        value = row.elementText("zpStr");
                    } else {
                        value = row.elementTextTrim(key);
                    }
                    kvMaps.put(key, value);
                }
                sheet.getQueryResultList().add(kvMaps);
                // Stops after the last row of the page; the loop bound also stops early when the
                // body holds fewer rows.
                if (x == endIndex) {
                    break;
                }

            }

        } else {
            throw new ServiceException("ERROR_INVOKE_TRAFFIC"
                    + "交管六合一接口返回错误消息：" + head.elementTextTrim("message"));
        }

    }

}
