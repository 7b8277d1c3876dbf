/*
 * Shows a list of orders on the engineer's order tabs. Each HomepagerListBean is bound to a
 * recycled row whose action buttons depend on the order's state ID and on the tab index the
 * adapter serves. A click on a row stores that row in the shared position field and its state in
 * currOrderStateID, then opens one of three dialogs built once in the constructor, or the detail
 * screen. The dialog buttons read that shared position to build POST requests through the
 * inherited httpUtils, or to start the location screen. Each request callback copies position when
 * it is created, and on a reply whose code is 1 it removes that row.
 */
package com.lanrerix.engineer.adapter.baseadapter.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.LocationActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.adapter.baseadapter.BaseHttpAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.ClickType;
import com.lanrerix.engineer.config.OrderStateID;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: OrderImplementAdapter
 * @Description: 我的接单中的 待抢单，待服务，服务中的适配器
 */
@SuppressLint("InflateParams")
public class OrderImplementAdapter extends BaseHttpAdapter {
	/**
	 * Never reassigned, so the null checks below always see a list. getList hands out this same
	 * object, so a caller's changes reach the adapter.
	 */
	protected List<HomepagerListBean> list = new ArrayList<HomepagerListBean>();
	/**
	 * The tab this adapter serves. getView compares it with
	 * OrderFragment.indexOrderFinishedFragment, and it is passed on as indexOrder to every screen
	 * this adapter starts.
	 */
	protected int index;

	// dialog
	private TextView tvDialogTitle;

	// position of item
	private int position;
	// 当前订单的状态位置
	private int currOrderStateID;

	/**
	 * context is stored first because initDialogs inflates its layouts with it. position starts at
	 * -1, which matches no row index, so no row is drawn as selected until a row is clicked.
	 */
	public OrderImplementAdapter(Context context, int index) {
		this.context = context;
		this.index = index;
		this.position = -1;

		initHttputils();
		initDialogLoading();
		// The three dialogs are built once here and reused for every row. The row they act on is
		// decided by the position field at click time, not by the dialog itself.
		initDialogs();
	}

