/*
 * An unchecked exception that carries only a message and is thrown by AssertUtil.validate.
 */
package com.ralvalor.drs.ppc.exception;

/**
 * @Title: SbmaException
 */
public class SbmaException extends RuntimeException {

    public SbmaException(String message){
        super(message);
    }

}
