package com.ralvalor.basecode.config;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.Const;

/**
 * 系统配置文件 sysConfig.xml({@link Const#SYS_CFG_FILE})的文档。
 * <p>
 * 单例,首次使用时载入一次。{@link #getDoc()} 返回的是同一个 dom4j 文档对象:
 * SysConfigDWR 修改其中的节点后再写回文件,所以修改对所有读者立即可见。
 * 文件不存在或无法解析时文档为 null。
 * </p>
 */
public class SysConfigInfo {

	private static final Logger log = LoggerFactory.getLogger(SysConfigInfo.class);

	private static SysConfigInfo instance = null;

	private final Document doc;

	private SysConfigInfo() {
		log.info("载入系统配置文件【{}】", Const.SYS_CFG_FILE);
		doc = XmlHelper.getDocAsFilePath(Const.SYS_CFG_FILE);
		if (doc == null) {
			log.error("系统配置文件【{}】不存在或格式错误", Const.SYS_CFG_FILE);
		}
	}

	public static synchronized SysConfigInfo getInstance() {
		if (instance == null) {
			instance = new SysConfigInfo();
		}
		return instance;
	}

	/**
	 * @return sysConfig.xml 的文档,载入失败时为 null
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * 按 XPath 取节点文本,例如 "/root/traffic_public_key"
	 * @param xpath 节点路径
	 * @return 去掉首尾空白的节点文本;节点不存在(或文档载入失败)时为 null
	 */
	public String getValue(String xpath) {
		return XmlHelper.getValue(doc, xpath, (String) null);
	}
}
