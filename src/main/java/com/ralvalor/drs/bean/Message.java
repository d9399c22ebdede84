/*
 * A mutable holder for one message string, created empty or with the text passed to the
 * constructor.
 */
package com.ralvalor.drs.bean;

/**
 * 调用第三方接口过程中传递的提示/错误信息
 */
public class Message {

	private String message;

	public Message() {
	}

	public Message(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
