/*
 * A lazily created singleton loads code-to-description pairs from an XML properties file into a
 * static map and answers lookups by code. The constructor loads the file, and requestUpdate, the
 * update-listener callback, loads it again. Loading and lookups lock the same map, so a lookup
 * never sees a copy in progress.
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
 * <p>Title: TcServiceErrorDesc</p>
 * 说明：天成接口的错误代码说明文件
 * 
 */
public class TcServiceErrorDesc implements IUpdateListener {
    private static final Logger log = LoggerFactory.getLogger(TcServiceErrorDesc.class); 
    
    private static HashMap<String, String> codeDesc = new HashMap<String, String>();
    
    private static TcServiceErrorDesc tcServiceDesc = null;
    
    private TcServiceErrorDesc() {
        init();
    }
    
    public synchronized static TcServiceErrorDesc getInstance() {
        if (tcServiceDesc == null) {
            tcServiceDesc = new TcServiceErrorDesc();
        }
        return tcServiceDesc;
    }

    public String getDesc(String code) {
        synchronized (codeDesc) {
            // Any code without an entry, null included, gets the fixed unknown-error-code text.
            return codeDesc.get(code) == null ? "未知错误代码" : codeDesc.get(code);
        }
    }
    
    public void requestUpdate() {
        init();
    }
    
    /***************************************************************************
     * 方法说明：读XML格式配置文件，加载获取错误代码
     **************************************************************************/
    private void init() {
        log.info("初始化天成接口错误代码及描述信息");
        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Const.TC_SERVICE_ERR_DESC_FILE);
            // loadFromXML expects the Java properties XML format; if reading fails, the exception
            // skips the copy below and the map keeps its previous content.
            p.loadFromXML(fis);
            Enumeration<Object> keys = p.keys();
            String key = null;
            synchronized (codeDesc) {
                // Entries are added or overwritten, never removed, so a code dropped from the file
                // keeps its old text after a reload.
                while(keys.hasMoreElements()) {
                    key = keys.nextElement().toString();
                    codeDesc.put(key, p.getProperty(key));
                }
            }
            log.info("共载入【" + codeDesc.size() + "】条错误描述信息");
        } catch (FileNotFoundException e) {
            log.error("文件【" + Const.TC_SERVICE_ERR_DESC_FILE + "】未找到");
        } catch (InvalidPropertiesFormatException e) {
            log.error("配置文件【" + Const.TC_SERVICE_ERR_DESC_FILE + "】格式无效");
        } catch (IOException e) {
            log.error("读取文件【" + Const.TC_SERVICE_ERR_DESC_FILE + "】异常：" + e.getMessage());
        } finally {
            // Close errors are swallowed so they cannot replace the load outcome already logged.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e2) {
            }
            p = null;
            fis = null;
        }
    }
    
}
