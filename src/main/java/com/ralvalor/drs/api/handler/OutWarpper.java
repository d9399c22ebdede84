package com.ralvalor.drs.api.handler;

/**
 * json rpc 2.0规范的出错时各种错误码内容
 *
 */
public class OutWarpper {

	public static final OutWarpper OK = new OutWarpper(0, "ok", null);

	public static final OutWarpper PARSE_ERROR = new OutWarpper(-32700, "[40002]: 请求Body体参数为空或不正确", null);

	public static final OutWarpper INVALID_REQUEST = new OutWarpper(-32600, "[40010]: 请求Body中，method或jsonrpc节点参数为空", null);

	public static final OutWarpper METHOD_NOT_FOUND = new OutWarpper(-32601, "[40006]: 请求Body中,method节点参数为非法参数。method只能为 connect、query、operate三者之一。", null);

	public static final OutWarpper METHOD_PARAMS_INVALID = new OutWarpper(-32602, "[40007]: 请求Body中,params或data节点不能为空", null);

	public static final OutWarpper INTERNAL_ERROR = new OutWarpper(-32603, "[93005]: 系统错误，请联系管理员:[%s]", null);

	public static final OutWarpper PARAMETER_TOO_LARGE = new OutWarpper(-32604, "[40001]: 请求体大小超出限制", null);

	public static final int CUSTOM_SERVER_ERROR_UPPER = -32000;

	public static final int CUSTOM_SERVER_ERROR_LOWER = -32099;

	/**
	 * 定义详细的错误码
	 */
	private final int code;

	/**
	 * 定义简短消息，成串，简短，告诉开发者错误码的含义，看了之后，就可以知道要干啥
	 */
	private final String message;

	/**
	 * 定义一个扩展的字段，一般情况下，放置一些错误修正建议。（可以是一个Map，可以是blob）
	 */
	private final Object data;

	/**
	 * 构造
	 *
	 * @param code
	 *            错误码
	 * @param message
	 *            错误消息
	 * @param data
	 *            错误修正建议
	 */
	public OutWarpper(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	/**
	 * get the error code
	 *
	 * @return the error code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * get the error message
	 *
	 * @return the error message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * get the error data
	 *
	 * @return the error data
	 */
	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return "JsonError{" + "code=" + code + ", message='" + message + '\'' + ", data=" + data + '}';
	}

}
