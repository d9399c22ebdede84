/*
 * Builds GBK-declared XML documents from work-sheet data and sends them as queries or writes to
 * remote JAX-RPC services, trying each URL of a comma-separated list in turn until one answers.
 * Settings are read once from the configuration file when the class loads, and client proxies are
 * cached per single URL in a static map that every instance shares. getInstance hands out one
 * instance per URL-list string, and query or write sends a document built by getQueryDoc or
 * getWriteDoc. getWriteDoc clears a per-thread jkid and may set a new one, which the caller reads
 * through getJkid before writing.
 */
package com.ralvalor.drs.wsclient.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkSheet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jg.trffweb.services.tyb.TmriJaxRpcOutAccess;
import jg.trffweb.services.tyb.TmriJaxRpcOutAccessProxy;
import jg.trffweb.services.tyb391.TmriJaxRpcOutNewAccess;
import jg.trffweb.services.tyb391.TmriJaxRpcOutNewAccessProxy;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SixInOne {

    private static final Logger log = LoggerFactory.getLogger(SixInOne.class);

    /**
     * Matches one character in the CJK ideograph range U+4E00 to U+9FA5; isChineseChar uses find,
     * so such a character anywhere in the string counts.
     */
    private static Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

    // 服务接口编号
    public static String jkxh ;

    // 省份(数据字典中省份的简称)
    public static String sfjc ;

    // 电子监察录入方式(0:未审核,1:已审核,2:省内已审核外省未审核;3,省内未审核外省已审核)
    public static int dzjcLrType;

    // 本地IPv4的地址
    private static String localhostIP;

    // 上传人证件号码
    private static String policesfzh;

    // 上传人名字
    private static String policename;

    // 单位代码
    private static String deptno;

    static {
        // Runs once at class load, so changes to the configuration file take effect only after a
        // restart; each lookup passes its own default value.
        String cfgFile = Const.JG_FILE;
        log.debug("交管接口配置文件路径：" + cfgFile);
        Document cfg = XmlHelper.getDocAsFilePath(cfgFile);
        jkxh = XmlHelper.getValue(cfg, "/root/jkxh", "");
        sfjc=XmlHelper.getValue(cfg, "/root/province", "豫");
        // Selects the branch taken in alterJkid; values other than 0 to 3 fall to the default
        // branch there, as 0 does.
        dzjcLrType=XmlHelper.getValue(cfg, "/root/dzjc_lr_type", 0);
        localhostIP = XmlHelper.getValue(cfg, "/root/Localhost_ip", "127.0.0.1");
        policesfzh=XmlHelper.getValue(cfg, "/root/policesfzh","");
        policename=XmlHelper.getValue(cfg, "/root/policename", "");
        deptno=XmlHelper.getValue(cfg, "/root/deptno", "");
    }

    // 缓存交管接口实例化的webservice客户端
    private static HashMap<String, Object> clients = new HashMap<String, Object>();

    // 任务链中录入提交时请求的url参数，有可能包含多个url，以逗号分隔
    private final String[] urls;

    // 每个数据源url(列表)一个实例
    private static final Map<String, SixInOne> instances = new HashMap<String, SixInOne>();

    // 违法记录写入
    private static String violation = "04C54";

    // 强制措施写入
    private static String force = "04C55";

    // 布控已审核信息
    private static String surveil_ysh = "04C52";

    // 布控未审核信息
    private static String surveil_wsh = "04C53";

    // 通知书书写
    private static String tzsh_write = "04C62";

    // 电子监察通知书不关联违法信息录入接口
    private static String dzjk_violation = "04C69";


    // 交通事故外地车处理信息提交接口
    public static String scwfjgtj = "04CB5";

    /**
     * Splits without trimming, so "a, b" yields the URL " b" with its leading space; an empty
     * string yields one empty URL.
     */
    private SixInOne(String urls) {
        this.urls = urls.split(",");
    }

    /**
     * One instance per url list, so outside tables on different data sources reach their own
     * service.
     */
    public static synchronized SixInOne getInstance(String urls) {
        // Keyed by the raw string, so "a,b" and "b,a" get separate instances; the method is
        // synchronized so the check and put happen as one step.
        SixInOne self = instances.get(urls);
        if (self == null) {
            self = new SixInOne(urls);
            instances.put(urls, self);
        }
        return self;
    }

    /**
     * Sends queryDoc to each URL in order and returns the first answer, so later URLs act as
     * fallbacks. Identity fields come from the sheet's query request and stay empty strings when
     * the request or its user info is null; only the new-style client receives them.
     */
    public String query(String jkid, org.dom4j.Document queryDoc, WorkSheet sheet) throws ServiceException {
        @SuppressWarnings("static-access")
        QueryRequest queryRequest = sheet.getQueryParameters();
        UserUnitInfo userUnitInfo = null;
        String policeName = "";
        String policeSfzh = "";
        String unitCode = "";
        String unitName = "";
        if (queryRequest != null) {
            userUnitInfo = queryRequest.getUuInfo();
        }
        if (userUnitInfo != null) {
            policeName = userUnitInfo.getPoliceName();
            policeSfzh = userUnitInfo.getPoliceSfzh();
            unitCode = userUnitInfo.getUnitCode();
            unitName = userUnitInfo.getUnitName();
        }
        int errCount = 0;
        for (String url : urls) {
            // 获取实例化的客户端api
            Object wsProxy = clients.get(url);
            // getTmriClient is called outside the try, so a failure to build a client throws at
            // once without trying the remaining URLs.
            if (wsProxy == null) {
                wsProxy = getTmriClient(url);
                clients.put(url, wsProxy);
            }
            try {
                String result = "";
                if (wsProxy instanceof TmriJaxRpcOutAccess) {
                    TmriJaxRpcOutAccess tmriClient = (TmriJaxRpcOutAccess) wsProxy;
                    if(log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutAccess】查询接口>>>url:【{}】,jkid:【{}】,jkxh:【{}】,params:【{}】", new Object[] { url, jkid, jkxh, queryDoc.asXML() });
                    // The first two characters of jkid go as the first argument, e.g. "04C54"
                    // gives "04"; a jkid shorter than two characters throws inside the try and
                    // counts as a failed URL.
                    result = tmriClient.queryObjectOut(jkid.substring(0, 2), jkxh, jkid, queryDoc.asXML());
                    if(log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutAccess】查询接口<<<url:【{}】,jkid:【{}】,jkxh:【{}】,params:【{}】,result：【{}】", new Object[] { url, jkid, jkxh, queryDoc.asXML(), result });
                    return result;
                } else if (wsProxy instanceof TmriJaxRpcOutNewAccess) {
                    TmriJaxRpcOutNewAccess tmriClient = (TmriJaxRpcOutNewAccess) wsProxy;
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutNewAccess】查询接口>>>url:【{}】,jkid:【{}】,jkxh:【{}】,policeSfzh:【{}】, unitName:【{}】, unitCode:【{}】, policeName:【{}】, localhostIP:【{}】,params:【{}】", new Object[] { url, jkid, jkxh, policeSfzh, unitName, unitCode, policeName, localhostIP, queryDoc.asXML() });
                    result = tmriClient.queryObjectOut(jkid.substring(0, 2), jkxh, jkid, policeSfzh, unitName, unitCode, policeName, localhostIP, queryDoc.asXML());
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutNewAccess】查询接口<<<url:【{}】,jkid:【{}】,jkxh:【{}】,policeSfzh:【{}】, unitName:【{}】, unitCode:【{}】, policeName:【{}】, localhostIP:【{}】,params:【{}】,result:【{}】", new Object[] { url, jkid, jkxh, policeSfzh, unitName, unitCode, policeName, localhostIP, queryDoc.asXML(), result });
                    return result;
                }
            } catch (Exception ex) {
                log.error("访问交管查询接口失败：", ex);
                String err = "访问交管查询接口失败：" + ex.getMessage();
                log.error(err);
                // With one URL any failure throws at once; with several, only after every URL has
                // thrown, carrying the last message. E.g. with three URLs, failures on the first
                // two and success on the third return the third result.
                if (this.urls.length == 1) {
                    throw new ServiceException(err);
                } else {
                    errCount++;
                    if (errCount == this.urls.length) {
                        log.error("访问交管查询接口失败：{}", err);
                        throw new ServiceException(err);
                    }
                }
            }
        }
        // Reached when no URL produced a recognised client and not every URL threw, for example
        // when a URL matches neither service marker and the proxy is null.
        return null;
    }

    /**
     * Picks the client type from a marker in the URL, checking "TmriOutAccess" first; a URL
     * containing neither marker yields null, and that null is what gets cached.
     */
    private Object getTmriClient(String url) throws ServiceException {
        try {
            if (url.indexOf("TmriOutAccess") > -1) {
                TmriJaxRpcOutAccessProxy proxy = new TmriJaxRpcOutAccessProxy(url);
                return proxy.getTmriJaxRpcOutAccess();
            } else if (url.indexOf("TmriOutNewAccess") > -1) {
                TmriJaxRpcOutNewAccessProxy proxy = new TmriJaxRpcOutNewAccessProxy(url);
                return proxy.getTmriJaxRpcOutNewAccess();
            }
        } catch (Exception e) {
            log.error("实例化交管接口客户端失败：", e);
            throw new ServiceException("实例化交管接口客户端失败：" + e.getMessage());
        }
        return null;
    }

    /**
     * Same fallback rules as query, but the new-style client gets the uploader identity from the
     * configuration values rather than from the sheet.
     */
    public String write(String jkid, org.dom4j.Document writeDoc, WorkSheet workSheet) throws ServiceException {
        int errCount = 0;
        for (String url : urls) {
            if (log.isDebugEnabled())
                log.debug("交管录入接口url:【{}】, writeDoc:【{}】", url, writeDoc.asXML());
            // 获取实例化的客户端api
            Object wsProxy = clients.get(url);
            if (wsProxy == null) {
                wsProxy = getTmriClient(url);
                clients.put(url, wsProxy);
            }
            try {
                String result = "";
                if (wsProxy instanceof TmriJaxRpcOutAccess) {
                    TmriJaxRpcOutAccess tmriClient = (TmriJaxRpcOutAccess) wsProxy;
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutAccess】录入接口>>>url:【{}】,jkid:【{}】,jkxh:【{}】,params:【{}】", new Object[] { url, jkid, jkxh, writeDoc.asXML() });
                    result = tmriClient.writeObjectOut(jkid.substring(0, 2), jkxh, jkid, writeDoc.asXML());
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutAccess】录入接口<<<url:【{}】,jkid:【{}】,jkxh:【{}】,params:【{}】,result：【{}】", new Object[] { url, jkid, jkxh, writeDoc.asXML(), result });
                    return result;
                } else if (wsProxy instanceof TmriJaxRpcOutNewAccess) {
                    TmriJaxRpcOutNewAccess tmriClient = (TmriJaxRpcOutNewAccess) wsProxy;
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutNewAccess】录入接口>>>url:【{}】,jkid:【{}】,jkxh:【{}】,policesfzh:【{}】, deptno:【{}】, policename:【{}】, localhostIP:【{}】,params:【{}】", new Object[] { url, jkid, jkxh, policesfzh, deptno, policename, localhostIP, writeDoc.asXML() });
                    // The fifth argument is passed empty here, where query passes the unit name.
                    result = tmriClient.writeObjectOut(jkid.substring(0, 2), jkxh, jkid, policesfzh, "", deptno, policename, localhostIP, writeDoc.asXML());
                    if (log.isDebugEnabled())
                        log.debug("调用交管【TmriJaxRpcOutNewAccess】录入接口<<<url:【{}】,jkid:【{}】,jkxh:【{}】,policesfzh:【{}】, deptno:【{}】, policename:【{}】, localhostIP:【{}】,params:【{}】,result:【{}】", new Object[] { url, jkid, jkxh, policesfzh, deptno, policename, localhostIP, writeDoc.asXML(), result });
                    return result;
                }
            } catch (Exception ex) {
                log.debug("调用交管录入接口url:【{}】,jkid:【{}】,jkxh:【{}】,policesfzh:【{}】, deptno:【{}】, policename:【{}】, localhostIP:【{}】,params:【{}】异常：", new Object[] { url, jkid, jkxh, policesfzh, deptno, policename, localhostIP, writeDoc.asXML(), ex });
                String err = "访问交管录入接口【" + url + "】失败：" + ex.getMessage();
                log.error(err);
                if (urls.length == 1) {
                    throw new ServiceException(err);
                } else {
                    errCount++;
                    if (errCount == urls.length) {
                        throw new ServiceException(err);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 组装交管查询XML文档
     *
     * @param maps
     * @return
     */
    public Document getQueryDoc(LinkedHashMap<String, String> maps, OutsideTable ot, WorkSheet sheet) {
        // Produces root/QueryCondition with one child per map entry, named by the entry key and
        // holding its value.
        Document queryDoc = DocumentHelper.createDocument();
        queryDoc.setXMLEncoding("GBK");
        Element root = queryDoc.addElement("root");
        Element qc = root.addElement("QueryCondition");
        // Removes the key from the caller's own map, so the map passed in changes.
        maps.remove("1");// 冗余
        if (maps.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
            String sf = "";
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Each remaining key needs a column mapping for this table, since the result is
                // used without a null check.
                OutsideTableColumn otc = FieldsMapCache.getOutColumn(ot.getId(), entry.getKey());
                if(log.isDebugEnabled())
                    log.debug("key:"+entry.getKey()+"  outFieldEnName:"+otc.getFieldEnName()+"  Value:"+entry.getValue());
                // A non-blank value in the column mapped to "sf" (any case) is stored on the sheet
                // through setSf.
                if( "sf".equalsIgnoreCase(otc.getFieldEnName())&& StringUtils.isNotBlank(entry.getValue())){
                	log.debug("进入省份处理");
                	sf=entry.getValue();
                	sheet.setSf(sf);
                }else{
                	sf=sfjc;
                }
                // When the column's cut type is positive and the value contains a CJK ideograph,
                // the first character is dropped: with cut type 1, "豫A12345" is sent as "A12345".
                if (otc.getCutType() > 0 && isChineseChar(entry.getValue())) {
                    qc.addElement(entry.getKey()).setText(entry.getValue().substring(1));
                } else {
                    qc.addElement(entry.getKey()).setText(entry.getValue());
                }
            }
        }
        return queryDoc;
    }

    /**
     * Maps jkid (ignoring case) to the record element name, collects the columns of all tables and
     * appends them as encoded fields; an unknown jkid throws before any table is read.
     */
    public Document getWriteDoc(String jkid, WorkSheet sheet) throws ServiceException {
        // Clears this thread's jkid so a value from an earlier call does not carry over.
        setJkid(null);
        Document writeDoc = DocumentHelper.createDocument();
        writeDoc.setXMLEncoding("GBK");
        Element root = writeDoc.addElement("root");
        Element element = null;
        if (jkid.equalsIgnoreCase(violation)) {
            element = root.addElement("violation");
        } else if (jkid.equalsIgnoreCase(force)) {
            element = root.addElement("vioforce");
        } else if (jkid.equalsIgnoreCase(surveil_ysh) || jkid.equalsIgnoreCase(surveil_wsh)) {
            element = root.addElement("viosurveil");
        } else if (jkid.equalsIgnoreCase(tzsh_write)) {
            element = root.addElement("viosurveil");
        } else if (jkid.equalsIgnoreCase(dzjk_violation)) {
            element = root.addElement("violation");
        } else if(jkid.equalsIgnoreCase(scwfjgtj)){
        	//交通事故外地车处理信息提交接口
            element = root.addElement("vio");
        }else {
            log.error("未知的JKID：" + jkid);
            throw new ServiceException("未知的JKID" + jkid);
        }
        IDUParameters idup = sheet.getIdup();
        List<Table> tableList = idup.getTables();
        if (HelpFunction.isEmpty(tableList)) {
            log.error("录入操作的业务表个数为0!");
            throw new ServiceException("录入操作的业务表个数为0!");
        }
        List<Column> cols = new ArrayList<Column>();
        Map<String, String> glzdMap = new HashMap<String, String>();
        // The main table gives the columns of its first row only; their names go into glzdMap so
        // that child-table columns with the same name are skipped. This filtering applies only to
        // child tables listed after the main table, and every row of a child table is added.
        for (Table table : tableList) {
            if (table.isMainTable()) {
                for (Column column : table.getRows().get(0).getColumns()) {
                    glzdMap.put(column.getName(), null);
                }
                // Inserting at index 0 keeps the main table's columns ahead of any child columns
                // already collected, e.g. main [hphm, wfsj] and child [hphm, b_zp] give [hphm,
                // wfsj, b_zp].
                cols.addAll(0, table.getRows().get(0).getColumns());
            } else {
                List<Row> rowList = table.getRows();
                if (HelpFunction.isEmpty(rowList)) {
                    continue;
                }
                for (Row row : rowList) {
                    for (Column column : row.getColumns()) {
                        if (!glzdMap.containsKey(column.getName())) {
                            cols.add(column);
                        }
                    }
                }
            }
        }
        glzdMap.clear();
        glzdMap = null;// 帮助gc
        appendFieldValues(element, cols, jkid);
        return writeDoc;
    }

    /**
     * Appends one element per column, named by its mapped outside field and holding the value
     * URL-encoded as UTF-8; photo columns get numbered names instead. It then adjusts this
     * thread's jkid for surveillance writes.
     */
    private void appendFieldValues(Element element, List<Column> cols, String jkid) throws ServiceException {
    	boolean isLocalCar=false;
    	String hphm=null;//号牌号码
        int i = 1;
        for (Column col : cols) {
        	// A plate number starting with the province abbreviation marks a local car, e.g.
        	// "豫A12345" with sfjc "豫"; once set, the flag stays true for the rest of the loop.
        	if("hphm".equalsIgnoreCase(col.getOutColumn().getFieldEnName())){
        		hphm=col.getValue();
        		if(hphm.startsWith(sfjc)){//本省车
        			isLocalCar=true;
        		}
        	}
            // Photo columns become zpstr1, zpstr2 and so on in column order; i is the next free
            // number.
            if ("b_zp".equals(col.getName().toLowerCase())) {//输入表的关联字段都自动转小写
                String outZpName = "zpstr" + i;// 前一个表存在照片字段的时候
                try {
                    // Removes every space before URL-encoding the photo value.
                    element.addElement(outZpName).setText(URLEncoder.encode(col.getValue().trim().replaceAll(" ", ""), "UTF-8"));
                    i++;
                } catch (UnsupportedEncodingException e) {
                    log.error("URLEncoder编码时错误", e);
                    throw new ServiceException("URLEncoder编码时错误：" + e.getMessage());
                }
            } else {
                try {
                    element.addElement(col.getOutColumn().getFieldEnName()).setText(URLEncoder.encode(col.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ecom) {
                    log.error("URLEncoder编码时错误", ecom);
                    throw new ServiceException("URLEncoder编码时错误：" + ecom.getMessage());
                }
            }
        }
        // 填充剩余记录照片文件
        if (i == 2) {
            element.addElement("zpstr2").setText("");
            element.addElement("zpstr3").setText("");
        } else if (i == 3) {
            element.addElement("zpstr3").setText("");
        }
        //如果需要，换成布控接口（已审核或未审核）
        this.alterJkid(jkid,isLocalCar);
    }

	/**
     * 处理布控录入交管的情况 <br>
     *  isLocalCar 是不是本省籍 true 是 false 否
     * @param jkid
     * @param isLocalCar
     */
    private void alterJkid(String jkid,boolean isLocalCar) {
        // Either surveillance code may be replaced by the other; e.g. a request for 04C52 with
        // mode 0 leaves 04C53 as this thread's jkid. Other jkids leave the value cleared by
        // getWriteDoc.
        if (jkid.equalsIgnoreCase(surveil_ysh) || jkid.equalsIgnoreCase(surveil_wsh)) {
            switch (dzjcLrType) {
			case 0:
			  // 未审核模式
				this.setJkid(surveil_wsh);
				break;
			case 1:
			  // 已审核模式
				this.setJkid(surveil_ysh);
				break;
			case 2:
				  // 本省车已审核，外省车未审核
					if(isLocalCar){
						// The caller reads it back through getJkid after getWriteDoc; getWriteDoc
						// clears it first, so a non-surveillance jkid leaves it null.
						this.setJkid(surveil_ysh);
					}else{
						this.setJkid(surveil_wsh);
					}
					break;
			case 3:
				// 本省车未审核，外省车已审核
				if(isLocalCar){
					this.setJkid(surveil_wsh);
				}else{
					this.setJkid(surveil_ysh);
				}
				break;
			  // 布控未审核信息
				default:
					this.setJkid(surveil_wsh);
			}
        }
    }

    /**
     * The jkid chosen by this thread's last getWriteDoc (the instance is shared per url).
     */
    private final ThreadLocal<String> jkidStr = new ThreadLocal<String>();

    /**
     * @param jkidStr
     */
    public void setJkid(String jkidStr) {
        this.jkidStr.set(jkidStr);
    }

    /**
     * @return the jkid
     */
    public String getJkid() {
        return jkidStr.get();
    }

    /**
     * 判断字符串是否为中文字符
     * @param str
     * @return
     */
    private boolean isChineseChar(String str) {
        // Returns true on the first match; an empty string gives false.
        boolean temp = false;
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

}
