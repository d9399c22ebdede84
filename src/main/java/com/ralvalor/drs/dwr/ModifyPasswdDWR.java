/*
 * Handles login-mode administration and local password changes for DWR callers. getLoginType
 * parses the logOut system property to report whether login uses drs or sso, and for sso also the
 * CAS and DRS addresses. modifyLoginType switches modes by renaming the live common.jsp,
 * header.jsp and WEB-INF/web.xml aside and promoting the other mode's copies; for sso it then
 * rewrites the CAS addresses in the new web.xml through getWebXml and modifyWebXml. changePass
 * checks the submitted old password against the stored user record and saves the new one in the
 * same md5-then-AES form. test probes the CAS and DRS addresses over HTTP.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.common.ServerResponse;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.AESUtil;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.User;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @Title: ModifyPasswdDWR.java
* @Package:com.ralvalor.drs.dwr
* @Description: 修改密码DWR
**/
public class ModifyPasswdDWR {
    /**
     * 日志记录
     */
    private static  final Logger log = LoggerFactory.getLogger(ModifyPasswdDWR.class);
    
    private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	/**
	 * @Title:getLoginType()
	 * @Description: 根据系统属性logOut判断登录方式，为空时返回drs，否则返回sso及CAS、DRS服务地址
	 * @return    登录方式信息
	 */
	public String[] getLoginType() {
		String ssoLoginSrc = System.getProperty("logOut");
		
		String loginType[] = null;
		
		// Only an empty logOut value selects drs mode; any other value is parsed as a CAS logout
		// URL.
		if("".equals(ssoLoginSrc)) {
			loginType = new String[1];
			loginType[0] = "drs";
		} else {
			loginType = new String[3];
			loginType[0] = "sso";
			loginType[1] = ssoLoginSrc.substring(7, ssoLoginSrc.indexOf("cas") - 1);
			loginType[2] = ssoLoginSrc.substring(ssoLoginSrc.indexOf("service") + 15, ssoLoginSrc.indexOf("drs") - 1);
		}
		return loginType;
	}
	
