package com.ralvalor.drs.token.operator;

import org.springframework.stereotype.Component;

/**
 * 会话管理器，由 {@link com.ralvalor.drs.token.TokenFactory#getSessionManager()} 提供。
 * 会话数据目前由 {@link RedisTokenOperator} 保存(见 TokenFactory#getOperator())，本类暂无对外操作。
 */
@Component
public class RedisSessionOperator {
}
