/*
 * Fetches the object stored under the "SysInfo" attribute of the servlet context behind the
 * current Spring web application context.
 */
package com.ralvalor.drs.util;

import com.ralvalor.drs.init.SysInfo;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class SysInfoUtil {
	/**
	 * 获取系统信息
	 */
	public static SysInfo getSysInfo(){
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		SysInfo sysInfo = (SysInfo)wac.getServletContext().getAttribute("SysInfo");
		return sysInfo;
	}
}
