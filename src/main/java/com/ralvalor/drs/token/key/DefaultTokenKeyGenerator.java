/*
 * Makes each token key from UUIDUtils.getUUID().
 */
package com.ralvalor.drs.token.key;

import com.ralvalor.drs.util.UUIDUtils;

public class DefaultTokenKeyGenerator implements TokenKeyGenerator {

    @Override
    public String key() {
        return UUIDUtils.getUUID();
    }
}
