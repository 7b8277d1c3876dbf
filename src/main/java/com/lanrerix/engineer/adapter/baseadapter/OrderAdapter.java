/*
 * Binds a list of order beans to rows in an engineer's order list, showing each order's details
 * and up to two action buttons whose labels and visibility depend on the order's state ID and on
 * which tab the adapter serves. Tapping a row opens the detail screen. Tapping a button stores
 * that row in the shared position and currOrderStateID fields and opens one of three dialogs built
 * once in the constructor. The dialogs' confirm buttons either post a quote or a cancel request
 * through the inherited httpUtils, or open the location screen. The callbacks show and hide the
 * inherited loading dialog, and a successful quote removes the stored row.
 */
package com.lanrerix.engineer.adapter.baseadapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.ClickType;
import com.lanrerix.engineer.config.OrderStateID;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The context, httpUtils and dialogLoading fields are not declared here, so they come from
 * BaseHttpAdapter; the constructor must fill them before any dialog or request is used.
 */
public class OrderAdapter extends BaseHttpAdapter {

	/**
	 * Backing data for every row: addItem appends, removeItem deletes, and getView and every
	 * listener read beans by index from it.
	 */
	protected List<HomepagerListBean> list = new ArrayList<HomepagerListBean>();
	protected Dialog dialogPrice;
	protected Dialog dialogApply;
	protected Dialog dialogCommon;
	/**
	 * Tab identifier from the owner; it is compared with OrderFragment.indexOrderFinishedFragment
	 * to hide buttons and is forwarded as an "index" extra to the screens this adapter opens.
	 */
	protected int index;
	/**
	 * Row picked by the last tap, -1 until the first one. The dialog listeners and PriceCallBack
	 * read it, so a row tap must come before any dialog action. The value at response time decides
	 * which row a successful quote removes.
	 */
	private int position;
	private EditText etPrice;
	private EditText etApplyMoney;
	private EditText etApplyReason;
	private TextView tvDialogTitle;
	/**
	 * State ID of the tapped row, captured at tap time and later sent to the location screen as a
	 * string.
	 */
	private int currOrderStateID;

	/**
	 * The context is assigned before initDialogs because all three dialogs are inflated from it.
	 */
	public OrderAdapter(Context context, int index) {
		super();
		this.context = context;
		this.index = index;
		position = -1;
		initHttputils();
		initDialogLoading();
		initDialogs();
	}

	public void addItem(HomepagerListBean obj) {
		list.add(obj);
		notifyDataSetChanged();
	}

	public void addItem(List<HomepagerListBean> obj) {
		list.addAll(obj);
		notifyDataSetChanged();
	}

