/*
 * Wraps one server reply as a status code, a message and an untyped payload. HttpUtil.request and
 * the failure(...) fallback both produce it, and services hand it to a Handler inside a Bundle,
 * which needs it to be Serializable.
 */
package com.mirafen.dto;

import java.io.Serializable;

/**
 * 服务端返回的消息对象：code 为 1 表示成功，0 表示失败；msg 为提示信息；data 为返回的数据。
 * 各个 Service 把它放在 Handler 消息的 "MSG_KEY" 下。
 * 
 */
public class MsgDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = 2174306514827713462L;

	/**
	 * 状态码：1 成功，0 失败
	 */
	private int code;

	/**
	 * 提示信息
	 */
	private String msg;

	/**
	 * 返回的数据，由 Jackson 解析为 Map、List、String 或数字
	 */
	private Object data;

	/**
	 * Jackson needs this no-arg constructor; a reply without a code property keeps code 0 and so
	 * reads as failure.
	 */
	public MsgDTO() {
	}

	private MsgDTO(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * 成功的消息（code 为 1），不带数据
	 */
	public static MsgDTO success(String msg) {
		// data stays null, so receivers must check it before casting.
		return new MsgDTO(1, msg);
	}

	/**
	 * 失败的消息（code 为 0），不带数据
	 */
	public static MsgDTO failure(String msg) {
		return new MsgDTO(0, msg);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
