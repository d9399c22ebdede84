/*
 * Declares a single no-argument method that returns a generated key string.
 */
package com.ralvalor.drs.token.key;

public interface TokenKeyGenerator {
    /**
     * 生成key
     */
    String key();
}