	/**
	 * @Method addItem
	 * @Description 添加一条订单
	 * @param bean
	 *            订单
	 */
	public void addItem(HomepagerListBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * @Method addItem
	 * @Description 添加指定集合的订单
	 * @param list
	 *            订单集合
	 */
	public void addItem(List<HomepagerListBean> list) {
		// Appends after the existing rows. ArrayList.addAll copies the elements, so later changes
		// to the argument list do not show up here.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * @Method addItem
	 * @Description 添加指定集合的订单到指定位置
	 * @param list
	 *            订单集合
	 * @param position
	 *            添加指定位置
	 */
	public void addItem(List<HomepagerListBean> list, int position) {
		// ArrayList.addAll throws IndexOutOfBoundsException when position is negative or above the
		// current size. A position equal to the size appends, e.g. with 5 rows, position 5 adds at
		// the end.
		this.list.addAll(position, list);
		notifyDataSetChanged();
	}

	/**
	 * @Method refreshItem
	 * @Description 用新的订单集合替换列表中的全部订单
	 * @param list
	 *            要刷新的订单集合
	 */
	public void refreshItem(List<HomepagerListBean> list) {
		// Clearing before adding makes the shown rows exactly the new collection, e.g. 10 rows
		// refreshed with a list of 3 leave 3 rows.
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * @Method removeItem
	 * @Description 删除列表中的一个订单
	 * @param position
	 *            要删除的订单位置
	 */
	public void removeItem(int position) {
		// Positions outside 0..size-1 are ignored instead of thrown on, e.g. with 3 rows, position
		// 3 does nothing. This keeps a request callback whose stored position is now past the end
		// from throwing.
		if (list != null && list.size() > 0 && (position < list.size())
				&& position >= 0) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * @Method getList
	 * @Description 获取适配器的集合
	 */
	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// list.get throws for an index out of range; the null branch cannot be taken because list
		// is always set.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the index itself, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (list != null && list.size() > 0) {
			ViewHolder viewHolder = null;
			// Holder pattern: a new row inflates its layout and looks up its child views once,
			// then caches them in its tag. A recycled row fetches that cache instead of searching
			// again.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_fragment_order_sub, null);
				viewHolder = new ViewHolder();
				viewHolder.rlRoot = (RelativeLayout) view
						.findViewById(R.id.rl_root);
				viewHolder.tvServiceCity = (TextView) view
						.findViewById(R.id.tv_service_city);
				viewHolder.tvServiceHasFee = (TextView) view
						.findViewById(R.id.tv_service_has_fee);
				viewHolder.tvServiceGoodsName = (TextView) view
						.findViewById(R.id.tv_service_goods_name);
				viewHolder.tvServiceUserNameLable = (TextView) view
						.findViewById(R.id.tv_service_username_lable);
				viewHolder.tvServiceUserName = (TextView) view
						.findViewById(R.id.tv_service_username);
				viewHolder.tvServiceTime = (TextView) view
						.findViewById(R.id.tv_service_time);
				viewHolder.tvServiceMoneyFinish = (TextView) view
						.findViewById(R.id.tv_service_price_finish);
				viewHolder.llRespOther = (LinearLayout) view
						.findViewById(R.id.ll_service_other);
				viewHolder.btRespCancle = (Button) view
						.findViewById(R.id.bt_service_cancle);
				viewHolder.btRespApply = (Button) view
						.findViewById(R.id.bt_service_apply);
				viewHolder.btRespCommon = (Button) view
						.findViewById(R.id.bt_service_common);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// essential params
			ViewUtil.setText2TextView(viewHolder.tvServiceUserName,
					list.get(position).UserName);
			ViewUtil.setText2TextView(viewHolder.tvServiceUserNameLable,
					list.get(position).OrderState);
			ViewUtil.setText2TextView(viewHolder.tvServiceGoodsName,
					list.get(position).Goodsname);
			ViewUtil.setText2TextView(viewHolder.tvServiceHasFee,
					list.get(position).GoodsType);
			ViewUtil.setText2TextView(viewHolder.tvServiceCity,
					list.get(position).ImplementCity);

			// money is turned into display text by HomepagerListBean.getMoneyLable. AddDate is
			// shortened by StringUtil.subStringEnd with 4 before it is shown.
			ViewUtil.setText2TextView(viewHolder.tvServiceMoneyFinish,
					HomepagerListBean.getMoneyLable(list.get(position).money));
			ViewUtil.setText2TextView(viewHolder.tvServiceTime,
					StringUtil.subStringEnd(list.get(position).AddDate, 4));
			// 界面状态
			viewHolder.llRespOther.setVisibility(View.VISIBLE);
			viewHolder.btRespCommon.setVisibility(View.VISIBLE);
			// 唯一标识符
			viewHolder.btRespCancle.setTag(list.get(position).timeMillis);
			String tagTimeMillis = (String) viewHolder.btRespCancle.getTag();
			if (tagTimeMillis
					.equalsIgnoreCase(list.get(position).timeMillis)) {
				// For state 22 (in service), the apply/cancel pair shows only when IsLeave is true
				// and IsAgreeRefund is false, with labels taken from string resources. In every
				// other case the row shows no buttons.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 服务中
					// 根据订单状态决定样式
					if (list.get(position).IsLeave
							&& !list.get(position).IsAgreeRefund) {
						// 待处理
						viewHolder.llRespOther.setVisibility(View.VISIBLE);
						viewHolder.btRespCommon.setVisibility(View.GONE);
						viewHolder.btRespApply.setText(context.getResources()
								.getString(R.string.service_engineer_resp_apply_space));
						viewHolder.btRespCancle
								.setText(context
										.getResources()
										.getString(
												R.string.service_engineer_resp_cancle_space));
					} else {
						// 状态中，不可操作
						viewHolder.btRespCommon.setVisibility(View.GONE);
						viewHolder.llRespOther.setVisibility(View.GONE);
					}
				} else if ("21".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 待服务
					viewHolder.llRespOther.setVisibility(View.GONE);
					viewHolder.btRespCommon.setVisibility(View.GONE);
				} else if ("20".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 待完工
					viewHolder.btRespCommon.setText("完    工");
					viewHolder.llRespOther.setVisibility(View.GONE);
					viewHolder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("19".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 待实施
					viewHolder.btRespCommon.setText("实    施");
					viewHolder.llRespOther.setVisibility(View.GONE);
					viewHolder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("18".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 待出发
					viewHolder.btRespCommon.setText("出    发");
					viewHolder.llRespOther.setVisibility(View.GONE);
					viewHolder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("17".equalsIgnoreCase(list.get(position).OrderStateID + "")) { // 待报价
					viewHolder.btRespCommon.setText("报    价");
					viewHolder.llRespOther.setVisibility(View.GONE);
					viewHolder.btRespCommon.setVisibility(View.GONE);
				}
			}
			// index为4的页卡不显示操作按钮
			if (index == OrderFragment.indexOrderFinishedFragment) {
				viewHolder.llRespOther.setVisibility(View.GONE);
				viewHolder.btRespCommon.setVisibility(View.GONE);
			}
			// 选中状态
			viewHolder.rlRoot.setTag(this.position);
			int positionTag = (Integer) viewHolder.rlRoot.getTag();
			if (positionTag == position) {
				viewHolder.rlRoot
						.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_selected);
			} else {
				viewHolder.rlRoot
						.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_normal);
			}
			// 事件响应
			viewHolder.rlRoot.setOnClickListener(new MyOnClickListener(
					ClickType.root, position));
			viewHolder.btRespCommon.setOnClickListener(new MyOnClickListener(
					ClickType.common, position));
			viewHolder.btRespCancle.setOnClickListener(new MyOnClickListener(
					ClickType.otherCancle, position));
			viewHolder.btRespApply.setOnClickListener(new MyOnClickListener(
					ClickType.otherApply, position));
		}
		return view;
	}

	/**
	 * @Method initDialogs
	 * @Description 初始化dialog
	 */
	private void initDialogs() {
		// 通用dialog
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		// Both buttons share one listener class that branches on the view ID. The CheckImageView
		// is handed this dialog with CheckClickType.dismiss.
		View viewCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
				new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
				new CommonDialogClickListener());
		((CheckImageView) viewCommon.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogCommon,
						CheckImageView.CheckClickType.dismiss);
		// The tip view is kept so that click handlers can retitle this one shared dialog for each
		// order state.
		tvDialogTitle = (TextView) viewCommon.findViewById(R.id.tv_resp_tip);
		dialogCommon.setContentView(viewCommon);

		// 申请赔偿
		dialogApply = new Dialog(context, R.style.dialog_engineer_response);
		View viewApply = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_left_apply, null);
		viewApply.findViewById(R.id.bt_resp_left).setOnClickListener(
				new ApplyDialogClickListener());
		viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(
				new ApplyDialogClickListener());
		// The inputs are kept in fields because the apply listener reads them on submit and
		// MyOnClickListener clears them before each dialog opens.
		etApplyMoney = (EditText) viewApply.findViewById(R.id.et_resp_money);
		etApplyReason = (EditText) viewApply.findViewById(R.id.et_resp_reason);
		((CheckImageView) viewApply.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogApply,
						CheckImageView.CheckClickType.dismiss);
		dialogApply.setContentView(viewApply);

		// 报价
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(
				new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(
				new PriceDialogClickListener());
		((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogPrice, CheckImageView.CheckClickType.dismiss);
		dialogPrice.setContentView(viewPrice);
	}

	/**
	 * Changing the tab affects only later binds and the extras of later clicks. Rows already on
	 * screen keep their buttons until notifyDataSetChanged redraws them.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	// ******************************************************** Inner Class

	/**
	 * @ClassName: CommonDialogClickListener
	 * @Description: 通用dialog的点击确定监听器 根据订单的状态完成相应操作
	 */
	private final class CommonDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Left is the confirm button; right only closes the dialog.
			if (R.id.bt_resp_left == v.getId()) {
				// Reads the shared position set by the last MyOnClickListener click, so the dialog
				// acts on the row that opened it. For state 22, confirming posts the
				// cancel-service request with the engineer ID and the order ID.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					// 同意退单操作
					LogUtils.e("position = " + position + " orderID = "
							+ list.get(position).OrderID);
					RequestParams requestParams = new RequestParams(
							XUtil.charset);
					requestParams.addBodyParameter("enginnerID",
							User.getUserId(context));
					requestParams.addBodyParameter("orderID",
							list.get(position).OrderID);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"https://service-host.example/api/Order/CancelService",
							requestParams, new ApplyCallBack());
				} else {
					// 其他的操作就是跳转到不同的地址选择界面
					Intent intent = new Intent(context, LocationActivity.class);
					// For every other state, the row index, tab, state ID (as a string) and order
					// ID are handed to LocationActivity instead of posting a request here.
					intent.putExtra("position", position);
					intent.putExtra("indexOrder", index);
					intent.putExtra("orderStateID", currOrderStateID + "");
					intent.putExtra("orderID", list.get(position).OrderID);
					context.startActivity(intent);
				}
				// Dismissed in both branches, right after the request is queued or the screen is
				// started.
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogCommon.dismiss();
			}
		}
	}

	/**
	 * @ClassName: ApplyDialogClickListener
	 * @Description: 申请赔偿的提交按钮
	 */
	private final class ApplyDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				// 退单操作
				String refundPrice = etApplyMoney.getText().toString();
				String reason = etApplyReason.getText().toString();
				// An empty amount only shows a toast and leaves the dialog open with its inputs.
				// The reason may be empty and is sent as it is.
				if (TextUtils.isEmpty(refundPrice)) {
					ToastUtil.shortAtCenter(context, "请输入金额");
				} else {
					RequestParams requestParams = new RequestParams(XUtil.charset);
					requestParams.addBodyParameter("enginnerID",
							User.getUserId(context));
					LogUtils.e("position = " + position + " orderID = "
							+ list.get(position).OrderID);
					requestParams.addBodyParameter("orderID",
							list.get(position).OrderID);
					requestParams.addBodyParameter("refundPrice", refundPrice);
					requestParams.addBodyParameter("reason", reason);
					// Posts to the same cancel-service endpoint as the common dialog, adding
					// refundPrice and reason. The new ApplyCallBack copies position at this
					// moment, so later clicks do not change which row it removes.
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"https://service-host.example/api/Order/CancelService",
							requestParams, new ApplyCallBack());
					// Closed only after a request was sent, so a rejected empty amount keeps the
					// user in the dialog.
					dialogApply.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogApply.dismiss();
			}
		}
	}

	/**
	 * @ClassName: PriceDialogClickListener
	 * @Description: 报价提交按钮
	 */
	private final class PriceDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The price is read before the button check, so it is read for both buttons alike.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				// 报价
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context,
							context.getText(R.string.please_input_price));
				} else {
					// The quote is keyed by the row's AskPriceID rather than its order ID. On
					// success, PriceCallBack removes the row at the position it copied.
					RequestParams requestParams = new RequestParams(XUtil.charset);
					requestParams.addBodyParameter("askpriceID",
							list.get(position).AskPriceID);
					requestParams.addBodyParameter("enginnerID",
							User.getUserId(context));
					requestParams.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"https://service-host.example/api/AskPrice/EngineerPrice",
							requestParams, new PriceCallBack());
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				LogUtils.e("index = " + index);
				dialogPrice.dismiss();
			}
		}
	}

	/**
	 * @ClassName: PriceCallBack
	 * @Description: 报价请求的回调
	 */
	protected final class PriceCallBack extends RequestCallBack<String> {
		// 发请求时的条目：回复到来之前用户可能已点了别的条目
		private final int position = OrderImplementAdapter.this.position;

		/**
		 * The loading dialog shows when the request starts and is dismissed on both outcomes
		 * below.
		 */
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failure leaves the list untouched. The text from XUtil.getErrorInfo is both logged
			// and shown in a toast.
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The reply is JSON read through JsonUtil. Code 1 removes the row, and tip is shown
			// for any code, e.g. code 0 keeps the row and only shows tip.
			String result = responseInfo.result;
			LogUtils.e("result = " + result);
			int code = JsonUtil.getInt(result, "code");
			if (code == 1) {
				// 报价成功,移除该条目
				removeItem(position);
			}
			dialogLoading.dismiss();
			ToastUtil.shortAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
		}
	}

	/**
	 * @ClassName: ApplyCallBack
	 * @Description: 申请赔偿的数据回调
	 */
	protected final class ApplyCallBack extends RequestCallBack<String> {
		// 发请求时的条目：回复到来之前用户可能已点了别的条目
		private final int position = OrderImplementAdapter.this.position;
		/**
		 * Works like PriceCallBack: a loading dialog around the request, and removal of the copied
		 * row only on code 1.
		 */
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Unlike PriceCallBack, a failure is shown to the user but not logged.
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			// tip is read before the row is removed, and its toast appears for every reply,
			// whether the code is 1 or not.
			String tip = JsonUtil.getString(result, "tip");
			int code = JsonUtil.getInt(result, "code");
			if (code == 1) {
				// 申请成功的话移除该条目
				removeItem(position);
			}
			dialogLoading.dismiss();
			ToastUtil.shortAtCenterInThread(context, tip);
		}
	}

	/**
	 * @ClassName: ViewHolder
	 * @Description: 订单列表项的视图缓存
	 */
	protected final class ViewHolder {
		/**
		 * Carries the selected or normal background and the click for the whole row; its tag holds
		 * the adapter's selected index during binding.
		 */
		public RelativeLayout rlRoot;

		public TextView tvServiceCity;
		public TextView tvServiceHasFee;
		public TextView tvServiceGoodsName;
		public TextView tvServiceUserNameLable;
		public TextView tvServiceUserName;
		public TextView tvServiceMoneyFinish;
		public TextView tvServiceTime;

		/**
		 * btRespCommon is the single action button for each state, while llRespOther wraps the
		 * cancel/apply pair used only for state 22.
		 */
		public Button btRespCommon;
		public LinearLayout llRespOther;
		public Button btRespCancle;
		public Button btRespApply;
	}

	/**
	 * @ClassName: MyOnClickListener
	 * @Description: 点击事件的监听响应器
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		/**
		 * Each instance is bound at bind time to one row and one kind of button.
		 */
		private ClickType clickType;
		private int position;

		public MyOnClickListener(ClickType clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// These two writes must come before any dialog opens. The dialog listeners and the
			// callbacks they create read position, and the location branch of the common dialog
			// reads currOrderStateID.
			OrderImplementAdapter.this.position = position;
			currOrderStateID = list.get(position).OrderStateID;
			// 清除dialog中的数据
			etPrice.setText("");
			etApplyMoney.setText("");
			etApplyReason.setText("");

			if (ClickType.common == clickType) { // 通用dialog
				// State 17 opens the quote dialog. Every other state retitles the shared common
				// dialog with OrderStateID.id2Tip and opens it.
				if ("17".equalsIgnoreCase(currOrderStateID + "")) {
					// 待报价
					dialogPrice.show();
				} else {
					tvDialogTitle.setText(OrderStateID.id2Tip(list.get(position).OrderStateID));
					dialogCommon.show();
				}
			} else if (ClickType.otherApply == clickType) {
				// 申请赔偿
				dialogApply.show();
			} else if (ClickType.otherCancle == clickType) {
				// The cancel button of the state 22 pair reuses the common dialog. Its confirm
				// branch for state 22 posts the cancel-service request.
				tvDialogTitle.setText(OrderStateID.id2Tip(list.get(position).OrderStateID));
				dialogCommon.show();
			} else if (ClickType.root == clickType) { // 根布局

				OrderImplementAdapter.this.position = position;
				// Redraws the list so getView moves the selected background to this row as the
				// detail screen opens.
				notifyDataSetChanged();
				Intent intent = new Intent(context,
						HomepagerDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "订单");
				intent.putExtra("indexOrder", index);
				intent.putExtra("orderID", list.get(position).OrderID);
				intent.putExtra("orderNO", list.get(position).OrderNo);
				intent.putExtra("orderStateID", list.get(position).OrderStateID);
				// actionType names the next step for states 18, 19 and 20. For state 22 it is set
				// only when IsLeave is false; any other state sends no actionType.
				if ("18".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					intent.putExtra("actionType", "出  发");
				} else if ("19".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					intent.putExtra("actionType", "实  施");
				} else if ("20".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					intent.putExtra("actionType", "完  工");
				} else if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					// 服务中
					if (list.get(position).IsLeave) {
						// 已申请退单的订单不再提供申请补偿
					} else {
						intent.putExtra("actionType", "申请补偿");
					}
				}
				context.startActivity(intent);
			}
		}
	}

	// ******************************************************** Variable
	// dialog
	protected Dialog dialogCommon;
	/**
	 * All three dialogs are built once in initDialogs and reused for every row.
	 */
	protected Dialog dialogApply;
	protected Dialog dialogPrice;

	/**
	 * Dialog inputs, cleared by MyOnClickListener before each dialog opens and read by the apply
	 * and price listeners on submit.
	 */
	private EditText etApplyMoney;
	private EditText etApplyReason;
	private EditText etPrice;
}
