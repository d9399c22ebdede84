/*
 * Supplies token keys by delegating to RandomUtil.getUUID for every call.
 */
package com.ralvalor.drs.token.key;

import com.ralvalor.drs.util.RandomUtil;

public class DefaultTokenKeyGenerator implements TokenKeyGenerator {

    @Override
    public String key() {
        return RandomUtil.getUUID();
    }
}
