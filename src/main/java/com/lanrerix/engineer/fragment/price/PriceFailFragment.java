/*
 * Shows one tab of price-inquiry records in a pull-to-refresh XListView, fetched page by page from
 * the AskPriceList endpoint with IsOffer set to 2, with every row marked as failed. The first page
 * is not requested when the view is built; it waits for a sticky PriceEvent whose position equals
 * this tab's index of 1. Each request goes through loadJsonData, and MyRequestCallBack turns the
 * JSON List array into HomepagerListBean rows. The inherited loadType and pageindex decide whether
 * a response replaces or extends the rows, while onPause and onResume compare the local table's
 * row count to refresh collected flags.
 */
package com.lanrerix.engineer.fragment.price;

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
import com.lanrerix.engineer.adapter.baseadapter.price.PriceSubAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.PriceEvent;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

public class PriceFailFragment extends BaseFragment {
	protected View rootView;
	private XListView xlistView;
	/**
	 * Tab position of this list, fixed at 1 in onAttach; it is compared with the PriceEvent
	 * position and BaseEvent.indexPrice, passed to the adapter, and makes onSuccess mark rows as
	 * failed.
	 */
	private int index;
	private PriceSubAdapter adapter;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreateView runs, so initView hands 1 to the adapter.
		index = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept across view destruction, so the list, adapter and
		// loaded rows survive; onDestroyView detaches it from its old parent so it can be returned
		// here again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_price_sub, null);
			initView();
		}
		return rootView;
	}

	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new PriceSubAdapter(getActivity(), index);
		xlistView.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remembers how many rows the local HomepagerListBean table has when leaving, so onResume
		// can tell whether a favourite was added or removed meanwhile.
		tableCountOld = XUtil.count(dbUtils, HomepagerListBean.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (BaseEvent.indexPrice == index && BaseEvent.canRefreshPrice) { //如果在详情列表页，然后回来，才会执行，且只执行一次。
			// Cleared first so the refresh runs once; pageindex returns to 1 because a refresh
			// replaces the whole list.
			BaseEvent.canRefreshPrice = false;
			loadType = "XLoadDownRefresh";
			pageindex = 1;
			dialogLoading.show();
			loadJsonData();
		}else { //点击收藏和取消收藏之后，要更新列表
			// Only the fragment named in BaseEvent.moduleName recounts; for example 3 rows at
			// pause and 4 at resume means a favourite changed, so the new count is kept and the
			// flags are rebuilt.
			if (getClass().getSimpleName().equals(BaseEvent.moduleName)) {
				long count = XUtil.count(dbUtils, HomepagerListBean.class);
				if (tableCountOld != count) {
					tableCountOld = count;
					updateAdapter();
				}
			}
		}
	}

	/**
	 * Because registerSticky is called in onStart, a PriceEvent posted earlier still arrives;
	 * canLoading limits the first load to once, and removing the sticky event stops it being
	 * delivered again on the next onStart.
	 */
	public void onEvent(PriceEvent event) {
		if (event.position == index && canLoading) { //当滑到了这屏才开始加载
			BaseEvent.indexPrice = index; //表明当前是哪个Fragment滚到了
			loadJsonData();
			canLoading = false;
			EventBus.getDefault().removeStickyEvent(event);
		}

	}
	
	/**
	 * Rewrites isCollected on every adapter row by matching its AskPriceID, ignoring case, against
	 * all rows of the local table; a row with no match is set back to false.
	 */
	private void updateAdapter() {
		List<HomepagerListBean>listDB = XUtil.findAll(dbUtils, HomepagerListBean.class);
		List<HomepagerListBean>listAdapter = adapter.getList();
		for(int i=0; !ObjUtil.isListEmpty(listAdapter) && i < listAdapter.size(); i++){
			HomepagerListBean bean = listAdapter.get(i);
			String askPriceID = bean.AskPriceID;
			bean.isCollected = false;
			for(int j=0; !ObjUtil.isListEmpty(listDB) && j<listDB.size(); j++){
				if (askPriceID.equalsIgnoreCase(listDB.get(j).AskPriceID)) {
					bean.isCollected = true;
					break;
				}
			}
			listAdapter.set(i, bean);
		}
		adapter.updateItem(listAdapter);
	}

	/**
	 * Sends the engineer id, page size Url.rows and IsOffer 2; a pull-down refresh with rows
	 * already shown asks for page 1, any other load sends the current pageindex.
	 */
	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows+"");
		params.addBodyParameter("IsOffer", "2");
		List<HomepagerListBean> list = adapter.getList();
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
			if (list != null) {
				list.get(0);
			}
			params.addBodyParameter("pageindex", "1");
			LogUtils.e("AddDate = " + list.get(0).AddDate);
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer.example/api/AskPrice/AskPriceList", params, new MyRequestCallBack());
	}


	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	// 从父容器中移除缓存的视图，以便再次创建视图时复用
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);

	}

	protected final class MyIXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
			xlistView.setRefreshTime(label);
			loadType = "XLoadDownRefresh";
			pageindex = 1;
			loadJsonData();
		}

		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			pageindex++;
			loadJsonData();
		}
	}

	private final class MyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			if ("XLoadFirst".equals(loadType)) {
			}
			// The loading dialog is shown for each request, so every outcome below dismisses it.
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			xlistView.stopXListView();
			// A failed load-more undoes the increment from onLoadMore, for example 3 back to 2, so
			// the next pull asks for the same page again.
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				pageindex--;
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			JSONArray jsonArray = JsonUtil.getJsonArray(info.result, "List");
			List<HomepagerListBean> listHomapagerListBean = new ArrayList<HomepagerListBean>();
			// On an empty List the loop below is skipped, but the code still falls through to the
			// branch after it: a load-more appends nothing, and a pull-down refresh passes the
			// empty list to refreshItem.
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				if ("XLoadFirst".equalsIgnoreCase(loadType)) {
					adapter.clearItem();
				}
				ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
				dialogLoading.dismiss();
				xlistView.stopXListView();
			}
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
				HomepagerListBean bean = new HomepagerListBean();
				bean.moduleName = PriceFailFragment.class.getSimpleName(); //方便收藏和取消收藏之后更新列表
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				bean.AskPriceID = JsonUtil.getString(jsonObject, "AskPriceID");
				bean.id = bean.AskPriceID;
				
				// The local record found by AskPriceID only sets the collected flag; every other
				// field comes from the server response.
				HomepagerListBean beanFindById = XUtil.findById(dbUtils, HomepagerListBean.class, bean.AskPriceID);
				if (beanFindById != null && beanFindById.isCollected == true) {
					bean.isCollected = true;
				}
				
				bean.UserName = JsonUtil.getString(jsonObject, "UserName");
				bean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				bean.HopeStartDate = JsonUtil.getString(jsonObject, "HopeStartDate");
				bean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				bean.GoodsType = HomepagerListBean.hasFee(bean.GoodsID);
				bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				bean.ImplementCity = JsonUtil.getString(jsonObject, "ImplementCity");
				// TimeLimit is assigned only when the response holds a non-empty value, otherwise
				// the bean keeps its own default.
				if (!TextUtils.isEmpty(JsonUtil.getString(jsonObject, "TimeLimit"))) {
					bean.TimeLimit = JsonUtil.getString(jsonObject, "TimeLimit");
				}
				bean.offerPrice = JsonUtil.getString(jsonObject, "offerPrice");
				bean.LastPrice = JsonUtil.getString(jsonObject, "LastPrice");
				// index is always 1 here, so every row built by this fragment is marked failed.
				if (index == 1) {
					bean.isFailed = true;
				}
				listHomapagerListBean.add(bean);
			}
			// XLoadFirst and XLoadDownRefresh replace the rows; any other loadType, including
			// XLoadUpMore, appends them.
			if ("XLoadFirst".equals(loadType)) {
				adapter.refreshItem(listHomapagerListBean);
			} else if ("XLoadDownRefresh".equals(loadType)) {
				adapter.refreshItem(listHomapagerListBean);
				ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
			} else {
				adapter.addItem(listHomapagerListBean);
			}
			dialogLoading.dismiss();
			xlistView.stopXListView();
			hasLoaded = true;
		}
	}
}
