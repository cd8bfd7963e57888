/*
 * Public fields for a response's code, message and string data, plus an inner qrcode/status type.
 */
package com.zalderia.health.model;

/**
 * 网络请求返回的结果
 *
 */
public class NetResult {

	public int code;
	public String message;
	public String data;
	public class Data {
		public String qrcode;
		public int status;
	}
}
