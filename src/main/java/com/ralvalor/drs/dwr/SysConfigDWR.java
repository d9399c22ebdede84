/*
 * Lets the system configuration page read and change settings through remote calls, keeping each
 * XML configuration file and the shared runtime SysInfo object in step. Most setters edit the
 * shared system config document, write it to Const.SYS_CFG_FILE, and copy the new values into
 * SysInfo only when the write succeeds. Database settings go to the hibernate file instead, and
 * traffic interface settings go to Const.JG_FILE, which is reread on each call. The remaining
 * methods test database, service and cluster connectivity, and several of them record an entry
 * through SysLogService.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.DTDEntityResolver;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.service.impl.DrsBsProcess;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.wsclient.jg.SixInOne;
import com.ralvalor.prs.service.impl.DataSourceServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 系统配置页面操作类
 */
public class SysConfigDWR {
    private static final Logger    log            = LoggerFactory.getLogger(SysConfigDWR.class);

    /**
     * Resolved once, when the class loads, so the class must first be loaded inside a remote call
     * where a web context exists.
     */
    private static WebContext      ctx            = WebContextFactory.get();

    /**
     * The runtime settings object shared through the servlet context; every setter here mutates it
     * in place.
     */
    private static SysInfo         sysInfo        = (SysInfo) ctx.getServletContext().getAttribute("SysInfo");

    /**
     * A single shared document that all system config setters edit and rewrite. An edit stays in
     * memory even when the following write fails.
     */
    private static Document        doc            = SysConfigInfo.getInstance().getDoc();

    private static final HttpClientOperate clientOperate = BeanUtils.getBean(HttpClientOperate.class);

