/*
 * Integer return codes for the JSON-RPC interface. They are the standard JSON-RPC error codes
 * -32700 to -32603, a server-defined block from -32000 to -32009, and 1 for success.
 */
package com.ralvalor.drs.common;

public class RetCode {
    // Parse error
    public static final int ERR_32700 = -32700;
    // 无效请求
    public static final int ERR_32600 = -32600;
    // 方法未找到
    public static final int ERR_32601 = -32601;
    // Invalid params
    public static final int ERR_32602 = -32602;
    // Internal error
    public static final int ERR_32603 = -32603;
    /**
     * These fall in JSON-RPC's implementation-defined server-error range. Their text can be looked
     * up through InterfaceErrDesc.getDesc.
     */
    public static final int ERR_32000 = -32000;
    public static final int ERR_32001 = -32001;
    public static final int ERR_32002 = -32002;
    public static final int ERR_32003 = -32003;
    public static final int ERR_32004 = -32004;
    public static final int ERR_32005 = -32005;
    public static final int ERR_32006 = -32006;
    public static final int ERR_32007 = -32007;
    public static final int ERR_32008 = -32008;
    public static final int ERR_32009 = -32009;
    // 成功
    public static final int SUCC_1 = 1;
}
