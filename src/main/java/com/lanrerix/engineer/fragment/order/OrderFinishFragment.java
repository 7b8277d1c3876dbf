/*
 * Lists the orders in the 待完工 tab with the same paged POST, refresh and load-more flow as
 * OrderAllFragment, always filtered by OrderStateID "20" and shown through OrderFinishAdapter.
 * Nothing is fetched when the view is created. The first fetch happens when the parent's sticky
 * page-selection event names this tab while the inherited canLoading flag is true. On resume it
 * removes the row at BaseEvent.position when the shared BaseEvent fields point at this tab.
 */
package com.lanrerix.engineer.fragment.order;

import android.annotation.SuppressLint;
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
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.TimeUtils;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.order.OrderFinishAdapter;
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
 * "待完工"的订单
 * 
 */
@SuppressLint("InflateParams")
public class OrderFinishFragment extends BaseFragment {
	/**
	 * Set to indexOrderFinishFragment (3) in onAttach; the parent's "index" argument is not read.
	 */
	protected int index;
	private OrderFinishAdapter adapter;
	
	protected View rootView;
	
	private XListView xlistView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		index = OrderFragment.indexOrderFinishFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the list only on the first call and sends no request; loading starts from
		// onEvent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_sub, null);
			initView();
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For example, with BaseEvent.indexOrder 3, a matching IndexActivity.indexOrder and
		// position 0, the first row is removed and position is reset to -1 so it happens once.
		if (IndexActivity.indexOrder == BaseEvent.index && ((index == BaseEvent.indexOrder) && (BaseEvent.position >= 0))) {
			adapter.removeItem(BaseEvent.position);
			BaseEvent.position = -1;
		}
	}
	
	public void onEvent(String indexStr) {
		// Selecting this tab posts "3": this sets BaseEvent.indexOrder, fetches with the current
		// loadType and pageindex, and clears canLoading so later selections do not fetch again.
		// Any other number only drops the sticky event, and a non-numeric String makes parseInt
		// throw.
		if (Integer.parseInt(indexStr) == index && canLoading) {
			BaseEvent.indexOrder = this.index;
			loadJsonData();
			canLoading = false;
		}
		// Removes the stored sticky copy even when it did not match.
		EventBus.getDefault().removeStickyEvent(indexStr);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// registerSticky replays the latest stored page number at once, so a selection made while
		// this fragment was stopped is handled on start.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new OrderFinishAdapter(getActivity(), index);
		xlistView.setAdapter(adapter);
	}
	
	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
	    params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows + "");
		if (index != OrderFragment.indexOrderAllFragment) {
			// index is always 3 here, so this filter is always sent; "20" equals the entry the
			// parent stores at position 3 of its state ID array.
			params.addBodyParameter("OrderStateID", "20");
		}
		List<HomepagerListBean> list = adapter.getList();
		// A refresh with rows on screen asks for page 1; otherwise the current pageindex is sent,
		// e.g. 2 after one load-more.
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
			HomepagerListBean homepagerListBean = list.get(0);
			params.addBodyParameter("pageindex", 1 + "");
			
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://orders.example/api/Order/OrderList", params, new MyRequestCallBack());
	}
	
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
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			xlistView.stopXListView();
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				// Restores pageindex after a failed load-more so the next attempt repeats the same
				// page, e.g. 3 back to 2.
				pageindex--;
			}
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONArray jsonArray = JsonUtil.getJsonArray(responseInfo.result, "List");
			// An empty result still continues, handing an empty list to refreshItem or addItem.
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
				dialogLoading.dismiss();
				xlistView.stopXListView();
			}
			
			List<HomepagerListBean> listHomapagerListBean = new ArrayList<>();
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
				HomepagerListBean homepagerListBean = new HomepagerListBean();
				
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				// The 5 ms sleep gives neighbouring items distinct time stamps.
				homepagerListBean.timeMillis = TimeUtils.getCurrentTimeMillisInString();
				SystemClock.sleep(5);
				homepagerListBean.OrderID = JsonUtil.getString(jsonObject, "OrderID");
				homepagerListBean.OrderNo = JsonUtil.getString(jsonObject, "OrderNo");
				homepagerListBean.UserName = JsonUtil.getString(jsonObject, "UserName");
				homepagerListBean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				homepagerListBean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				homepagerListBean.Servicesname = JsonUtil.getString(jsonObject, "Servicesname");
				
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
			
			// A refresh replaces the rows; a first load or load-more appends them.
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
			// Restarts paging at 1 for the refresh.
			pageindex = 1;
			loadJsonData();
		}
		
		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			// Incremented before the request and rolled back in onFailure.
			pageindex++;
			loadJsonData();
		}
		
	}
	
}
