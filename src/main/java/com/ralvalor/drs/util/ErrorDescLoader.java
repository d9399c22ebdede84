/*
 * Loads error-code descriptions from a Properties XML file whose path is given at construction,
 * once in the constructor and again on each requestUpdate, and looks them up by code. Subclasses
 * such as JLBDCXErrorDesc pass their own file path.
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
 * 从指定文件读取接口错误代码及描述信息
 */
public class ErrorDescLoader implements IUpdateListener {

    private static final Logger log = LoggerFactory.getLogger(ErrorDescLoader.class);

    /**
     * Static, so every ErrorDescLoader and subclass instance fills and reads one common map. Codes
     * loaded from different files can overwrite each other.
     */
    private static HashMap<String, String> codeDesc = new HashMap<String, String>();

    private String fileName;
    
    /**
     * Loading happens in the constructor, so a missing or bad file still leaves a built instance
     * with no entries from that file.
     */
    public ErrorDescLoader(String fileName) {
        this.fileName = fileName;
        init();
    }
    
    public String getDesc(String code) {
        // Unknown codes get the fixed unknown-code text instead of null.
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
            fis = new FileInputStream(fileName);
            // Failures below are logged and return quietly, and entries already in the map stay.
            p.loadFromXML(fis);
            Enumeration<Object> keys = p.keys();
            String key = null;
            while (keys.hasMoreElements()) {
                key = keys.nextElement().toString();
                codeDesc.put(key, p.getProperty(key));
            }

            log.info("共载入【" + codeDesc.size() + "】条错误描述信息");
        } catch (FileNotFoundException e) {
            log.error("文件【" + fileName + "】未找到");
            return;
        }catch (InvalidPropertiesFormatException e) {
            log.error("配置文件【" + fileName + "】格式无效");
            return;
        }catch (IOException e) {
            log.error("读取文件【" + fileName + "】异常：" + e.getMessage());
            return;
        }finally{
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
