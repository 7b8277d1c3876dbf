/*
 * Lists the current engineer's orders with state 18 page by page in an XListView backed by
 * OrderGotoAdapter. It also removes the row at a position left in BaseEvent.position. A sticky
 * EventBus String naming this tab's index starts the first request while the inherited canLoading
 * flag is true. Pull gestures then set the inherited loadType and pageindex, loadJsonData turns
 * them into POST parameters, and MyRequestCallBack parses the reply and replaces or appends rows.
 * BaseEvent's static fields carry the tab and row position, and onResume consumes them.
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
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.TimeUtils;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.order.OrderGotoAdapter;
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
 * Awaiting-departure (待出发) orders tab. The view and adapter are built once per instance and reused when the view is
 * re-created, so loaded rows survive tab switches.
 */
@SuppressLint("InflateParams")
public class OrderGotoFragment extends BaseFragment {
	private OrderGotoAdapter adapter;
	private XListView xlistView;
	protected View rootView;// 缓存Fragment view
	/**
	 * The tab position from OrderFragment; it is compared with event payloads and
	 * BaseEvent.indexOrder, and passed to the adapter.
	 */
	protected int index;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreateView passes it to OrderGotoAdapter and before onStart registers for
		// events.
		index = OrderFragment.indexOrderGotoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_sub, null);
			initView();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This applies when the home activity's order page equals BaseEvent.index, this tab is the
		// one recorded in BaseEvent.indexOrder, and a position is pending. For example, position 2
		// removes the third row, and the reset to -1 stops a later resume from removing another
		// row.
		if (IndexActivity.indexOrder == BaseEvent.index && index == BaseEvent.indexOrder
				&& BaseEvent.position >= 0) {
			adapter.removeItem(BaseEvent.position);
			BaseEvent.position = -1;
		}
	}

	/**
	 * The payload must parse as an integer, or parseInt throws NumberFormatException. Only a value
	 * equal to index loads data.
	 */
	public void onEvent(String indexStr) {
		if (Integer.parseInt(indexStr) == index) {
			if (canLoading) {
				// Recording this tab lets onResume match it later.
				BaseEvent.indexOrder = index;// 注册后需赋值，初始化引用
				loadJsonData();
				// Cleared after sending, so repeated matching events do not trigger another first
				// load.
				canLoading = false;
			}
		}
		// Removed even when it did not match, so the next registerSticky does not redeliver it.
		EventBus.getDefault().removeStickyEvent(indexStr);
	}

	@Override
	public void onStart() {
		super.onStart();
		// registerSticky hands over the latest sticky String immediately, so a selection posted
		// earlier still reaches onEvent.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with onStart, so events are handled only while the fragment is started.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		xlistView = (XListView) rootView.findViewById(R.id.xlv);
		// Turns on the pull-up gesture that calls onLoadMore.
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new OrderGotoAdapter(getActivity(), index);
		xlistView.setAdapter(adapter);
	}

	/**
	 * load data
	 */
	private void loadJsonData() {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
		params.addBodyParameter("rows", Url.rows + "");
		// Unless this tab's index equals the all-orders index, only state 18 is requested.
		if (index != OrderFragment.indexOrderAllFragment)
			params.addBodyParameter("OrderStateID", "18");
		List<HomepagerListBean> list = adapter.getList();
		// A refresh with rows present asks for page 1 and logs the first row's AddDate. Other
		// cases send pageindex; for example, after one load-more from page 1 it sends "2".
		if ("XLoadDownRefresh".equalsIgnoreCase(loadType)
				&& !ObjUtil.isListEmpty(list)) {
			if (list != null && list.get(0) != null) {
				LogUtils.e("AddDate = " + list.get(0).AddDate);
			}
			params.addBodyParameter("pageindex", "1");
		} else {
			params.addBodyParameter("pageindex", pageindex + "");
		}
		/*** send http request ***/
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/api/Order/OrderList", params,
				new MyRequestCallBack());
	}

	/**
	 * 下拉刷新 / 上拉加载更多
	 */
	protected final class MyIXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			xlistView.setRefreshTime(label);
			// Resetting to 1 makes the next load-more ask for page 2.
			pageindex = 1;
			loadType = "XLoadDownRefresh";
			loadJsonData();
		}

		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			// Incremented before sending. onFailure decrements it, so a failed page keeps the
			// counter where it was and the next pull requests that page again.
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
			// Shown for every request; every onFailure and onSuccess path dismisses it.
			dialogLoading.show();// 显示loading框
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// 请求失败，提示错误信息
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			// Stops the pull indicator so the user can retry.
			xlistView.stopXListView();
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				pageindex--;
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			/*** analisis json ***/
			JSONArray jsonArray = JsonUtil.getJsonArray(responseInfo.result,
					"List");
			// 当服务器没有数据时
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
				dialogLoading.dismiss();
				xlistView.stopXListView();
			}
			List<HomepagerListBean> listHomapagerListBean = new ArrayList<HomepagerListBean>();
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray)
					&& i < jsonArray.length(); i++) {
				HomepagerListBean bean = new HomepagerListBean();
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				// The 5 ms sleep after each stamp keeps successive rows at distinct clock times. A
				// page of 20 rows costs about 100 ms in this callback.
				bean.timeMillis = TimeUtils.getCurrentTimeMillisInString();
				SystemClock.sleep(5);
				bean.OrderID = JsonUtil.getString(jsonObject, "OrderID");
				bean.OrderNo = JsonUtil.getString(jsonObject, "OrderNo");
				bean.UserName = JsonUtil.getString(jsonObject, "UserName");
				bean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				bean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				bean.Servicesname = JsonUtil.getString(jsonObject,
						"Servicesname");
				// Computed from the GoodsID read just above, so that read must come first.
				bean.GoodsType = HomepagerListBean.hasFee(bean.GoodsID);
				bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				bean.money = JsonUtil.getString(jsonObject, "money");
				// ImplementCity and City both come from the "City" key.
				bean.ImplementCity = JsonUtil.getString(jsonObject, "City");
				bean.OrderState = JsonUtil.getString(jsonObject, "OrderState");
				bean.OrderStateID = JsonUtil
						.getInt(jsonObject, "OrderStateID");
				bean.City = JsonUtil.getString(jsonObject, "City");
				bean.Province = JsonUtil.getString(jsonObject, "Province");
				bean.IsLeave = JsonUtil.getBoolean(jsonObject, "IsLeave");
				bean.IsAgreeRefund = JsonUtil.getBoolean(jsonObject, "IsAgreeRefund");
				
				listHomapagerListBean.add(bean);
			}
			// A refresh replaces all rows; the first load and load-more append to them.
			if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
				adapter.refreshItem(listHomapagerListBean);
				ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
			} else {
				adapter.addItem(listHomapagerListBean);
			}
			dialogLoading.dismiss();
			xlistView.stopXListView();
			// Set only after a successful parse.
			hasLoaded = true;

		}
	}
	
	@Override
	public void onDestroyView() {
		// After this, the root is removed from its parent so the cached view can be attached
		// again. Adding a view that still has a parent throws IllegalStateException.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
