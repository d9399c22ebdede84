/*
 * Spring component that holds the injected Redis token operator and Redis session operator and
 * returns them through getters, so callers reach both from one bean.
 */
package com.ralvalor.drs.token;

import com.ralvalor.drs.token.operator.RedisSessionOperator;
import com.ralvalor.drs.token.operator.RedisTokenOperator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TokenFactory {

    @Autowired
    private RedisTokenOperator operator;

    @Autowired
    private RedisSessionOperator sessionManager;

    public RedisTokenOperator getOperator() {
        return operator;
    }

    public RedisSessionOperator getSessionManager() {
        return sessionManager;
    }
}
