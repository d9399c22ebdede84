package com.ralvalor.drs.business.htjs;

import com.htjs.external.service.IGmjbxxCxService;
import com.htjs.external.service.IGmjbxxCxServicePortType;
import com.ralvalor.drs.util.ServiceException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 航天金穗人口信息查询接口
 * 
 * */

public class HtjsRkxx {
	private static final Logger log = LoggerFactory.getLogger(HtjsRkxx.class);
	private static final QName SERVICE_NAME = new QName("http://service.external.htjs.com", "IGmjbxxCxService");
	/**
	 * One port per instance, so each url keeps its own.
	 */
	private IGmjbxxCxServicePortType port = null;
	private static final Map<String, HtjsRkxx> instances = new HashMap<String, HtjsRkxx>();
	
	
	/**
	 * 构造函数
	 * @param url			wsdl文件的url
	 */
	private HtjsRkxx (String url) {
		try {
			IGmjbxxCxService ss = new IGmjbxxCxService(new URL(url), SERVICE_NAME);
			port = ss.getIGmjbxxCxServiceHttpPort();
		} catch (MalformedURLException e) {
			log.error(url+"格式不对", e);
			// A bad URL leaves port null. Calls then fail inside cxGmjbxx and surface as
			// ServiceException.
			port = null;
		}
	}
	
	/**
	 * 获取HtjsRkxx对象
	 * @param url		wsdl文件的url
	 */
	public static synchronized HtjsRkxx getInstance(String url) {
		// One instance is kept per url. An instance whose url was malformed is not kept, so a
		// later call can try again.
		HtjsRkxx inst = instances.get(url);
		if (inst == null) {
			inst = new HtjsRkxx(url);
			if (inst.port != null) {
				instances.put(url, inst);
			}
		}
		return inst;
	}
	
	/**
	 * 根据公民身份号码查询国民基本信息
	 * @param ssgajg		所属公安机关
	 * @param gmsfhm		公民身份号码
	 * @param userName		用户名
	 * @param pwd			密码
	 * @throws ServiceException 
	 */
	public String cxGmjbxx(String ssgajg, String gmsfhm, String userName, String pwd) throws ServiceException {
		try {
			return port.cxGmjbxx(ssgajg, gmsfhm, userName, pwd);
		} catch (Exception e) {
			// Only the message is carried over; the original exception and its stack trace are
			// dropped.
			throw new ServiceException("调用航天金穗接口失败："+e.getMessage());
		}
	}

}
