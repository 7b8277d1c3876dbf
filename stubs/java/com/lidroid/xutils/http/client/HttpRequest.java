/*
 * Replacement of xUtils 2's HttpRequest: only its nested enum HttpMethod (GET, POST), which HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils 2 also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
