/*
 * Replacement of xUtils 2's RequestCallBack: onStart runs on the caller's thread when the request is sent,
 * onSuccess/onFailure on the main looper when the reply is in.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks xUtils 2's onLoading and onCancelled hooks.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
