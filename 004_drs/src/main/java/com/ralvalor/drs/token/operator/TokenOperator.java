package com.ralvalor.drs.token.operator;

import java.util.List;

/**
 * TokenOperator
 */
public interface TokenOperator {

    /**
     * 添加token
     */
    String add(String prefix, String value);

    /**
     * 获取token
     * @param prefix token前缀
     * @param token token
     * @return value
     */
    Object get(String prefix, String token);

    /**
     * 批量获取token
     * @param prefix token前缀
     * @return values
     */
    List<Object> values(String prefix);

    /**
     * 延期token的过期时间
     * @param prefix token前缀
     * @param token token
     */
    boolean delay(String prefix, String token);

    /**
     * 使某个token失效
     * @param prefix token前缀
     * @param token token
     * @return 是否成功
     */
    boolean invalidate(String prefix, String token);
}
