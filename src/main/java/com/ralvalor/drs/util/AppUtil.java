/*
 * Holds process-wide settings from app.properties in one shared Properties object, which the
 * static block loads before any getter runs. The getters read that object directly, and the two
 * path helpers join an OS-specific directory with project.name. JSON files are read whole, parsed
 * with fastjson and cached per path in a concurrent map, so each path is parsed once after its
 * first non-empty read.
 */
package com.ralvalor.drs.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class AppUtil {

    private static Logger logger = LoggerFactory.getLogger(AppUtil.class);
    /**
     * init creates this only when absent, so a second init merges another file into the same
     * object, and later keys override earlier ones.
     */
    private volatile static Properties pps;

    private static Map<String, JSONObject> jsonObjects = new ConcurrentHashMap<>();
    private static ResourceLoader resourceLoader = new DefaultResourceLoader();

    static {
        init("/app.properties");
    }

    /**
     * 配置初始化
     *
     * @param filename
     */
    public static void init(String filename) {
        logger.debug("app.properties文件");
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename)) {
            // pps exists before load runs, so a missing file (load fails, and the failure is only
            // logged) leaves getters returning null instead of failing.
            if (pps == null) {
                pps = new Properties();
            }
            pps.load(is);

        } catch (Exception e) {
            logger.error("启动加载app.properties文件出错", e);
        }
    }

    /**
     * getValue
     *
     * @param key
     * @return Object
     */
    public static Object getValue(String key) {
        return pps.get(key);
    }

    /**
     * getString
     *
     * @param key
     * @return String
     */
    public static String getString(String key) {
        // Values loaded by Properties.load are strings, so the cast holds; an absent key yields
        // null.
        return (String) getValue(key);
    }


    /**
     * getLogPath
     *
     * @return String
     */
    public static String getLogPath() {
        String logPath = "";
        // Matching uses the lower-cased os.name: "windows 10" picks windows.logfile.path and
        // "linux" picks linux.logfile.path, giving prefix + separator + project.name; any other
        // system ends the JVM with status -1.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("windows")) {
            logPath = getString("windows.logfile.path") + File.separator + getString("project.name");
        } else if (os.contains("linux")) {
            logPath = getString("linux.logfile.path") + File.separator + getString("project.name");
        } else {
            System.exit(-1);
        }
        return logPath;
    }

    /**
     * 读取json配置文件并缓存，读取失败或内容为空时返回null
     *
     * @param path
     * @return JSONObject
     */
    public static JSONObject loadJson(String path) {
        JSONObject object;
        // A hit returns the shared cached instance. Empty or failed reads are never cached, so
        // they are retried on each call.
        if ((object = jsonObjects.get(path)) != null) {
            return object;
        }
        BufferedReader reader = null;
        try {
            Resource resource = resourceLoader.getResource(path);

            // getFile needs the resource to be a plain file on disk; otherwise
            // FileNotFoundException is logged and null returned.
            reader = new BufferedReader(new FileReader(resource.getFile()));
            StringBuilder builder = new StringBuilder();

            String tempString = null;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // Line breaks are dropped; whitespace between JSON tokens does not matter, so
                // parsing is unaffected.
                builder.append(tempString);
            }
            if (builder.length() > 0) {
                JSONObject json = JSON.parseObject(builder.toString(), JSONObject.class);
                // Two threads missing together both parse, and the later put wins.
                jsonObjects.put(path, json);
                return json;
            }
            return null;
        } catch (FileNotFoundException e) {
            logger.warn("read json config error!path=[{}]", path, e);
        } catch (IOException e) {
            logger.warn("read json config error!path=[{}]", path, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e1) {
                logger.error(e1.getMessage());
            }
        }
        return null;
    }

    /**
     * getBasePath
     *
     * @return String
     */
    public static String getBasePath() {
        String basePath = "";
        String os = System.getProperty("os.name").toLowerCase();
        // Same OS rule as getLogPath, using windows.base.path or linux.base.path.
        if (os.contains("windows")) {
            basePath = getString("windows.base.path") + File.separator + getString("project.name");
        } else if (os.contains("linux")) {
            basePath = getString("linux.base.path") + File.separator + getString("project.name");
        } else {
            logger.error("获取配置文件路径失败");
            System.exit(-1);
        }

        return basePath;
    }
}
