/*
 * Replacement of xUtils 2's HttpException: the failure HttpUtils hands to RequestCallBack.onFailure.
 * The code is the HTTP status of a reply that is not 2xx, or 0 for an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
