/*
 * Lists all of the engineer's orders, fetched page by page with a POST to the order list endpoint
 * and shown through OrderAllAdapter in an XListView. The first page is requested when the view is
 * first created. Pull-down refresh reloads page 1, and pull-up load-more asks for the next page;
 * both go through loadJsonData and MyRequestCallBack, which share the inherited loadType and
 * pageindex. Static BaseEvent fields tie this tab to other screens: on resume it drops the row at
 * BaseEvent.position when those fields point here, and page-selection events update
 * BaseEvent.indexOrder.
 */
package com.lanrerix.engineer.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.lanrerix.common.utils.TimeUtils;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.order.OrderAllAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.BaseFragment;
import com.lanrerix.engineer.fragment.OrderFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

/**
 * "全部"的订单
 * 
 */
public class OrderAllFragment extends BaseFragment {
	protected boolean canLoading;
	/**
	 * Always 0 here; it is passed to the adapter and compared with BaseEvent.indexOrder and with
	 * posted page numbers.
	 */
	protected int index;
	private OrderAllAdapter adapter;
	
	protected View rootView;
	
	private XListView xlistView;
	
	private String orderStateID;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		index = OrderFragment.indexOrderAllFragment;
		BaseEvent.indexOrder = index;
		// Needs the arguments bundle set by the parent pager; for this tab it holds an empty
		// string.
		orderStateID = getArguments().getString("orderStateID");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_sub, null);
			initView();
			// Runs only with the first inflation, so returning to the kept view does not fetch
			// again.
			loadJsonData();
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("BaseEvent.index = " + BaseEvent.index + "  BaseEvent.indexOrder = " + BaseEvent.indexOrder + "  BaseEvent.position = " + BaseEvent.position);
		// A row is removed only when IndexActivity.indexOrder equals BaseEvent.index, this tab is
		// BaseEvent.indexOrder, and a position is recorded. For example, position 2 removes the
		// third row, then the position resets to -1 so the next resume removes nothing.
		if (IndexActivity.indexOrder == BaseEvent.index) {
			if ((index == BaseEvent.indexOrder) && (BaseEvent.position >= 0)) {
				adapter.removeItem(BaseEvent.position);
				BaseEvent.position = -1;
			}
		}
	}
	
	/**
	 * Receives every String event posted while registered, including the parent's page number; the
	 * string must parse as an int or parseInt throws.
	 */
	public void onEvent(String indexStr) {
		if (Integer.parseInt(indexStr) == index) {
			BaseEvent.indexOrder = index;
		}
		// Clears the stored sticky copy whether or not it matched, so a fragment that registers
		// afterwards does not replay it.
		EventBus.getDefault().removeStickyEvent(indexStr);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// registerSticky also delivers the latest sticky String at once; unregistering in onStop
		// stops events reaching a stopped fragment.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		// Enables the pull-up gesture that calls onLoadMore.
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new OrderAllAdapter(getActivity(), index);
		xlistView.setAdapter(adapter);
	}
	
	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
	    params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows + "");
		// index is 0 here, so no OrderStateID is sent and the list is not filtered by state.
		if (index != OrderFragment.indexOrderAllFragment) {
			params.addBodyParameter("OrderStateID", orderStateID);
		}
		List<HomepagerListBean> list = adapter.getList();
		// A refresh with items on screen always asks for page 1. Otherwise pageindex is sent; e.g.
		// after two successful load-mores from page 1 it sends 3.
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
			HomepagerListBean homepagerListBean = list.get(0);
			params.addBodyParameter("pageindex", 1 + "");
			
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}
		System.out.println("=====================================");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://orders.example/api/Order/OrderList", params, new MyRequestCallBack());
	}
	
	/**
	 * Every outcome dismisses the loading dialog and stops the list's refresh and load-more
	 * indicators.
	 */
	private final class MyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			if ("XLoadFirst".equals(loadType)) {
			
			}
			dialogLoading.show();
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			xlistView.stopXListView();
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				// Undoes the increment from onLoadMore so the same page is requested again; e.g. a
				// failed request for page 3 leaves pageindex at 2.
				pageindex--;
			}
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONArray jsonArray = JsonUtil.getJsonArray(responseInfo.result, "List");
			// An empty or missing "List" still falls through: the loop adds nothing, and the empty
			// list goes on to refreshItem or addItem.
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
				dialogLoading.dismiss();
				xlistView.stopXListView();
			}
			
			List<HomepagerListBean> listHomapagerListBean = new ArrayList<>();
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
				HomepagerListBean homepagerListBean = new HomepagerListBean();
				
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				// Each item is stamped with the current time, and the 5 ms sleep keeps
				// neighbouring items' stamps apart; a page of 20 rows waits at least 100 ms.
				homepagerListBean.timeMillis = TimeUtils.getCurrentTimeMillisInString();
				SystemClock.sleep(5);
				homepagerListBean.OrderID = JsonUtil.getString(jsonObject, "OrderID");
				homepagerListBean.OrderNo = JsonUtil.getString(jsonObject, "OrderNo");
				homepagerListBean.UserName = JsonUtil.getString(jsonObject, "UserName");
				homepagerListBean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				homepagerListBean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				homepagerListBean.Servicesname = JsonUtil.getString(jsonObject, "Servicesname");
				
				// GoodsType is derived from GoodsID rather than read from the response.
				homepagerListBean.GoodsType = HomepagerListBean.hasFee(homepagerListBean.GoodsID);
				
				homepagerListBean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				homepagerListBean.money = JsonUtil.getString(jsonObject, "money");
				homepagerListBean.ImplementCity = JsonUtil.getString(jsonObject, "City");
				homepagerListBean.OrderState = JsonUtil.getString(jsonObject, "OrderState");
				homepagerListBean.OrderStateID = JsonUtil.getInt(jsonObject, "OrderStateID");
				homepagerListBean.City = JsonUtil.getString(jsonObject, "City");
				homepagerListBean.Province = JsonUtil.getString(jsonObject, "Province");
				
				homepagerListBean.IsLeave = JsonUtil.getBoolean(jsonObject, "IsLeave");
				homepagerListBean.IsAgreeRefund = JsonUtil.getBoolean(jsonObject, "IsAgreeRefund");
				
				listHomapagerListBean.add(homepagerListBean);
			}
			
			// A refresh replaces the adapter's rows; a first load or a load-more appends them.
			if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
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
	
	@Override
	public void onDestroyView() {
		// Detaches the kept view so onCreateView can return it again.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	protected final class MyIXListViewListener implements XListView.IXListViewListener {
		
		@Override
		public void onRefresh() {
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			xlistView.setRefreshTime(label);
			loadType = "XLoadDownRefresh";
			// Restarts paging at 1, so a later load-more asks for page 2.
			pageindex = 1;
			loadJsonData();
		}
		
		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			// Incremented before the request; onFailure rolls it back.
			pageindex++;
			loadJsonData();
		}
		
	}
	
}
