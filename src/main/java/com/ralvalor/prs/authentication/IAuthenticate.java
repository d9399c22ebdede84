package com.ralvalor.prs.authentication;

/**
 * 
 * Description: 第三方调用鉴权接口. Decides whether a caller may use the given local tables.
 */
public interface IAuthenticate {

	/**
	 * @param principal
	 *            identity of the caller when the channel has one; the DRS web services pass
	 *            null and rely on the address
	 * @param remoteIp
	 *            caller IP address
	 * @param remotePort
	 *            caller port
	 * @param resources
	 *            names of the local tables the call reads or writes
	 * @return true when the caller may access every one of the resources
	 */
	boolean authenticate(Object principal, String remoteIp, int remotePort, Object[] resources);
}
