/*
 * Offers one check that throws SbmaException with msg when express is true, so callers pass the
 * failure condition.
 */
package com.ralvalor.drs.ppc.exception;

/**
 * @Description:断言校验
 * @Title: AssertUtil
 */
public class AssertUtil {

    public static void validate(boolean express, String msg) {
        if(express){
            throw new SbmaException(msg);
        }
    }

}
