/*
 * Declares one abstract step that turns a HandlerContext into a result.
 */
package com.ralvalor.drs.context;

public abstract class AbstractApiHandler {

    public abstract Object process(HandlerContext handlerContext);

}
