/*
 * Keeps a process-wide map from error code to description. The map is loaded from the XML
 * properties file Const.DRAGON_ERR_DESC_FILE when the single instance is first created, and loaded
 * again whenever requestUpdate is called. getDesc reads from that map and falls back to a fixed
 * text for codes it does not hold.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.config.IUpdateListener;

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
 * 读取巨龙接口错误代码及描述信息类
 */
public class DragonWSErrorDesc implements IUpdateListener {

    private static final Logger log = LoggerFactory
            .getLogger(DragonWSErrorDesc.class);

    /**
     * Static and shared by the whole class. Reloads add or overwrite entries but never remove
     * them.
     */
    private static  HashMap<String, String> codeDesc = new HashMap<String, String>();

    private static DragonWSErrorDesc dragonDesc = null;

    private DragonWSErrorDesc() {
        init();
    }

    /**
     * 获取巨龙接口 错误代码及描述信息单例
     * 
     * @return DragonWSErrorDesc
     */
    public static synchronized DragonWSErrorDesc getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still build and load only
        // one instance.
        if (dragonDesc == null) {
            dragonDesc = new DragonWSErrorDesc();
        }
        
        return dragonDesc;
    }

    public String getDesc(String code) {
        // A code that is absent, or mapped to null, yields the fixed unknown-code text.
        return codeDesc.get(code) == null ? "未知错误代码" : codeDesc.get(code);
    }

    @Override
    public void requestUpdate() {
        init();
    }

    private void init() {
        log.info("初始化巨龙接口错误代码及描述信息");
        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Const.DRAGON_ERR_DESC_FILE);
            // Expects the java.util.Properties XML format. A malformed file raises
            // InvalidPropertiesFormatException, and nothing from it is added.
            p.loadFromXML(fis);
            Enumeration<Object> keys = p.keys();
            String key = null;
            while (keys.hasMoreElements()) {
                key = keys.nextElement().toString();
                codeDesc.put(key, p.getProperty(key));
            }
            
            log.info("共载入【" + codeDesc.size() + "】条错误描述信息");
        } catch (FileNotFoundException e) {
            log.error("文件【" + Const.DRAGON_ERR_DESC_FILE + "】未找到");
            return;
        }catch (InvalidPropertiesFormatException e) {
            log.error("配置文件【" + Const.DRAGON_ERR_DESC_FILE + "】格式无效");
            return;
        }catch (IOException e) {
            log.error("读取文件【" + Const.DRAGON_ERR_DESC_FILE + "】异常：" + e.getMessage());
            return;
        }finally{
            // Close errors are swallowed so that cleanup never hides the outcome of loading.
            try {
                if(fis != null){
                    fis.close();
                }
            } catch (Exception e2) {
            }
            p = null;
            fis = null;
        }
    }

}
