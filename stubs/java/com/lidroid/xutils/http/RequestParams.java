/*
 * Replacement of xUtils 2's RequestParams: query-string and form-body parameters in the order added, with the
 * charset they are encoded in. HttpUtils reads them back through the three getters.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final String charset;
	private final List<String[]> queryStringParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	/**
	 * Only this constructor exists; xUtils 2 also has a no-argument one that uses UTF-8.
	 */
	public RequestParams(String charset) {
		this.charset = charset;
	}

	/** null 值按空串发送 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value == null ? "" : value });
	}

	public String getCharset() {
		return charset;
	}

	/** {name, value} pairs */
	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	/** {name, value} pairs */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
