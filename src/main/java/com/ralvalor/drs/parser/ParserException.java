/*
 * Checked exception that carries an integer error code, chosen from the constants below, together
 * with a message. The message is kept in its own field and read through getMsg, not through
 * getMessage.
 */
package com.ralvalor.drs.parser;

public class ParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public final static int PARSER_ERROR = 1; // 解析错误通用错误码，只提供错误描述
    public final static int NOT_SUPPORT_TYPE = 2;
    public final static int NOT_SUPPORT_OPER = 3;
    public final static int NOT_SUPPERT_VALUE = 4;
    public final static int COLUMN_NOT_EXIST = 5;
    public final static int LEFT_NOT_COLUMN = 6;
    public final static int COLUMN_NOT_SUPPORT_OPER = 7;

    
    /**
     * This holds one of the constants above, as given by the caller.
     */
    private int errorCode;
    private String msg;

    public ParserException(int errorCode, String msg)
    {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMsg()
    {
        return msg;
    }

}
