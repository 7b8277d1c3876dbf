/*
 * Shows the user's messages in a pull-to-refresh XListView, fetching pages from the news-center
 * endpoint by POST. Unlike the home list, it does not load on view creation: on attach it reads
 * its tab index from the arguments and registers a listener on IndexActivity, which triggers the
 * first load when that tab is selected. Pull-down and load-more set loadType and pageindex before
 * loadJsonData runs. setupAdapter parses the "List" array into MessageBean items, replacing them
 * on refresh and appending them otherwise.
 */
package com.lanrerix.engineer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.listener.OnFragmentSelectedListener;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.MessageAdapter;
import com.lanrerix.engineer.bean.MessageBean;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

@SuppressLint("InflateParams")
public class MessageFragment extends BaseFragment {
	private XListView		xlistView;
	private MessageAdapter	adapter;
	/**
	 * Tab position this fragment occupies, read from the "index" argument and compared with the
	 * selected tab.
	 */
	private int				index;
	/**
	 * Declared here, it hides the inherited hasLoaded; this copy is the one read by the selection
	 * listener, and it is set only after a successful response.
	 */
	private boolean			hasLoaded;
	protected View			rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments must hold an int under "index", and the activity is cast to IndexActivity
		// below, so attaching to any other activity throws ClassCastException.
		index = getArguments().getInt("index");
		hasLoaded = false;
		((IndexActivity) activity).setOnFragmentSelectedListener(new MyOnIndexSelectedListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; no request is sent here, because the first load
		// waits for tab selection.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message, null);
			initView();
		}
		// Detach from a previous parent, because a view may have only one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new MessageAdapter(getActivity());
		xlistView.setAdapter(adapter);
	}

	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("UserOrEngineerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows + "");

		List<MessageBean> list = adapter.getList();
		// A refresh with items present always asks for page 1; other cases send pageindex, which
		// load-more has already advanced.
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
			if(list != null && list.get(0) != null){
				LogUtils.e("lastDateTime = " + list.get(0).AddDate);
			}
			params.addBodyParameter("pageindex", "1");
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer.example/api/NewsCenter/Index", params,
				new MyRequestCallBack());
	}

	// Loads the messages lazily, the first time this tab gets selected
	private final class MyOnIndexSelectedListener implements OnFragmentSelectedListener {
		@Override
		public void onFragmentSelected(int indexSelected) {
			// Once a load has succeeded, later selections of this tab send nothing; a failed first
			// load leaves hasLoaded false, so selecting the tab again retries.
			if (indexSelected == index && !hasLoaded) {
				loadJsonData();
			}
		}
	}
	private final class MyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			xlistView.stopXListView();
			// Step back the page advanced by onLoadMore so that the next load-more retries it.
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				pageindex--;
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			setupAdapter(result);
			dialogLoading.dismiss();
			xlistView.stopXListView();
			// Set after setupAdapter, so only a successful response stops later tab selections
			// from reloading.
			hasLoaded = true;
		}
	}

	/**
	 * Parses the List array; on an empty array it notifies and stops the list but still falls
	 * through, passing an empty list to refreshItem or addItem. The dialog dismissal and
	 * stopXListView at the end repeat what onSuccess does after calling it.
	 */
	public void setupAdapter(String result) {
		JSONArray jsonArray = JsonUtil.getJsonArray(result, "List");
		if (JsonUtil.isArrayEmpty(jsonArray)) {
			ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
			dialogLoading.dismiss();
			xlistView.stopXListView();
		}

		List<MessageBean> listMessageListBean = new ArrayList<MessageBean>();
		for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
			MessageBean bean = new MessageBean();
			JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
			bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
			bean.ChooseType = JsonUtil.getString(jsonObject, "ChooseType");
			bean.Content = JsonUtil.getString(jsonObject, "Content");
			bean.IsRead = JsonUtil.getBoolean(jsonObject, "IsRead");
			bean.NewsID = JsonUtil.getString(jsonObject, "NewsID");
			bean.NewsType = JsonUtil.getString(jsonObject, "NewsType");
			bean.NewsTypeID = JsonUtil.getInt(jsonObject, "NewsTypeID");
			bean.ResourceID = JsonUtil.getString(jsonObject, "ResourceID");
			bean.UserOrEngineerID = JsonUtil.getString(jsonObject, "UserOrEngineerID");
			listMessageListBean.add(bean);
		}

		if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
			adapter.refreshItem(listMessageListBean);
			ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
		} else {
			adapter.addItem(listMessageListBean);
		}
		dialogLoading.dismiss();
		xlistView.stopXListView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	protected final class MyIXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			xlistView.setRefreshTime(label);

			loadType = "XLoadDownRefresh";
			pageindex = 1;// 刷新设为1
			loadJsonData();
		}

		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			pageindex++;

			loadJsonData();
		}
	}

}
