/*
 * Loads error-code descriptions from an XML properties file into a static map, and looks them up
 * by integer code, returning a fallback text when a code is absent. A lazily created singleton
 * loads the file when it is built, and requestUpdate reloads it when the update listener is
 * notified. A reload only adds or overwrites entries, so keys dropped from the file stay in the
 * map. A failed read is only logged and leaves the map as it was.
 */
package com.ralvalor.drs.common;

import com.ralvalor.basecode.config.IUpdateListener;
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

public class InterfaceErrDesc implements IUpdateListener {

	private static final Logger log = LoggerFactory
			.getLogger(InterfaceErrDesc.class);

	/**
	 * Shared by every instance and every call. Keys are the decimal text of a code, so -32700 is
	 * stored under "-32700".
	 */
	private static HashMap<String, String> codeDesc = new HashMap<String, String>();

	private static InterfaceErrDesc interFaceErrDesc = null;

	private InterfaceErrDesc() {
		init();
	}

	public static synchronized InterfaceErrDesc getInstance() {
		if (interFaceErrDesc == null) {
			interFaceErrDesc = new InterfaceErrDesc();
		}

		return interFaceErrDesc;
	}

	public synchronized String getDesc(int code) {
		// Codes with no entry give the fixed fallback message rather than null.
		return codeDesc.get(Integer.toString(code)) == null ? "未知错误代码"
				: codeDesc.get(Integer.toString(code));
	}

	@Override
	public synchronized void requestUpdate() {
		// Because this method and getDesc lock the same instance, lookups wait until a reload has
		// finished.
		init();
	}

	/**
	 * 从错误描述文件中读取错误代码和描述信息
	 */
	private void init() {
		log.info("初始化接口错误代码及描述信息");
		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(Const.JSONRPC_ERR_DESC_FILE);
			p.loadFromXML(fis);
			Enumeration<Object> keys = p.keys(); // 获得属性字段集
			String key = null;
			while (keys.hasMoreElements()) {
				key = keys.nextElement().toString();
				codeDesc.put(key, p.getProperty(key));
			}

			log.info("共载入【" + codeDesc.size() + "】条错误描述信息");
		} catch (FileNotFoundException e) {
			log.error("文件【" + Const.JSONRPC_ERR_DESC_FILE + "】未找到");
		} catch (InvalidPropertiesFormatException e) {
			log.error("配置文件【" + Const.JSONRPC_ERR_DESC_FILE + "】格式无效");
		} catch (IOException e) {
			log.error("读取文件【" + Const.JSONRPC_ERR_DESC_FILE + "】异常："
					+ e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				// Do nothing
			}
			p = null;
			fis = null;
		}
	}
}
