/*
 * Replacement of xUtils 2's HttpUtils: real HTTP with java.net.HttpURLConnection, asynchronous.
 * onStart runs on the caller's thread, the request on a background thread, onSuccess/onFailure are posted to
 * the main looper. A reply that is not 2xx is an HttpException with the status as code; an I/O error one
 * with code 0. Query parameters go in the URL; a POST sends the body parameters as an
 * application/x-www-form-urlencoded body in the params' charset. The reply body is read as UTF-8 text.
 * System property "api.host" ("host:port"): when set, every request goes to http://<api.host> with the URL's
 * path and query unchanged.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static final int TIMEOUT = 15000;

	/** 后台线程（BitmapUtils 也用） */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xutils-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	public HttpUtils() {
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, while xUtils 2's send returns an HttpHandler through which the caller can
	 * cancel the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				ResponseInfo<String> info = null;
				HttpException error = null;
				try {
					// Makes one attempt and keeps no reply cache, unlike xUtils 2, which retries a
					// failed request and by default caches GET replies for a short time.
					info = request(method, url, params);
				} catch (HttpException e) {
					error = e;
				}
				final ResponseInfo<String> reply = info;
				final HttpException failure = error;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							// T 在本项目中总是 String
							callBack.onSuccess((ResponseInfo<T>) (ResponseInfo<?>) reply);
						}
					}
				});
			}
		});
	}

	private static ResponseInfo<String> request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			String charset = params == null ? "UTF-8" : params.getCharset();
			List<String[]> query = new ArrayList<String[]>();
			String body = null;
			if (params != null) {
				query.addAll(params.getQueryStringParams());
				body = encode(params.getBodyParams(), charset);
			}
			String fullUrl = url;
			String queryString = encode(query, charset);
			if (queryString.length() > 0) {
				fullUrl += (url.indexOf('?') < 0 ? "?" : "&") + queryString;
			}

			conn = (HttpURLConnection) new URL(redirect(fullUrl)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] bytes = (body == null ? "" : body).getBytes(charset);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String message = conn.getResponseMessage();
				throw new HttpException(code, message == null ? "HTTP " + code : message);
			}
			ResponseInfo<String> info = new ResponseInfo<String>();
			info.statusCode = code;
			info.result = readText(conn.getInputStream());
			return info;
		} catch (IOException e) {
			throw new HttpException(0, String.valueOf(e));
		} catch (RuntimeException e) {
			// 例如 url 为 null
			throw new HttpException(0, String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** api.host 设定时改发到 http://<api.host>，路径和查询串不变 */
	static String redirect(String url) throws MalformedURLException {
		String host = System.getProperty("api.host");
		if (host == null || host.length() == 0) {
			return url;
		}
		String file = new URL(url).getFile();
		return "http://" + host + (file.length() == 0 ? "/" : file);
	}

	private static String encode(List<String[]> pairs, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], charset)).append('=').append(URLEncoder.encode(pair[1], charset));
		}
		return sb.toString();
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
