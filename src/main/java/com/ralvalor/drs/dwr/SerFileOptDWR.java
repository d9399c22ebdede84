/*
 * Exposes server log-file listing and log-level settings to DWR callers by passing each call
 * unchanged to the SerFileOptDao bean, which is resolved once at class load.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.SerFileOptDao;
import com.ralvalor.drs.util.BeanUtils;

/**
* @Title: SerFileOptDWR.java
* @Package:com.ralvalor.drs.dwr
* @Description: 服务器文件操作DWR
**/
public class SerFileOptDWR implements SerFileOptDao{
	private static final SerFileOptDao sfo = BeanUtils.getBean(SerFileOptDao.class);

	@Override
	public String[][] getFiles(String date) {
		return sfo.getFiles(date);
	}

	@Override
	public String[][] getFiles() {
		return sfo.getFiles();
	}

	@Override
	public String[] getLogLev() {
		return sfo.getLogLev();
	}

	@Override
	public boolean saveLogLev(String cosLog, String fileLog) {
		// The console and file levels are passed through as given, and the caller receives the
		// DAO's boolean result with no logging here.
		return sfo.saveLogLev(cosLog, fileLog);
	}

	@Override
	public String[][] getFilesByLevel(String level) {
		return sfo.getFilesByLevel(level);
	}

}
