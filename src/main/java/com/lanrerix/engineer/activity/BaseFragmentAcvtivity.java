/*
 * FragmentActivity counterpart of BaseAcvtivity: onCreate sets context to itself, creates the
 * HttpUtils and DbUtils and builds the loading dialog, which onDestroy dismisses; there is no
 * activity field or pageindex.
 */
package com.lanrerix.engineer.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lanrerix.common.listener.CommonOnKeyListener;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;

/**
 * 带Fragment的Activity的基类
 * Every field is set in onCreate, so a subclass can use them right after super.onCreate.
 * Subclasses call initView() themselves, after setContentView.
 */
public abstract class BaseFragmentAcvtivity extends FragmentActivity {
	protected Context		context;
	protected HttpUtils		httpUtils;
	protected DbUtils		dbUtils;
	protected Dialog		dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initHttputils();
		initDialogLoading();
	}

	public abstract void initView();

	private void initHttputils() {
		httpUtils = XUtil.getHttpUtilInstance();// 获取连接
		// Application context, so the database helper does not hold this activity.
		dbUtils = XUtil.getDbUtilsInstance(getApplicationContext());// 获取数据库连接
	}

	private void initDialogLoading() {
		dialogLoading = new Dialog(this, R.style.dialog_loading);
		dialogLoading.setContentView(R.layout.loading_circle_orange);
		dialogLoading.setCancelable(true);
		dialogLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogLoading.setCanceledOnTouchOutside(false);// 不能取消
		// Back then dismisses only the dialog through CommonOnKeyListener and does not leave the
		// page.
		dialogLoading.setOnKeyListener(new CommonOnKeyListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog still showing is not left on a destroyed window.
		dialogLoading.dismiss();
	}

}
