/*
 * Shows the engineer's price-request list in a pull-to-refresh XListView, fetching pages by POST
 * and marking each item as collected when a HomepagerListBean row with the same AskPriceID is
 * stored locally. Pull-down and load-more set loadType and pageindex, then loadJsonData sends the
 * request. MyRequestCallBack parses the "List" array and either replaces or appends adapter items
 * depending on loadType. The root view is inflated once and reused, so the first load happens only
 * on first view creation. onPause and onResume share tableCountOld and static BaseEvent fields to
 * remove an item acted on elsewhere and to re-sync collected flags when the table's row count has
 * changed.
 */
package com.lanrerix.engineer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.HomepagerAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

public class HomepagerFragment extends BaseFragment {
	private XListView			xlistView;
	private HomepagerAdapter	adapter;
	protected View				rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// -1 means no item position is pending removal; onResume only removes an item when
		// position is 0 or more.
		BaseEvent.position = -1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and load only once; later calls return the cached view, so the list and its
		// contents survive view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_homepager, null);
			initView();
			loadJsonData();
		}
		// A view can have only one parent, so the cached view is detached from any earlier
		// container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Snapshot the row count on leaving so that onResume can tell whether the collected table
		// changed in the meantime.
		tableCountOld = XUtil.count(dbUtils, HomepagerListBean.class);
		BaseEvent.hasChange = false;
	}
	
	 @Override
	 public void onResume() {
		 super.onResume();
		 // Drop the item at the position recorded in BaseEvent, then reset it to -1 so it is
		 // removed only once.
		 if(BaseEvent.index == IndexActivity.indexHomapage && BaseEvent.position >= 0){
			 adapter.removeItem(BaseEvent.position);
			 BaseEvent.position = -1;
		 }
		 if(BaseEvent.canRefreshHomePager && BaseEvent.position >= 0){
			 adapter.removeItem(BaseEvent.position);
			 BaseEvent.position = -1;
			 BaseEvent.canRefreshHomePager = false;
		 }
		 
		 // Only re-sync when BaseEvent.moduleName matches this class's simple name, the same value
		 // stamped on beans in onSuccess; a changed count, e.g. 5 before pause and 6 now, triggers
		 // updateAdapter.
		 if(getClass().getSimpleName().equals(BaseEvent.moduleName)){
			 long count = XUtil.count(dbUtils, HomepagerListBean.class);
			 if(tableCountOld != count){
				 tableCountOld = count;
				 updateAdapter();
			 }
		 }
	 }

	/**
	 * Recomputes isCollected for every adapter item: true when any stored row has an AskPriceID
	 * equal ignoring case, otherwise false; each item scans the whole stored list, so the cost is
	 * items times rows.
	 */
	private void updateAdapter() {
		List<HomepagerListBean> listDB = XUtil.findAll(dbUtils, HomepagerListBean.class);
		List<HomepagerListBean> listAdapter = adapter.getList();
		for(int i = 0; !ObjUtil.isListEmpty(listAdapter) && i < listAdapter.size(); i++){
			HomepagerListBean bean = listAdapter.get(i);
			String askPriceID = bean.AskPriceID;
			bean.isCollected = false;
			for(int j = 0; !ObjUtil.isListEmpty(listDB) && j < listDB.size(); j++){
				if(askPriceID.equalsIgnoreCase(listDB.get(j).AskPriceID)){
					bean.isCollected = true;
					break;
				}
			}
			listAdapter.set(i, bean);
		}
		adapter.updateItem(listAdapter);
	}

	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new HomepagerAdapter(getActivity());
		xlistView.setAdapter(adapter);
	}

	/**
	 * On a pull-down refresh with items already shown, the page is forced to 1; otherwise the
	 * current pageindex is sent, e.g. 3 after two load-more calls.
	 */
	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows + "");
		params.addBodyParameter("IsOffer", "0");

		List<HomepagerListBean> list = adapter.getList();
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
			if(list != null && list.get(0) != null){
				LogUtils.e("lastDateTime = " + list.get(0).AddDate);
			}
			params.addBodyParameter("pageindex", "1");
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer.example/api/AskPrice/AskPriceList", params,
				new MyRequestCallBack());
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

			// Refresh resets paging so that a later load-more continues from page 2.
			loadType = "XLoadDownRefresh";
			pageindex = 1;// 刷新设为1
			loadJsonData();
		}

		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			// The page is advanced before the request; onFailure steps it back.
			pageindex++;

			loadJsonData();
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
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			xlistView.stopLoadMore();
			xlistView.stopRefresh();
			// Undo the increment from onLoadMore so the next attempt asks for the same page, e.g.
			// 4 goes back to 3.
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				pageindex--;
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			LogUtils.e("result = " + result);
			xlistView.setVisibility(View.VISIBLE);
			JSONArray jsonArray = JsonUtil.getJsonArray(result, "List");
			// Execution continues after this branch, so an empty result still reaches refreshItem
			// or addItem below with an empty list.
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				if ("XLoadFirst".equalsIgnoreCase(loadType)) {
					adapter.clearItem();
				}
				ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
				xlistView.stopXListView();
				dialogLoading.dismiss();
			}

			List<HomepagerListBean> listHomapagerListBean = new ArrayList<HomepagerListBean>();
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
				HomepagerListBean bean = new HomepagerListBean();
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				bean.AskPriceID = JsonUtil.getString(jsonObject, "AskPriceID");
				bean.id = bean.AskPriceID;
				bean.moduleName = HomepagerFragment.class.getSimpleName();

				// Collected state comes from the local database by id, so a stored row with
				// isCollected true keeps the mark across reloads.
				HomepagerListBean beanFindById = XUtil.findById(dbUtils, HomepagerListBean.class, bean.AskPriceID);
				if(beanFindById != null && beanFindById.isCollected){
					bean.isCollected = true;
				}else{
					bean.isCollected = false;
				}
				bean.UserName = JsonUtil.getString(jsonObject, "UserName");
				bean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				bean.HopeStartDate = JsonUtil.getString(jsonObject, "HopeStartDate");
				bean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				bean.GoodsType = HomepagerListBean.hasFee(bean.GoodsID);
				bean.ImplementCity = JsonUtil.getString(jsonObject, "ImplementCity");
				// An int concatenated with an empty string is never empty, so TimeLimit is always
				// assigned from getInt.
				if (!TextUtils.isEmpty(JsonUtil.getInt(jsonObject, "TimeLimit") + "")) {
					bean.TimeLimit = JsonUtil.getInt(jsonObject, "TimeLimit") + "";
				}
				// offerPrice is kept only when present and not the literal text null; otherwise
				// the bean keeps its default.
				if (!TextUtils.isEmpty(JsonUtil.getString(jsonObject, "offerPrice"))
						&& !"null".equalsIgnoreCase(JsonUtil.getString(jsonObject, "offerPrice"))) {
					bean.offerPrice = JsonUtil.getString(jsonObject, "offerPrice");
				}
				bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				listHomapagerListBean.add(bean);
			}

			// Refresh replaces the adapter contents; first load and load-more append.
			if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
				adapter.refreshItem(listHomapagerListBean);
				ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
			} else {
				adapter.addItem(listHomapagerListBean);
			}
			dialogLoading.dismiss();
			xlistView.stopXListView();
		}
	}

}
