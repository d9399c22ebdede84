/*
 * Holds what every JSON-RPC reply carries besides its result: the echoed request id and, on
 * failure, a nested ErrorBean with a code, a message and optional data.
 */
package com.ralvalor.drs.bean.res;

import java.io.Serializable;

/**
 * JSON-RPC 2.0 响应包的公共部分：id 与 error。
 * 各方法的响应包（ConnectResBean、QueryResBean、OperateResBean、QueryAppIdResBean、QueryAppPowerResBean）
 * 继承本类并各自加上 result；调用成功时 result 有值，失败时 error 有值。
 */
public class ResErrBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 与请求的 id 对应
	 */
	private String id;

	/**
	 * 错误对象，成功时为空
	 */
	private ErrorBean error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ErrorBean getError() {
		return error;
	}

	public void setError(ErrorBean error) {
		this.error = error;
	}

	/**
	 * JSON-RPC 2.0 的 error 对象：{code, message, data}
	 */
	public static class ErrorBean implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 错误码，如 -32600
		 */
		private int code;

		/**
		 * 错误信息
		 */
		private String message;

		/**
		 * 附加信息，可为空
		 */
		private Object data;

		/**
		 * A primitive int, so a missing code reads as 0. JSON-RPC 2.0 reserves -32768 to -32000
		 * for protocol errors; for example, -32600 means invalid request.
		 */
		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * An untyped Object that may be null; its shape depends on whoever set it.
		 */
		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}
	}

}
