package com.ralvalor.basecode.config;

/**
 * 配置更新监听:配置文件内容变化后,由持有配置的一方调用 {@link #requestUpdate()} 通知实现类重新载入。
 */
public interface IUpdateListener {

	/**
	 * 重新读取配置
	 */
	void requestUpdate();
}
