package com.ralvalor.drs.service;

/**
 * Checks whether an appKey holds any query table power.
 */
public interface CheckThirdPartyAppInfoService {

	/**
	 * 检查第三方应用是否存在查询表与此表权限
	 * @param appKey
	 * @return true-表示存在，false表示不存在
	 */
	public boolean checkHavePowerInvoke(String appKey);
}
