/*
 * Builds the runtime configuration when the servlet starts. init reads the system XML into a
 * SysInfo, adds the config database host, port, name and account parsed from the datasource
 * settings, and publishes the result in the servlet context under SYS_INFO. It then starts the
 * auth module and both log managers, replaces the shared workflow step list with the steps parsed
 * from the workflow XML, and starts a daemon data-source monitor thread. Missing or malformed
 * files, non-numeric settings and bad step classes all surface as ServletException, so the servlet
 * fails to start instead of running half-configured. destroy reverses the startup: it stops the
 * thread, shuts the log managers down and removes the attribute.
 */
package com.ralvalor.drs.init;

import com.ralvalor.drs.common.InterfaceErrDesc;
import com.ralvalor.drs.log.manager.AppLogManager;
import com.ralvalor.drs.log.manager.SysLogManager;
import com.ralvalor.drs.thread.DsStatusThread;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DbConfig;
import com.ralvalor.drs.workflow.ExecuteWorkFlowStep;
import com.ralvalor.drs.workflow.Step;
import com.ralvalor.drs.workflow.WorkFlow;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 启动第二步(load-on-startup，在 Spring 根容器建立之后执行)：
 * <ol>
 * <li>读取 sysConfig.xml(Const.SYS_CFG_FILE) 为 {@link SysInfo}，放入 ServletContext 的 "SysInfo" 属性；</li>
 * <li>初始化第三方鉴权模块 {@link AuthInit#init(int)}；</li>
 * <li>启动操作日志、应用日志入库线程；</li>
 * <li>读取 workFlow.xml(Const.WORK_FLOW_FILE) 为工作流步骤表 {@link ExecuteWorkFlowStep#getSteps()}；</li>
 * <li>载入接口错误描述，启动外部数据源状态监测线程 {@link DsStatusThread}。</li>
 * </ol>
 * 系统属性(appWorkPath 等)由 {@link SysPropertiesListener} 先行设置。
 */
public class SysInitServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(SysInitServlet.class);

    /**
     * Servlet context key for the loaded SysInfo; init sets it and destroy removes it.
     */
    public static final String SYS_INFO = "SysInfo";

    /** oracle: ...@host:port:sid 或 ...@//host:port/service */
    private static final Pattern ORACLE_URL = Pattern.compile("@(?://)?([^:/]+):(\\d+)[:/]([^?;]+)");
    /** mysql 等: jdbc:xxx://host[:port]/db */
    private static final Pattern URL_WITH_HOST = Pattern.compile("^jdbc:[a-z0-9]+://([^:/]+)(?::(\\d+))?/([^?;]*)");

    /**
     * Kept so destroy can interrupt the monitor thread started in init; it is null before init and
     * after destroy.
     */
    private DsStatusThread dsStatusThread;

    @Override
    public void init() throws ServletException {
        ServletContext sc = getServletContext();
        // Throws IllegalStateException if the Spring root context is not yet in the servlet
        // context, so this servlet must start after the context loader.
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);

        SysInfo sysInfo = loadSysInfo(Const.SYS_CFG_FILE);
        // fillDbInfo runs before the attribute is set, so anything reading SYS_INFO sees the
        // database fields already filled.
        fillDbInfo(sysInfo);
        sc.setAttribute(SYS_INFO, sysInfo);
        log.info("系统配置已载入: agent={}, networkArea={}, drsAppId={}", sysInfo.getAgent(),
                sysInfo.getNetworkArea(), sysInfo.getDrsAppId());

        // The network area comes from the config just loaded, so this call has to follow
        // loadSysInfo; a missing network_area passes 0.
        AuthInit.init(sysInfo.getNetworkArea());
        log.info("第三方鉴权模块{}", AuthInit.flag ? "已启用" : "未启用");

        // Started in the order Sys then App; destroy shuts them down in the opposite order.
        wac.getBean(SysLogManager.class).startUp();
        wac.getBean(AppLogManager.class).startUp();

        // Parsing and validation finish before the shared list is touched, so a broken workflow
        // file throws here and leaves the current step list as it was.
        List<Step> steps = loadWorkFlow(Const.WORK_FLOW_FILE);
        // Clearing and refilling under the list's own monitor makes the replacement a single step
        // for any code that locks the same list while reading it.
        synchronized (ExecuteWorkFlowStep.getSteps()) {
            ExecuteWorkFlowStep.getSteps().clear();
            ExecuteWorkFlowStep.getSteps().addAll(steps);
        }
        log.info("工作流步骤已载入: {}", steps);

        // The returned instance is discarded; the call is made only for its side effect of
        // creating the instance during startup.
        InterfaceErrDesc.getInstance();

        dsStatusThread = new DsStatusThread();
        dsStatusThread.setName("dsStatus-thread");
        // As a daemon thread the monitor does not keep the JVM alive if destroy is never called.
        dsStatusThread.setDaemon(true);
        dsStatusThread.start();
        log.info("DRS 启动完成");
    }

    @Override
    public void destroy() {
        // The null check covers a destroy that follows an init which failed before the thread was
        // created.
        if (dsStatusThread != null) {
            dsStatusThread.interrupt();
            dsStatusThread = null;
        }
        // Uses the lookup that returns null instead of throwing when the root context is already
        // gone, so shutdown still reaches removeAttribute.
        WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
        if (wac != null) {
            // A runtime failure is logged and swallowed so that the SYS_INFO attribute is still
            // removed; if the AppLogManager call fails, SysLogManager is not shut down.
            try {
                wac.getBean(AppLogManager.class).shutdown();
                wac.getBean(SysLogManager.class).shutdown();
            } catch (RuntimeException e) {
                log.warn("关闭日志线程异常: {}", e.getMessage());
            }
        }
        getServletContext().removeAttribute(SYS_INFO);
    }

    /**
     * 读取 sysConfig.xml。未配置的数值项取 0，文本项取 null；文件不存在或格式错误时启动失败。
     */
    static SysInfo loadSysInfo(String path) throws ServletException {
        // Only direct children of the root element are looked up, by tag name.
        Element root = read(new File(path), path).getRootElement();
        SysInfo si = new SysInfo();
        // getInt turns a missing or empty element into 0, and a non-integer such as "yes" into a
        // ServletException naming the element.
        si.setAgent(getInt(root, "enabled_agent"));
        // getText yields null when the element is missing and an empty string when it is present
        // but blank.
        si.setHzjUrl(getText(root, "drs_hzj_url"));
        si.setExeType(getInt(root, "drs_http_exetype"));
        si.setHzjWsUserID(getText(root, "drs_hzj_ws_userid"));
        si.setDrsAppId(getText(root, "drs_appId"));
        si.setUseDictCache(getInt(root, "use_dict_cache"));
        si.setAuthenticateSwitch(getInt(root, "authenticate_switch"));
        si.setNetworkArea(getInt(root, "network_area"));
        si.setOppositeUrl(getText(root, "opposite_url"));
        si.setOppositeIpPort(getText(root, "opposite_ip_port"));
        si.setSessionValidTime(getText(root, "session_valid_time"));
        si.setIfCheckAppKey(getText(root, "if_check_appkey"));
        si.setIfCheckAppKeyPower(getText(root, "if_check_appkey_power"));
        si.setDbTimeout(getInt(root, "db_timeout"));
        si.setRedisTimeout(getInt(root, "redis_timeout"));
        si.setDrsInterfaceTimeout(getInt(root, "drs_interface_timeout"));
        si.setThreadPoolNum(getInt(root, "thread_pool_num"));
        si.setKryoSerializeBuffsize(getInt(root, "kryo_serialize_buffsize"));
        si.setUnicastHosts(getText(root, "unicast_hosts"));
        si.setSodUrl(getText(root, "sod_url"));
        si.setSodVersion(getText(root, "sod_version"));
        // Unlike the int settings, a missing or empty size setting stays null rather than 0; "2.5"
        // parses to 2.5.
        si.setMaxRequestSize(getDouble(root, "max_request_size"));
        si.setMaxResponseSize(getDouble(root, "max_response_size"));
        return si;
    }

    /**
     * 配置库的地址、库名和账号取自 datasource.properties(db.url、db.username、db.password)
     */
    private static void fillDbInfo(SysInfo si) {
        DbConfig db = DbConfig.getInstance();
        // trimToEmpty turns a null db.url into "", which matches neither pattern and ends in the
        // warning branch.
        String url = StringUtils.trimToEmpty(db.getString("db.url"));
        Matcher m = URL_WITH_HOST.matcher(url);
        if (m.find()) {
            si.setDbIp(m.group(1));
            si.setDbPort(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            si.setDbSid(m.group(3));
        } else if ((m = ORACLE_URL.matcher(url)).find()) {
            si.setDbIp(m.group(1));
            si.setDbPort(Integer.parseInt(m.group(2)));
            si.setDbSid(m.group(3));
        } else {
            log.warn("无法从数据库连接地址【{}】中解析IP、端口和库名", url);
        }
        // User and password are copied whether or not the URL parsed.
        si.setDbUser(db.getString("db.username"));
        si.setDbPwd(db.getString("db.password"));
    }

    /**
     * 读取工作流定义：workflow/step(name, class)，step 下可有 goto(key, class)。
     * 文件不在 WEB-INF/classes 时取类路径下的 workFlow.xml。
     */
    static List<Step> loadWorkFlow(String path) throws ServletException {
        Document doc;
        File file = new File(path);
        // Any path that is not an existing regular file, a directory included, falls back to
        // workFlow.xml at the classpath root, whatever name path gives.
        if (file.isFile()) {
            doc = read(file, path);
        } else {
            InputStream in = SysInitServlet.class.getClassLoader().getResourceAsStream("workFlow.xml");
            if (in == null) {
                throw new ServletException("工作流配置文件【" + path + "】不存在");
            }
            doc = read(in, "classpath:workFlow.xml");
        }

        // Only direct step children of the root are read, in document order, and that order
        // becomes the order of the step list.
        List<Element> stepEls = doc.getRootElement().elements("step");
        List<Step> steps = new ArrayList<Step>();
        Set<Class<?>> stepClasses = new HashSet<Class<?>>();
        List<Class<?>> gotoTargets = new ArrayList<Class<?>>();
        for (Element el : stepEls) {
            String name = el.attributeValue("name");
            Class<?> processClass = loadStepClass(el.attributeValue("class"));
            // LinkedHashMap keeps goto entries in document order; a repeated key keeps the later
            // class, and a goto without a key is stored under a null key.
            Map<String, Class> gotoClass = new LinkedHashMap<String, Class>();
            for (Element g : (List<Element>) el.elements("goto")) {
                Class<?> target = loadStepClass(g.attributeValue("class"));
                gotoClass.put(StringUtils.trim(g.attributeValue("key")), target);
                // Targets are only collected here and checked after the loop, so a goto may point
                // to a step declared later in the file.
                gotoTargets.add(target);
            }
            // A blank or missing name falls back to the class's simple name, so class
            // a.b.CheckStep without a name becomes CheckStep.
            steps.add(new Step(StringUtils.isBlank(name) ? processClass.getSimpleName() : name.trim(),
                    processClass, gotoClass));
            // A goto names a class, not a step, so any step using that class satisfies the target
            // check.
            stepClasses.add(processClass);
        }
        if (steps.isEmpty()) {
            throw new ServletException("工作流配置文件【" + path + "】中没有步骤");
        }
        // A target class that implements WorkFlow but is used by no step fails the whole load,
        // naming the class.
        for (Class<?> target : gotoTargets) {
            if (!stepClasses.contains(target)) {
                throw new ServletException("工作流跳转目标【" + target.getName() + "】不是工作流中的步骤");
            }
        }
        return steps;
    }

    private static Class<?> loadStepClass(String className) throws ServletException {
        if (StringUtils.isBlank(className)) {
            throw new ServletException("工作流步骤缺少处理类(class)");
        }
        try {
            // initialize is false, so static initializers of step classes do not run while the
            // workflow file is only being checked.
            Class<?> clz = Class.forName(className.trim(), false, SysInitServlet.class.getClassLoader());
            // This ServletException is not caught by the ClassNotFoundException handler below and
            // propagates unchanged.
            if (!WorkFlow.class.isAssignableFrom(clz)) {
                throw new ServletException("工作流处理类【" + className + "】未实现 " + WorkFlow.class.getName());
            }
            return clz;
        } catch (ClassNotFoundException e) {
            throw new ServletException("工作流处理类【" + className + "】不存在", e);
        }
    }

    private static SAXReader newReader() {
        SAXReader reader = new SAXReader();
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            log.warn("XML解析器不支持关闭外部实体: {}", e.getMessage());
        }
        return reader;
    }

    private static Document read(File file, String name) throws ServletException {
        // Checking first gives a not-found message with the absolute path instead of a parser
        // error.
        if (!file.isFile()) {
            throw new ServletException("配置文件【" + file.getAbsolutePath() + "】不存在");
        }
        try {
            // Each read gets a fresh reader, so no parser state is shared between files.
            return newReader().read(file);
        } catch (DocumentException e) {
            throw new ServletException("配置文件【" + name + "】格式错误: " + e.getMessage(), e);
        }
    }

    private static Document read(InputStream in, String name) throws ServletException {
        try {
            // Used for the classpath fallback; name only labels the error message.
            return newReader().read(in);
        } catch (DocumentException e) {
            throw new ServletException("配置文件【" + name + "】格式错误: " + e.getMessage(), e);
        }
    }

    private static String getText(Element root, String name) {
        Element el = root.element(name);
        // getTextTrim strips surrounding whitespace, so "<x> 5 </x>" gives "5".
        return el == null ? null : el.getTextTrim();
    }

    private static int getInt(Element root, String name) throws ServletException {
        String v = getText(root, name);
        // isEmpty suffices because getText has already trimmed, so whitespace-only content arrives
        // here as "".
        if (StringUtils.isEmpty(v)) {
            return 0;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ServletException("sysConfig.xml 中 " + name + " 的值【" + v + "】不是整数");
        }
    }

    private static Double getDouble(Element root, String name) throws ServletException {
        String v = getText(root, name);
        if (StringUtils.isEmpty(v)) {
            // The boxed Double return type lets an absent value stay null.
            return null;
        }
        try {
            // Double.valueOf also accepts forms such as "1e3" (1000.0) and "NaN".
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ServletException("sysConfig.xml 中 " + name + " 的值【" + v + "】不是数字");
        }
    }
}
