/*
 * Sets the system properties that later startup code reads, as the servlet context starts: the web
 * app root path, the trimmed logout parameter and absolute paths to the datasource and logback
 * files. Values already given at launch are kept. The root path is resolved first because both
 * file lookups are built from it. contextDestroyed does nothing, so the properties stay set after
 * the context stops.
 */
package com.ralvalor.drs.init;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 启动第一步(在 Spring 的 ContextLoaderListener 之前注册)：设置程序读取的系统属性。
 * <ul>
 * <li>appWorkPath：web 应用的实际路径(Const.APP_WORK_PATH，WEB-INF/classes 下的配置都由它定位)；</li>
 * <li>logOut：web.xml 中 context-param logOut 的值(空串为本地登录，非空为 CAS 登出地址)；</li>
 * <li>datasource.properties、logback.xml：这两个配置文件的路径。</li>
 * </ul>
 * 启动命令中已用 -D 指定的 appWorkPath、datasource.properties、logback.xml 保持不变。
 * Spring 容器中的类(如 AsyncLogUploadImpl)在加载时即读取这些属性，所以本监听器必须排在
 * ContextLoaderListener 之前。这里不能使用 Const：Const 加载时读取 appWorkPath。
 */
public class SysPropertiesListener implements ServletContextListener {

    public static final String APP_WORK_PATH = "appWorkPath";
    public static final String LOG_OUT = "logOut";
    public static final String DATASOURCE_PROPERTIES = "datasource.properties";
    public static final String LOGBACK_XML = "logback.xml";

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext sc = sce.getServletContext();

        // Blank counts as unset, so -DappWorkPath= with no value is replaced by the real path.
        if (isBlank(System.getProperty(APP_WORK_PATH))) {
            String realPath = sc.getRealPath("/");
            // Throwing here stops the context from starting, since every later path is built from
            // this root.
            if (realPath == null) {
                throw new IllegalStateException("无法取得web应用的实际路径(war包需解压部署)");
            }
            // One trailing separator is dropped so later joins don't double it: "/srv/app/drs/"
            // becomes "/srv/app/drs", while a bare "/" is kept because of the length check.
            if (realPath.length() > 1 && (realPath.endsWith("/") || realPath.endsWith("\\"))) {
                realPath = realPath.substring(0, realPath.length() - 1);
            }
            System.setProperty(APP_WORK_PATH, realPath);
        }
        // Read back from the property so a launch value and a derived one are handled alike.
        String appWorkPath = System.getProperty(APP_WORK_PATH);
        sc.log("appWorkPath=" + appWorkPath);

        String logOut = sc.getInitParameter(LOG_OUT);
        // A missing init parameter becomes "", so this property is set in every case.
        System.setProperty(LOG_OUT, logOut == null ? "" : logOut.trim());

        setConfigFile(sc, appWorkPath, DATASOURCE_PROPERTIES);
        setConfigFile(sc, appWorkPath, LOGBACK_XML);
    }

    /**
     * 配置文件路径：已设置的系统属性 &gt; appWorkPath/WEB-INF/classes 下的文件 &gt; 类路径下的文件
     */
    private void setConfigFile(ServletContext sc, String appWorkPath, String name) {
        // A value given at launch is used as is, without checking that the file exists.
        if (!isBlank(System.getProperty(name))) {
            sc.log(name + "=" + System.getProperty(name) + " (启动参数指定)");
            return;
        }
        File file = new File(appWorkPath + File.separator + "WEB-INF" + File.separator + "classes", name);
        if (!file.isFile()) {
            file = null;
            URL url = Thread.currentThread().getContextClassLoader().getResource(name);
            // Only a file URL can become a File; a resource inside a jar has the jar protocol and
            // is skipped, leaving the property unset.
            if (url != null && "file".equals(url.getProtocol())) {
                try {
                    file = new File(url.toURI());
                } catch (URISyntaxException e) {
                    sc.log("配置文件地址无效: " + url);
                }
            }
        }
        // A file found nowhere is only logged and its property stays unset.
        if (file == null) {
            sc.log("未找到配置文件 " + name);
            return;
        }
        System.setProperty(name, file.getAbsolutePath());
        sc.log(name + "=" + file.getAbsolutePath());
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
