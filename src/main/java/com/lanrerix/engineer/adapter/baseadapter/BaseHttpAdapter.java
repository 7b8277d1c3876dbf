/*
 * Base for adapters that go online: subclasses get HttpUtils, DbUtils and a loading dialog built
 * as in the base activities, but only once their constructor has called the two init methods.
 */
package com.lanrerix.engineer.adapter.baseadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.BaseAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lanrerix.common.listener.CommonOnKeyListener;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;

/**
 * 需要联网的适配器的基类
 * A subclass constructor sets context first, then calls initHttputils() and initDialogLoading().
 */
public abstract class BaseHttpAdapter extends BaseAdapter {
	protected Context		context;
	protected HttpUtils		httpUtils;
	protected DbUtils		dbUtils;
	protected Dialog		dialogLoading;
	protected boolean		mustHasMoney;

	protected void initHttputils() {
		httpUtils = XUtil.getHttpUtilInstance();// 获取连接
		// context must already be set, or this line throws a NullPointerException.
		dbUtils = XUtil.getDbUtilsInstance(context.getApplicationContext());// 获取数据库连接
	}

	/**
	 * context must be an Activity (every caller passes one): the dialog needs its window.
	 */
	protected void initDialogLoading() {
		dialogLoading = new Dialog(context, R.style.dialog_loading);
		dialogLoading.setContentView(R.layout.loading_circle_orange);
		dialogLoading.setCancelable(true);
		dialogLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogLoading.setCanceledOnTouchOutside(false);// 不能取消
		// The cast throws ClassCastException if context is not an Activity.
		dialogLoading.setOnKeyListener(new CommonOnKeyListener((Activity) context));
	}

}