    private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);

    /**
     * 更新数据库
     * @param ip
     * @param port
     * @param sid
     * @param username
     * @param password
     * @return
     */
    public boolean updateDBConfig(String ip, int port, String sid,
                                  String username, String password) {
        // 使用本地conf目录下的DTD解析hibernate配置文件
        Document hdoc = XmlHelper.getDocAsFilePath(Const.HIBERNATE_CFG_FILE,
            new DTDEntityResolver("conf" + File.separator
                                  + "hibernate-configuration-3.0.dtd"));
        // The XPath lookups below are relative to session-factory and assume each named property
        // element exists.
        Element sf = hdoc.getRootElement().element("session-factory");
        Element url = (Element) sf.selectSingleNode("property[@name='hibernate.connection.url']");

        String[] link = url.getText().split("@");
        url.setText(link[0] + "@" + ip + ":" + port + ":" + sid);
        sf.selectSingleNode("property[@name='hibernate.connection.username']")
          .setText(username);
        // The default schema is set to the user name, so both always change together.
        sf.selectSingleNode("property[@name='hibernate.default_schema']")
          .setText(username);
        sf.selectSingleNode("property[@name='hibernate.connection.password']")
          .setText(password);
        boolean saved = XmlHelper.writerDoc(Const.HIBERNATE_CFG_FILE, hdoc);
        // SysInfo is updated only after the file is saved, so memory never reports settings that
        // are absent from disk.
        if (saved) {
            sysInfo.setDbIp(ip);
            sysInfo.setDbPort(port);
            sysInfo.setDbSid(sid);
            sysInfo.setDbUser(username);
            sysInfo.setDbPwd(password);
        }
        return saved;
    }

    /**
     * 测试数据库连接
     * @param ip
     * @param port
     * @param sid
     * @param username
     * @param password
     * @return
     */
    public boolean testDBConnect(String ip, int port, String sid,
                                 String username, String password) {
        DBUtil dbu = DBUtil.getInstance("test");
        boolean flag = dbu.testDBConnection(1, ip, port, sid, username, password);
        // The log entry is written whether the test passed or failed.
        sysLogService.createSysLog(LogType.BUSINESS, LogModule.SYSTEM_CONFIG,
            "测试连接", "1", "");
        return flag;
    }

    /**
     * 测试后置机地址
     * @param hzjUrl
     * @return
     */
    public boolean testHzjUrl(String hzjUrl) {
        if (HelpFunction.isEmpty(hzjUrl)) {
            return false;
        }
        if (!hzjUrl.endsWith("?wsdl")) {
            hzjUrl += "?wsdl";
        }
        log.debug("hzjUrl=" + hzjUrl);
        boolean flag = HelpFunction.ping(hzjUrl);

        sysLogService.createSysLog(LogType.BUSINESS, LogModule.SYSTEM_CONFIG,
            "测试后置机地址", "1", "");
        return flag;
    }

    /**
     * 更新字典缓存功能
     * @param xpath
     * @param useDictCache
     * @return
     */
    public boolean updateUseDictCache(String xpath, int useDictCache) {
        // The caller supplies the XPath, evaluated against the shared system config document.
        Node element = doc.selectSingleNode(xpath);
        if (element == null) {
            log.error("指定的元素【" + xpath + "】不存在");
            return false;
        }
        element.setText(String.valueOf(useDictCache));
        boolean ret = XmlHelper.writerDoc(Const.SYS_CFG_FILE, doc);
        if (ret) {
            sysInfo.setUseDictCache(useDictCache);
        }
        return ret;
    }

    /**
     * 更新agent
     * @param agent
     * @param hzjUrl
     * @return
     */
    public boolean updateAgent(int agent, String hzjUrl, String exeType,
                               String drsId) {
        // An empty URL is rejected even when agent is 0 and the URL would not be stored.
        if (HelpFunction.isEmpty(hzjUrl)) {
            return false;
        }
        if (!hzjUrl.endsWith("?wsdl")) {
            hzjUrl += "?wsdl";
        }
        doc.getRootElement().element("enabled_agent").setText(
            String.valueOf(agent));
        // The service URL and exe type are written only when the agent is enabled; drs_appId is
        // written in every case.
        if (agent > 0) {
            doc.getRootElement().element("drs_hzj_url").setText(hzjUrl);
            doc.getRootElement()
              .element("drs_http_exetype")
              .setText(exeType);
        }

        doc.getRootElement().element("drs_appId").setText(drsId);

        boolean ret = XmlHelper.writerDoc(Const.SYS_CFG_FILE, doc);
        if (ret) {
            // The exe type is kept only in the file, not in SysInfo.
            sysInfo.setAgent(agent);
            if (agent > 0) {
                sysInfo.setHzjUrl(hzjUrl);
            }
            sysInfo.setDrsAppId(drsId);
            // The cached info is cleared first, and a new processor is then built from the updated
            // SysInfo; the instance is kept only for the effects of its constructor.
            DrsBsProcess.clearSysInfo();
            @SuppressWarnings("unused")
            DrsBsProcess dbp = new DrsBsProcess(sysInfo);
        }
        return ret;
    }

    // 获取交管接口配置信息
    public String[] getComTrafCfg() {
        // Only the first three slots are filled, so slot 3 stays null.
        String[] comCfg = new String[4];
        String trafPath = Const.JG_FILE;
        Document doc = XmlHelper.getDocAsFilePath(trafPath);
        comCfg[0] = XmlHelper.getValue(doc, "/root/jkxh", "");
        comCfg[1] = XmlHelper.getValue(doc, "/root/province", "豫"); // 省份简称
        comCfg[2] = XmlHelper.getValue(doc, "/root/dzjc_lr_type", "2"); // 电子监察录入类型
        return comCfg;
    }

    // 更新交管接口配置信息
    public boolean updateComTrafCfg(String cfg) {
        String trafPath = Const.JG_FILE;
        Document doc = XmlHelper.getDocAsFilePath(trafPath);
        // The limit -1 keeps trailing empty fields, so "A,豫," gives three parts with an empty
        // third; fields past the third are ignored.
        String[] trafCfg = cfg.split(",", -1);
        if (trafCfg.length < 3) {
            return false;
        }
        Element ele = doc.getRootElement();
        ele.element("jkxh").setText(trafCfg[0]);
        ele.element("province").setText(trafCfg[1]);
        ele.element("dzjc_lr_type").setText(trafCfg[2]);
        boolean ret = XmlHelper.writerDoc(trafPath, doc);
        if (ret) {
            // Pushes the values into SixInOne's static fields so that the running client uses them
            // without rereading the file.
            SixInOne.jkxh = trafCfg[0];
            SixInOne.sfjc = trafCfg[1];
            SixInOne.dzjcLrType = HelpFunction.getInt(trafCfg[2], 2);
        }
        // Logged whether or not the save succeeded.
        sysLogService.createSysLog(LogType.MODIFY, LogModule.SYSTEM_CONFIG,
            "更新配置", "1", "");
        return ret;
    }

    // 更新应用平台配置信息
    public boolean updatePlatform(int authenticateSwitch, int networkArea,
                                  String oppositeUrl, String oppositeIpPort) {

        Element root = doc.getRootElement();
        root.element("authenticate_switch").setText(
            String.valueOf(authenticateSwitch));
        root.element("network_area").setText(
            String.valueOf(networkArea));
        root.element("opposite_url").setText(oppositeUrl);
        root.element("opposite_ip_port").setText(oppositeIpPort);

        boolean ret = XmlHelper.writerDoc(Const.SYS_CFG_FILE, doc);
        if (ret) {
            sysInfo.setAuthenticateSwitch(authenticateSwitch);
            sysInfo.setNetworkArea(networkArea);
            sysInfo.setOppositeUrl(oppositeUrl);
            sysInfo.setOppositeIpPort(oppositeIpPort);
            // Clears the data source service's cached info once SysInfo holds the new platform
            // settings.
            DataSourceServiceImpl.clearSysInfo();

        }
        return ret;
    }

    /**
     * 测试集群DRS连通性
     * @param hosts 逗号分割的DRS地址列表
     * @return 连接失败的DRS地址
     */
    public String pingUnicastHosts(String hosts) {
        if (log.isDebugEnabled()) {
            log.debug("测试集群DRS连通性收到参数:{}", hosts);
        }
        String[] hostList = hosts.split(",");

        List<String> errorList = new ArrayList<String>();
        // Reached only when the input holds nothing but commas, such as ",,"; an empty string
        // still splits into one empty host.
        if (hostList.length == 0) {
            return "success";
        }

        for (String host : hostList) {
            try {

                // Each host is checked in turn; an empty response body and any exception both
                // count as a failure.
                HttpResult httpResult = clientOperate.doGet(host + "/" + "/annoy/ping.do");
                String retJson = httpResult.getContent();
                if (StringUtils.isBlank(retJson)) {
                    errorList.add(host);
                }

            } catch (Exception e) {
                log.error("测试集群DRS连通性时连接{}发生异常", host, e);
                errorList.add(host);
            }
        }

        // Returns "success" when no host failed, otherwise the failed hosts joined by commas, e.g.
        // "a,b,c" with b failing gives "b".
        if (CollectionUtils.isEmpty(errorList)) {
            return "success";
        }

        return StringUtils.join(errorList, ",");
    }

    /**
     * 保存集群列表
     * @param hosts
     * @return
     */
    public boolean saveUnicastHosts(String hosts) {
        if (log.isDebugEnabled()) {
            log.debug("保存集群DRS地址列表收到参数{}", hosts);
        }

        // An empty list is rejected before the document is touched.
        if (HelpFunction.isEmpty(hosts)) {
            return false;
        }
        doc.getRootElement().element("unicast_hosts").setText(hosts);
        boolean ret = XmlHelper.writerDoc(Const.SYS_CFG_FILE, doc);

        if (log.isDebugEnabled()) {
            log.debug("保存集群DRS地址列表【{}】结果为{}", hosts, ret);
        }

        if (ret) {
            sysInfo.setUnicastHosts(hosts);
        }
        return ret;
    }

    /**
     * 保存最大上传下载大小
     * @param maxRequestSize 保存请求体最大大小
     * @param maxResponseSize 保存响应体最大大小
     * @return
     */
    public boolean saveHttpSize(String maxRequestSize, String maxResponseSize) {

        if (log.isDebugEnabled()) {
            log.debug("保存请求体、响应体大小限制收到参数:maxRequestSize:{},maxResponseSize:{}", maxRequestSize, maxResponseSize);
        }

        // A null value for either size skips everything and returns false.
        if (maxRequestSize!=null && maxResponseSize!=null) {
            double maxRequestSizeValue;
            double maxResponseSizeValue;
            // A value that does not parse aborts the save before the document is edited.
            try {
                maxRequestSizeValue = Double.parseDouble(maxRequestSize.toString());
                maxResponseSizeValue = Double.parseDouble(maxResponseSize.toString());
            } catch (Exception e) {
                log.error("保存请求体、响应体大小限制时转换参数发生异常:",e);
                return false;
            }

            // Stored in Double's text form, so an input of "10" is written as "10.0".
            doc.getRootElement().element("max_request_size").setText(Double.toString(maxRequestSizeValue));
            doc.getRootElement().element("max_response_size").setText(Double.toString(maxResponseSizeValue));

            boolean ret = XmlHelper.writerDoc(Const.SYS_CFG_FILE, doc);
            if (log.isDebugEnabled()) {
                log.debug("保存请求体、响应体大小限制【{},{}】结果为{}",maxRequestSizeValue,maxResponseSizeValue,ret);
            }

            if(ret){
                sysInfo.setMaxRequestSize(maxRequestSizeValue);
                sysInfo.setMaxResponseSize(maxResponseSizeValue);
            }
            return ret;
        }

        return false;

    }
}
