/*
 * Shared base for the paged list fragments: on attach it fetches the HTTP and database helpers,
 * builds a loading dialog, records the HomepagerListBean row count and resets paging to page 1
 * with loadType "XLoadFirst". Subclasses read and update pageindex and loadType when building
 * requests, and show or dismiss dialogLoading around them. onDestroy dismisses the dialog.
 */
package com.lanrerix.engineer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lanrerix.common.listener.CommonOnKeyListener;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.bean.HomepagerListBean;

public class BaseFragment extends Fragment{
	protected int					pageindex = 1;
	protected String				loadType;
	protected boolean				hasLoaded;
	protected boolean				canLoading;
	protected Dialog				dialogLoading;
	protected HttpUtils				httpUtils;
	protected DbUtils				dbUtils = null;
	/**
	 * Row count captured at attach; subclasses compare it with a later count to detect changes to
	 * the table.
	 */
	protected long					tableCountOld = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Must run before the count below, which reads dbUtils.
		initHttputils();
		initDialogLoading();
		tableCountOld = XUtil.count(dbUtils, HomepagerListBean.class);
		pageindex = 1;
		hasLoaded = false;
		canLoading = true;
		loadType = "XLoadFirst";
	}
	
	private void initDialogLoading() {
		dialogLoading = new Dialog(getActivity(), R.style.dialog_loading);
		dialogLoading.setContentView(R.layout.loading_circle_orange);
		dialogLoading.setCancelable(true);
		dialogLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogLoading.setCanceledOnTouchOutside(false);// 不能取消
		dialogLoading.setOnKeyListener(new CommonOnKeyListener(getActivity()));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dialogLoading.dismiss();
	}
	
	private void initHttputils() {
		httpUtils = XUtil.getHttpUtilInstance();// 获取连接
		dbUtils = XUtil.getDbUtilsInstance(getActivity().getApplicationContext());// 获取数据库连接
	}

}