	/**
	 * An empty list or an out-of-range index such as -1 is ignored, so the list is left unchanged
	 * and no refresh is triggered.
	 */
	public void removeItem(int position) {
		if (null == list || list.size() <= 0) {
			return;
		}
		if (position >= list.size() || position < 0) {
			return;
		}
		list.remove(position);
		notifyDataSetChanged();
	}

	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no range check here, so an index outside the list throws from List.get.
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the ID, so IDs shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fragment_order_sub, null);
			// The holder caches each view lookup once per inflated row and is stored in the view's
			// tag, so recycled rows skip findViewById.
			holder = new ViewHolder();
			holder.rlRoot = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.tvServiceCity = (TextView) convertView
					.findViewById(R.id.tv_service_city);
			holder.tvServiceHasFee = (TextView) convertView
					.findViewById(R.id.tv_service_has_fee);
			holder.tvServiceMoneyFinish = (TextView) convertView
					.findViewById(R.id.tv_service_price_lowest_current);
			holder.tvServiceGoodsName = (TextView) convertView
					.findViewById(R.id.tv_service_goods_name);
			holder.tvServiceUserNameLable = (TextView) convertView
					.findViewById(R.id.tv_service_username_lable);
			holder.tvServiceUserName = (TextView) convertView
					.findViewById(R.id.tv_service_username);
			holder.tvServiceTime = (TextView) convertView
					.findViewById(R.id.tv_service_time);
			holder.tvServiceMoneyFinish = (TextView) convertView
					.findViewById(R.id.tv_service_price_finish);
			holder.btRespRight = (Button) convertView
					.findViewById(R.id.bt_resp_right);
			holder.btRespLeft = (Button) convertView
					.findViewById(R.id.bt_resp_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty list returns the reused view without filling it.
		if (null == list || list.size() <= 0) {
			return convertView;
		}

		// 设置内容
		ViewUtil.setText2TextView(holder.tvServiceUserName,
				list.get(position).UserName);
		ViewUtil.setText2TextView(holder.tvServiceUserNameLable,
				list.get(position).OrderState);
		ViewUtil.setText2TextView(holder.tvServiceGoodsName,
				list.get(position).Goodsname);

		ViewUtil.setText2TextView(holder.tvServiceHasFee,
				list.get(position).GoodsType);
		ViewUtil.setText2TextView(holder.tvServiceCity,
				list.get(position).ImplementCity);
		// The money value is formatted through HomepagerListBean.getMoneyLable before display.
		ViewUtil.setText2TextView(holder.tvServiceMoneyFinish, HomepagerListBean.getMoneyLable(list.get(position).money));
		ViewUtil.setText2TextView(holder.tvServiceTime,
				StringUtil.subStringEnd(list.get(position).AddDate, 4));

		// Both buttons are made visible first because a recycled row may still carry GONE from an
		// earlier order; the state checks below then hide what does not apply.
		holder.btRespLeft.setVisibility(View.VISIBLE);
		holder.btRespRight.setVisibility(View.VISIBLE);
		// The right button is tagged with the row's timeMillis, and the block below compares that
		// tag with the same bean before setting labels.
		holder.btRespRight.setTag(list.get(position).timeMillis);

		String tagTimeMillis = (String) holder.btRespRight.getTag();
		// 设置右边的按钮文字
		if (tagTimeMillis.equalsIgnoreCase(list.get(position).timeMillis)) {
			// The numeric state is compared as text, so ID 22 becomes "22". For 22, IsLeave true
			// shows both buttons with the apply and cancel labels, and false hides both. 21 hides
			// both. 17 to 20 show only the right button, labelled quote, depart, implement and
			// finish. Any other ID leaves both buttons visible.
			if("22".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				if(list.get(position).IsLeave){
					holder.btRespLeft.setText(context.getResources().getString(R.string.service_engineer_resp_apply_space));
					holder.btRespRight.setText(context.getResources().getString(R.string.service_engineer_resp_cancle_space));
				}else{
					holder.btRespRight.setVisibility(View.GONE);
					holder.btRespLeft.setVisibility(View.GONE);
				}
			}else if("21".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				holder.btRespRight.setVisibility(View.GONE);
				holder.btRespLeft.setVisibility(View.GONE);
			}else if("20".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				holder.btRespRight.setText("完  工");
				holder.btRespLeft.setVisibility(View.GONE);
			}else if("19".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				holder.btRespRight.setText("实  施");
				holder.btRespLeft.setVisibility(View.GONE);
			}else if("18".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				holder.btRespRight.setText("出  发");
				holder.btRespLeft.setVisibility(View.GONE);
			}else if("17".equalsIgnoreCase(""+list.get(position).OrderStateID)){
				holder.btRespRight.setText("报  价");
				holder.btRespLeft.setVisibility(View.GONE);
			}
		}
		 // On the finished-orders tab both buttons are hidden whatever the state.
		 if(index == OrderFragment.indexOrderFinishedFragment){
			 holder.btRespLeft.setVisibility(View.GONE);
			 holder.btRespRight.setVisibility(View.GONE);
		 }

		holder.rlRoot.setTag(this.position);
		int rootPosition = (Integer) holder.rlRoot.getTag();
		// New listeners are created on every bind with the current position, so a recycled view
		// never keeps an old row's index. A root tap opens details, the right button is the common
		// action, and the left button is the apply action.
		holder.rlRoot.setOnClickListener(new MyOnClickListener(
				ClickType.root, position));
		holder.btRespRight.setOnClickListener(new MyOnClickListener(
				ClickType.common, position));
		holder.btRespLeft.setOnClickListener(new MyOnClickListener(
				ClickType.otherApply, position));
		return convertView;
	}

	// ========================================View Holder===========================================

	protected final class ViewHolder {
		public RelativeLayout rlRoot;
		public TextView tvServiceGoodsName;
		public TextView tvServiceCity;
		public TextView tvServiceUserNameLable;
		public TextView tvServiceUserName;
		public TextView tvServiceTime;
		public TextView tvServiceMoneyFinish;
		public TextView tvServiceHasFee;
		
		public Button btRespRight;
		public Button btRespLeft;
	}

	/**
	 * Each dialog is created once and reused, and its confirm and cancel buttons share one
	 * listener class that tells them apart by view ID.
	 */
	private void initDialogs() {
		// 右侧按钮的通用对话框
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		View viewCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
				new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
				new CommonDialogClickListener());
		((CheckImageView) viewCommon.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogCommon,
						CheckImageView.CheckClickType.dismiss);
		// The title view is kept so each tap can set its text from OrderStateID.id2Tip before
		// showing.
		tvDialogTitle = (TextView) viewCommon.findViewById(R.id.tv_resp_tip);
		dialogCommon.setContentView(viewCommon);

		// 左侧申请补偿按钮
		dialogApply = new Dialog(context, R.style.dialog_engineer_response);
		View viewApply = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_left_apply, null);
		viewApply.findViewById(R.id.bt_resp_left).setOnClickListener(
				new ApplyDialogClickListener());
		viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(
				new ApplyDialogClickListener());
		etApplyMoney = (EditText) viewApply.findViewById(R.id.et_resp_money);
		etApplyReason = (EditText) viewApply.findViewById(R.id.et_resp_reason);
		((CheckImageView) viewApply.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogApply,
						CheckImageView.CheckClickType.dismiss);
		dialogApply.setContentView(viewApply);

		// 右侧按钮显示的报价
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(
				new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(
				new PriceDialogClickListener());
		((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogPrice,
						CheckImageView.CheckClickType.dismiss);
		dialogPrice.setContentView(viewPrice);
	}

	/**
	 * Carries the click kind and the row index fixed at bind time.
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		private ClickType clickType;
		private int position;

		public MyOnClickListener(ClickType clickType, int position) {
			super();
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The shared fields are written before any dialog opens because the dialog listeners
			// read them instead of taking a position of their own.
			currOrderStateID = list.get(position).OrderStateID;
			OrderAdapter.this.position = position;
			if (clickType == ClickType.common) {// 处理公共的事件
				// State 17 opens the quote dialog. Any other state opens the common dialog titled
				// by id2Tip. For example, the right button on a state-18 row opens the common
				// dialog, and confirming it opens LocationActivity.
				if("17".equalsIgnoreCase(""+currOrderStateID)){
					dialogPrice.show();
				}else{
					tvDialogTitle.setText(OrderStateID.id2Tip(list.get(position).OrderStateID));
					dialogCommon.show();
				}
			} else if (clickType == ClickType.otherApply) {// 处理申请补偿的事件
				dialogApply.show();
			} else if (clickType == ClickType.root) {// 处理根布局的事件
				// The detail intent carries IDs, number, state and tab. actionType is added only
				// for states 18, 19 and 20, and for 22 when IsLeave is false; otherwise the extra
				// is absent.
				OrderAdapter.this.notifyDataSetChanged();
				Intent intent = new Intent(context,
						HomepagerDetailActivity.class);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "订单");
				intent.putExtra("index", index);
				intent.putExtra("orderID", list.get(position).OrderID);
				intent.putExtra("orderNO", list.get(position).OrderNo);
				intent.putExtra("orderStateID", list.get(position).OrderStateID);
				if("18".equalsIgnoreCase(""+list.get(position).OrderStateID)){
					intent.putExtra("actionType", "出  发" );
				}else if("19".equalsIgnoreCase(""+list.get(position).OrderStateID)){
					intent.putExtra("actionType", "实  施" );
				}else if("20".equalsIgnoreCase(""+list.get(position).OrderStateID)){
					intent.putExtra("actionType", "完  工" );
				}else if("22".equalsIgnoreCase(""+list.get(position).OrderStateID)){
					if(!list.get(position).IsLeave){
					intent.putExtra("actionType", "申请补偿" );
					}
				}
				context.startActivity(intent);
			}
		}
	}

	// ==================申请取消===================
	private final class ApplyDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Confirm needs a non-empty amount, but the reason may be empty. The request posts the
			// engineer ID, order ID, refund amount and reason, and the dialog closes at once
			// without waiting for the reply. The cancel button only closes the dialog.
			if (R.id.bt_resp_left == v.getId()) {
				String money = etApplyMoney.getText().toString();
				String reason = etApplyReason.getText().toString();
				if (!TextUtils.isEmpty(money)) {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID",
							User.getUserId(context));
					LogUtils.e("position = " + position + " orderID = "
							+ list.get(position).OrderID);
					params.addBodyParameter("orderID",
							list.get(position).OrderID);
					params.addBodyParameter("refundPrice",
							money);
					params.addBodyParameter("reason",
							reason);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.example/api/Order/CancelService", params,
							new ApplyCallBack());
					dialogApply.dismiss();
				} else {
					ToastUtil.shortAtCenter(context, "请输入金额");
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				LogUtils.e("index = " + index);
				dialogApply.dismiss();
			}
		}
	}

	/**
	 * Shared by the apply dialog and the state-22 path of the common dialog. It shows the loading
	 * dialog on start, then toasts either the error text or the "tip" field of the JSON reply. It
	 * never changes the list.
	 */
	private final class ApplyCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String tip = JsonUtil.getString(info.result, "tip");
			ToastUtil.shortAtCenterInThread(context, tip);
			dialogLoading.dismiss();
		}
	}

	// ==================公共===================
	private final class CommonDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LogUtils.e("OrderSubFragment 的 index = " + index);
			if (R.id.bt_resp_left == v.getId()) {
				// For state 22, confirming posts a cancel request with only the engineer and order
				// IDs, without amount or reason, and reuses ApplyCallBack. For other states it
				// opens LocationActivity with the position, tab, state ID string and order ID. The
				// dialog closes in both cases.
				if("22".equalsIgnoreCase(""+list.get(position).OrderStateID)){
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID",
							User.getUserId(context));
					params.addBodyParameter("orderID",
							list.get(position).OrderID);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.example/api/Order/CancelService", params,
							new ApplyCallBack());
				}else{
					// 跳转到位置页面
					Intent intent = new Intent(context,
							LocationActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("index", index);
					intent.putExtra("orderStateID", ""+currOrderStateID);
					intent.putExtra("orderID", list.get(position).OrderID);
					context.startActivity(intent);
				}
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogCommon.dismiss();
			}
		}
	}

	// ==================报价===================

	private final class PriceDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The price is read before branching, but it is only used by the confirm button.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				// An empty price shows a toast and keeps the dialog open. Otherwise the request
				// posts the ask-price ID, engineer ID and price, and the dialog closes
				// immediately.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(
							context,
							context.getText(R.string.please_input_price));
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("askpriceID",
							list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID",
							User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.example/api/AskPrice/EngineerPrice", params,
							new PriceCallBack());
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				LogUtils.e("index = " + index);
				dialogPrice.dismiss();
			}
		}
	}

	/**
	 * A reply code of 1 toasts success and removes the row at the shared position as it stands
	 * when the reply arrives; any other code toasts failure. The loading dialog is dismissed after
	 * every success or failure.
	 */
	private final class PriceCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			int code = JsonUtil.getInt(info.result, "code");
			if (code == 1) {
				ToastUtil.longAtCenterInThread(context, "提交成功");
				removeItem(position);
			} else {
				ToastUtil.longAtCenterInThread(context, "操作失败");
			}
			dialogLoading.dismiss();
		}
	}

}
