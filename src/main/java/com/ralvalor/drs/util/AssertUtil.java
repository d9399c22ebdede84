/*
 * Throws when the condition is true, not false: sysValidate raises ServiceException and
 * apiValidate raises ThirdApiException, each with the given message.
 */
package com.ralvalor.drs.util;

import com.ralvalor.drs.exception.ServiceException;
import com.ralvalor.drs.exception.ThirdApiException;

public class AssertUtil {

    public static void sysValidate(boolean express, String msg){
        if(express){
            throw new ServiceException(msg);
        }
    }

    public static void apiValidate(boolean express, String msg){
        if(express){
            throw new ThirdApiException(msg);
        }
    }
}