	public boolean modifyLoginType(String loginInfo[]) {
		String basePath = System.getProperty("appWorkPath") + File.separator;
		boolean flag = true;//查看是否修改成功
		String operateCode = "1";
		String operateErrMsg = "";
		try {
			//将loginInfo[0]里值为drs时，更换common.jsp、header.jsp、web.xml;为sso时更换文件并设置对应的IP和端口
			if ("drs".equals(loginInfo[0])) {
				if (!modifyFileName(basePath + "common.jsp", basePath + "common_sso.jsp")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "common_drs.jsp", basePath + "common.jsp")) {
					// This step alone puts the moved file back so that common.jsp exists again;
					// the other failing steps leave earlier renames as they are.
					modifyFileName(basePath + "common_sso.jsp", basePath + "common.jsp");
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "header.jsp", basePath + "header_sso.jsp")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "header_drs.jsp", basePath + "header.jsp")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "WEB-INF" + File.separator + "web.xml", basePath + "WEB-INF" + File.separator + "web_sso.xml")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "WEB-INF" + File.separator + "web_drs.xml", basePath + "WEB-INF" + File.separator + "web.xml")) {
					throw new ServiceException("");
				}
			} else {
				if (!modifyFileName(basePath + "common.jsp", basePath + "common_drs.jsp")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "common_sso.jsp", basePath + "common.jsp")) {
					modifyFileName(basePath + "common_drs.jsp", basePath + "common.jsp");
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "header.jsp", basePath + "header_drs.jsp")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "header_sso.jsp", basePath + "header.jsp")) {
					throw new ServiceException("");
				}
				//将web_sso.xml文件覆盖到web.xml文件中
				if (!modifyFileName(basePath + "WEB-INF" + File.separator + "web.xml", basePath + "WEB-INF" + File.separator + "web_drs.xml")) {
					throw new ServiceException("");
				}
				if (!modifyFileName(basePath + "WEB-INF" + File.separator + "web_sso.xml", basePath + "WEB-INF" + File.separator + "web.xml")) {
					throw new ServiceException("");
				}
				//修改web.xml中CAS相关的服务地址
				if(!modifyWebXml(loginInfo[1], loginInfo[2])) {
					throw new ServiceException("");
				}
			}
		} catch (Exception e) {
			flag = false;
			operateCode = "0";
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.LOGIN_MANAGE,
				"修改登录方式", operateCode, operateErrMsg);
		return flag;
	}
	
	public ServerResponse changePass(String oldPass, String newPass) {
		ServerResponse result;
		try {
			//解密
			oldPass = AESUtil.AESDecrypt(oldPass);
			newPass = AESUtil.AESDecrypt(newPass);
			
			// The current user's id is taken from the DRS_USER_INFO request attribute.
			String userId = (String) RequestUtil.getRequest().getAttribute(
					"DRS_USER_INFO");
			//判断原密码输入是否正确，并改为新密码
			UserPowerDao upd = new UserPowerImpl();
			User user = upd.getByUserId(userId);
			//密码加密，先md5，再AES
			oldPass = DigestUtils.md5Hex(oldPass);
			// The stored password is AES of the md5 hex of the plaintext, so the old password is
			// encoded the same way and the two strings are compared.
			if(!AESUtil.AESEncryptPass(oldPass).equals(user.getPassWord())) {
				throw new ServiceException("原密码错误!");
			}
			//先md5加密，再AES加密
			newPass = DigestUtils.md5Hex(newPass);
			newPass = AESUtil.AESEncryptPass(newPass);
			// The new password is compared with both the current and the previous stored password,
			// all in the same encoded form.
			if (newPass.equals(user.getPassWord()) || newPass.equals(user.getOldPassword())) {
				throw new ServiceException("新密码不能与上次成功登录的密码相同!");
			}
			// The current password moves into oldPassword so the next change can reject it; only
			// one earlier password is kept.
			user.setOldPassword(user.getPassWord());
			user.setPassWord(newPass);
			// 更新最后一次密码修改时间
			user.setLastChangePwdTimestamp(System.currentTimeMillis());
			upd.updateUser(user);
			result = ServerResponse.success();
		} catch (Exception e) {
			// Any failure, including a wrong old password or a repeated password, becomes an error
			// response that carries the exception message.
			result = ServerResponse.error(e.getMessage());
		}
		// The log records the same status and message that the caller receives.
		sysLogService.createSysLog(LogType.MODIFY, LogModule.LOGIN_MANAGE,
				"修改本地密码", result.getStatus(), result.getMsg());
		return result;
	}
	
	/**
	 * 
	 * @Title:getWebXml()
	 * @Description:  读取web.xml文件，读取失败时返回null
	 * @return:Document
	 */
	private Document getWebXml() {
		String path = System.getProperty("appWorkPath");
		path = path + File.separator + "WEB-INF" + File.separator + "web.xml";
		Document doc = null;
		SAXReader saxr = new SAXReader();
		try {
			//禁止解析外部实体
			saxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = saxr.read(new File(path));
		} catch (Exception e) {
			// On a read failure the error is only logged, and the method returns a null document.
			log.error("读取web.xml文件错误" + e.getMessage());
		}
		return doc;
	}
	
	/**
	 * 
	 * @Title:modifyWebXml()
	 * @Description: 修改web.xml中CAS相关的地址并保存
	 * @param casServer
	 * @param drsServer
	 * @return:boolean
	 */
	private boolean modifyWebXml(String casServer, String drsServer) {
		Document doc = getWebXml();
		
		//创建命名空间
		HashMap<String, String> map = new HashMap<>();
		// web.xml elements are in the Java EE namespace, so the XPath must use a prefix bound to
		// it; an unprefixed //context-param would match nothing.
		map.put("ns", "http://java.sun.com/xml/ns/javaee");
		
		//修改context-param里的logOut值
		XPath contextX = doc.createXPath("//ns:context-param");
		contextX.setNamespaceURIs(map);
		List<Node> contextList = contextX.selectNodes(doc);
		for (Node contextNode : contextList) {
			Element element = (Element) contextNode;
			String name = element.elementTextTrim("param-name");
			// Only the logOut parameter is rewritten. Its value uses the same layout that
			// getLoginType later parses.
			if ("logOut".equals(name)) {
				element.element("param-value")
				.setText("http://" + casServer + "/cas/logout?service=http://" + drsServer + "/drs");
			}
		}
		//修改CAS过滤器的相应项
		XPath filterX = doc.createXPath("//ns:filter");
		filterX.setNamespaceURIs(map);
		List<Node> filterList = filterX.selectNodes(doc);
		for(Node filterNode : filterList) {
			Element filterEle = (Element) filterNode;
			String filterEleName = filterEle.elementTextTrim("filter-name");
			//CASFilter
			if("CASFilter".equals(filterEleName)) {
				// Each init-param of the filter is checked; parameters with other names are left
				// unchanged.
				List<Node> casEles = filterEle.elements("init-param");
				for(Node casNode : casEles) {
					Element casEle = (Element) casNode;
					String casParamName = casEle.elementTextTrim("param-name");
					if("casServerLoginUrl".equals(casParamName)) {
						casEle.element("param-value").setText("http://" + casServer + "/cas/login");
					}
					if("serverName".equals(casParamName)) {
						casEle.element("param-value").setText("http://" + drsServer);
					}
				}
			}
			//CAS Validation Filter
			if("CAS Validation Filter".equals(filterEleName)) {
				List<Node> casEles = filterEle.elements("init-param");
				for(Node casNode : casEles) {
					Element casEle = (Element) casNode;
					String casParamName = casEle.elementTextTrim("param-name");
					if("casServerUrlPrefix".equals(casParamName)) {
						casEle.element("param-value").setText("http://" + casServer + "/cas");
					}
					if("serverName".equals(casParamName)) {
						casEle.element("param-value").setText("http://" + drsServer);
					}
				}
			}
		}
		
		//保存更改后的xml文件
		String path = System.getProperty("appWorkPath");
		path = path + File.separator + "WEB-INF" + File.separator + "web.xml";
		// Writes back to the same web.xml path. A false result makes modifyLoginType fail after
		// all the renames have already been done.
		if (!XmlHelper.writerDoc(path, doc)) {
			log.error("更改web.xml后保存失败");
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param oldPathWithName  原名时一定要带上路径
	 * @param newPathWithName
	 * @return 重命名成功返回true
	 * @Title:modifyFileName()
	 * @Description:重命名文件
	 */
	private boolean modifyFileName(String oldPathWithName, String newPathWithName) {
		File file = new File(oldPathWithName);
		//文件不存在时返回false
		if (!file.exists()) {
			log.error("变更登录类型时，文件 ‘" + oldPathWithName + "’ 不存在");
			return false;
		}
		//目标文件已存在时返回false，避免覆盖
		if (new File(newPathWithName).exists()) {
			log.error("变更登录类型时，文件 ‘" + newPathWithName + "’ 已存在");
			return false;
		}
		//重命名时，返回true代表重命名成功，false表示重命名失败
		if (!file.renameTo(new File(newPathWithName))) {
			log.error("重命名文件 " + oldPathWithName + " 为 " + newPathWithName + "时错误");
			return false;
		}
		
		return true;
	}
	
	public String[] test(String cas, String drs) {
		// Holds "1" or "0" for each probe: index 0 is the CAS login page and index 1 is the DRS
		// root.
		String[] ret = new String[2];
		
		String casUrl = "http://" + cas + "/cas/login";
		String drsUrl = "http://" + drs + "/drs";
		
		ret[0] = ifConnection(casUrl);
		ret[1] = ifConnection(drsUrl);
		
		return ret;
	}
	
	/**
	 * Returns "1" only for an HTTP 200 response; any other code, a malformed URL, a refused
	 * connection or a timeout gives "0".
	 */
	private String ifConnection(String serUrl) {
		String retStr = "";
		URL url = null;
		HttpURLConnection con = null;
		Integer code = null;
		
		try {
			url = new URL(serUrl);
			con = (HttpURLConnection) url.openConnection();
			// The connect and read phases are each limited to 3000 ms, so a probe of an
			// unreachable host fails quickly.
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			con.connect();
			code = con.getResponseCode();
			if (code == 200) {
				retStr = "1";
			} else {
				retStr = "0";
			}
		} catch (Exception e) {
			retStr = "0";
		} finally {
			if (con != null) {
				// The connection is released in finally, so the response and the exception paths
				// both disconnect.
				con.disconnect();
			}
		}
		
		return retStr;
	}
}
