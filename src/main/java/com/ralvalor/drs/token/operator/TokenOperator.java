/*
 * Contract for token storage: adding tokens under generated or given keys, reading, extending and
 * invalidating them, listing stored values, and the same operations under a caller-chosen prefix.
 */
package com.ralvalor.drs.token.operator;

import java.util.List;
import java.util.Map;

public interface TokenOperator {

    String add(String value);

    String add(String key, String value);

    Object get(String token);

    List<Object> values();

    Map<String,Object> all ();

    boolean delay(String token);

    boolean invalidate( String token);

    List<Object> value(String value);

    void add(String key, long value);

    Object get(String prefix, String token);

    List<Object> values(String prefix);

    boolean delay(String prefix, String token);

    boolean invalidate(String prefix, String token);
}
