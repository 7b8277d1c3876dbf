/*
 * Replacement of xUtils 2's ResponseInfo: the reply HttpUtils hands to RequestCallBack.onSuccess
 * (body text in result, HTTP status in statusCode).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
	public int statusCode;
}
