/*
 * Base for token stores that keeps the shared TokenConfig for subclasses.
 */
package com.ralvalor.drs.token.operator;

import com.ralvalor.drs.token.config.TokenConfig;

/**
 * TokenOperator
 */
public abstract class AbstractTokenOperator implements TokenOperator {
    /**
     * 配置类
     */
    protected TokenConfig config;

    public AbstractTokenOperator(TokenConfig config) {
        this.config = config;
    }

}
