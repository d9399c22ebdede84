/*
 * Maps error codes to descriptions from an XML properties file, loaded once into a static map when
 * the first instance is built. getInstance creates that single instance lazily under a class lock,
 * and getDesc answers lookups with a fixed fallback text.
 */
package com.ralvalor.drs.business.xz;

import com.ralvalor.drs.util.Const;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 西藏资源服务总线错误信息集合
 */
public class DragonXZErrorDesc {
    private static final Logger log = LoggerFactory.getLogger(DragonXZErrorDesc.class);
    /**
     * Filled only by init, which runs once from the private constructor.
     */
    private static HashMap<String, String> codeDesc = new HashMap<String, String>();
    private static DragonXZErrorDesc dragonDesc = null;

    private DragonXZErrorDesc() {
        init();
    }

    /**
     * Synchronized, so concurrent first calls still build one instance and load the file once.
     */
    public synchronized static DragonXZErrorDesc getInstance() {
        if (dragonDesc == null) {
            dragonDesc = new DragonXZErrorDesc();
        }
        return dragonDesc;
    }

    /**
     * Unknown codes and a null code both return the fallback text, since HashMap.get gives null
     * for them.
     */
    public String getDesc(String code) {
        return (codeDesc.get(code) == null) ? "未知错误代码" : codeDesc.get(code);
    }

    /**
     * 读取错误文件
     */
    private void init() {
        log.info("初始化西藏资源服务总线接口错误代码及描述信息");
        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            // If the file is missing, malformed or unreadable, the error is logged and the map
            // stays empty. Because the instance already exists, the load is not retried, and every
            // lookup then returns the fallback text.
            fis = new FileInputStream(Const.DRAGON_XZ_ERR_DESC_FILE);
            p.loadFromXML(fis);
            Enumeration<Object> keys = p.keys();
            String key = null;
            while (keys.hasMoreElements()) {
                key = keys.nextElement().toString();
                codeDesc.put(key, p.getProperty(key));
            }
            log.info("共载入【" + codeDesc.size() + "】条错误描述信息");
        } catch (FileNotFoundException e) {
            log.error("文件【" + Const.DRAGON_XZ_ERR_DESC_FILE + "】未找到");
            return;
        } catch (InvalidPropertiesFormatException e) {
            log.error("配置文件【" + Const.DRAGON_XZ_ERR_DESC_FILE + "】格式无效");
            return;
        } catch (IOException e) {
            log.error("读取文件【" + Const.DRAGON_XZ_ERR_DESC_FILE + "】异常：" + e.getMessage());
            return;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
            p = null;
            fis = null;
        }
    }
}
