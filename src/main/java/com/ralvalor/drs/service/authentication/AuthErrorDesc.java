/*
 * Loads a table that maps error codes to description text, once, when the class is first used. The
 * eager singleton's constructor reads an XML properties file under the config directory into a
 * static map, and getErrorMsg looks codes up there. Load failures are logged and leave the map
 * empty, so every lookup then yields null.
 */
package com.ralvalor.drs.service.authentication;

import com.ralvalor.drs.util.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthErrorDesc {
	
	private static final Logger log = LoggerFactory.getLogger(AuthErrorDesc.class); 
		
	/**
	 * This map must stay declared above authErrorDesc, because static fields initialise in order
	 * and the constructor writes into it.
	 */
	private static final Map<Integer, String> map = new HashMap<Integer, String>();
	                                                     
	private static AuthErrorDesc authErrorDesc = new AuthErrorDesc();
	
	private AuthErrorDesc(){
		initConfig();
	}

	public static AuthErrorDesc getInstance(){
		return authErrorDesc;
	}
	
	private void initConfig() {
		
		log.info("初始化认证错误代码及描述信息");

		Properties p = new Properties();
		FileInputStream fis = null;
		System.out.println("filepath:" + Const.CONFIG_PATH + File.separator + "auth-err-desc.xml");
		try {
			fis = new FileInputStream(Const.CONFIG_PATH + File.separator + "auth-err-desc.xml");
			p.loadFromXML(fis);
			Enumeration<Object> keys = p.keys();
			String key = null;
			while (keys.hasMoreElements()) {
				key = keys.nextElement().toString();
				// Each key must be a decimal integer. A non-numeric key throws
				// NumberFormatException, which none of the catch blocks below handle.
				map.put(Integer.valueOf(key), p.getProperty(key));
			}
			log.info("共载入【" + map.size() + "】条错误描述信息");
		} catch (FileNotFoundException e) {
			log.error("文件【" + Const.CONFIG_PATH + File.separator + "auth-err-desc.xml】未找到");
			return;
		} catch (InvalidPropertiesFormatException e) {
			log.error("配置文件【" + Const.CONFIG_PATH + File.separator + "auth-err-desc.xml】格式无效");
			return;
		} catch (IOException e) {
			log.error("读取文件【" + Const.CONFIG_PATH
					+ File.separator + "auth-err-desc.xml】异常：" + e.getMessage());
			return;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			p = null;
			fis = null;
		}
	}
	
	/**
	 * Returns null for a code that is not in the file.
	 */
	public String getErrorMsg(int errorCode){
		return map.get(errorCode);
	}
}
