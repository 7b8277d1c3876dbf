/*
 * Binds a list of order rows to item views and drives the actions an engineer can take on each
 * order. getView picks which action buttons a row shows from its OrderStateID and flags. Each
 * button gets a MyOnClickListener that stores the tapped row in the shared position field and then
 * opens one of three reusable dialogs or the detail screen. The dialog listeners read that same
 * position to build POST requests through the inherited httpUtils. The two callbacks remove the
 * row at that position when the reply's "code" is 1.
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

/** 订单完成Adapter */
@SuppressLint("InflateParams")
public class OrderFinishedAdapter extends BaseHttpAdapter {

	/**
	 * Backing rows for the list, created in the constructor; every add or remove method below
	 * calls notifyDataSetChanged so the list view redraws.
	 */
	protected List<HomepagerListBean> list;
	/**
	 * Identifies which order tab this adapter serves. getView compares it with
	 * OrderFragment.indexOrderFinishedFragment to hide all actions, and it is passed on as the
	 * "indexOrder" extra.
	 */
	protected int index;
	/**
	 * The three dialogs are built once in initDialogs and reused for every row. Their input fields
	 * are cleared on each tap, so no text carries over from another order.
	 */
	protected Dialog dialogCommon;
	protected Dialog dialogApply;
	protected Dialog dialogPrice;
	// 弹出框 相关控件
	private TextView tvDialogTitle;
	private EditText etApplyMoney;
	private EditText etApplyReason;
	// 报价 相关控件
	private EditText etPrice;

	/**
	 * Index of the last tapped row. It starts at -1, so no row is highlighted and removeItem
	 * ignores it. getView reads it for the highlight, and the dialog listeners and both callbacks
	 * use it to pick the order.
	 */
	private int position;
	/**
	 * OrderStateID captured when a row is tapped. It chooses between the common and price dialogs
	 * and is sent as a string to LocationActivity.
	 */
	private int currOrderStateID;

	public OrderFinishedAdapter(Context context, int index) {
		this.list = new ArrayList<HomepagerListBean>();
		this.context = context;
		this.index = index;
		position = -1;
		// The inherited HTTP helper and loading dialog must exist before any listener sends a
		// request or a callback shows dialogLoading.
		initHttputils();
		initDialogLoading();
		initDialogs();
	}

	public void addItem(HomepagerListBean obj) {
		list.add(obj);

		notifyDataSetChanged();
	}

	public void addItem(List<HomepagerListBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void addItem(List<HomepagerListBean> list, int position) {
		// Inserts the rows before index position and shifts the existing rows down; an index
		// outside 0..size throws, as List.addAll requires.
		this.list.addAll(position, list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents in place, so a reference obtained from getList stays valid.
	 */
	public void refreshItem(List<HomepagerListBean> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void removeItem(int position) {
		// The bounds check makes any out-of-range index, including the initial -1, a no-op.
		if (list != null && list.size() > 0 && position < list.size() && position >= 0) {
			list.remove(position);

			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live backing list; a caller's changes show only after the next
	 * notifyDataSetChanged.
	 */
	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// Row count used by the list view; the list is never reassigned here, so this is the
		// current size.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Stays null and is returned as null when the list is empty.
		View view = null;
		ViewHolder holder;

		if (list != null && list.size() > 0) {
			if (convertView == null) {
				// Inflated with a null parent, which is what the InflateParams suppression on the
				// class covers; the holder is cached as the view's tag for reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_order_sub, null);
				holder = new ViewHolder();
				holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
				holder.tvServiceCity = (TextView) convertView.findViewById(R.id.tv_service_city);
				holder.tvServiceHasFee = (TextView) convertView.findViewById(R.id.tv_service_has_fee);
				holder.tvServiceGoodsName = (TextView) convertView.findViewById(R.id.tv_service_goods_name);
				holder.tvServiceUserNameLable = (TextView) convertView.findViewById(R.id.tv_service_username_lable);
				holder.tvServiceUserName = (TextView) convertView.findViewById(R.id.tv_service_username);
				holder.tvServiceTime = (TextView) convertView.findViewById(R.id.tv_service_time);
				holder.tvServiceMoneyFinish = (TextView) convertView.findViewById(R.id.tv_service_price_finish);
				holder.llRespOther = (LinearLayout) convertView.findViewById(R.id.ll_service_other);
				holder.btRespCancle = (Button) convertView.findViewById(R.id.bt_service_cancle);
				holder.btRespApply = (Button) convertView.findViewById(R.id.bt_service_apply);
				holder.btRespCommon = (Button) convertView.findViewById(R.id.bt_service_common);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every text is rewritten on each bind because a recycled view still holds the
			// previous row's values.
			ViewUtil.setText2TextView(holder.tvServiceUserName, list.get(position).UserName);
			ViewUtil.setText2TextView(holder.tvServiceUserNameLable, list.get(position).OrderState);
			ViewUtil.setText2TextView(holder.tvServiceGoodsName, list.get(position).Goodsname);
			ViewUtil.setText2TextView(holder.tvServiceHasFee, list.get(position).GoodsType);
			ViewUtil.setText2TextView(holder.tvServiceCity, list.get(position).ImplementCity);
			ViewUtil.setText2TextView(holder.tvServiceMoneyFinish,
					HomepagerListBean.getMoneyLable(list.get(position).money));
			ViewUtil.setText2TextView(holder.tvServiceTime, StringUtil.subStringEnd(list.get(position).AddDate, 4));

			holder.llRespOther.setVisibility(View.VISIBLE);
			holder.btRespCommon.setVisibility(View.VISIBLE);

			// Rows are recycled, so every row state must set both llRespOther and btRespCommon
			// visibility. The two lines above reset them first so that a state without a branch here
			// does not inherit the previous row's buttons.
			holder.btRespCancle.setTag(list.get(position).timeMillis);
			String tagTimeMillis = (String) holder.btRespCancle.getTag();
			if (tagTimeMillis.equalsIgnoreCase(list.get(position).timeMillis)) {
				// Picks the buttons from the state id compared as text. For example, id 19 shows
				// only the common button labelled 实施. Id 22 with IsLeave true and IsAgreeRefund
				// false shows the apply and cancel pair instead.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					if (list.get(position).IsLeave && !list.get(position).IsAgreeRefund) {
						holder.llRespOther.setVisibility(View.VISIBLE);
						holder.btRespCommon.setVisibility(View.GONE);
						holder.btRespApply.setText(context.getResources().getString(
								R.string.service_engineer_resp_apply_space));
						holder.btRespCancle.setText(context.getResources().getString(
								R.string.service_engineer_resp_cancle_space));
					} else {
						holder.btRespCommon.setVisibility(View.GONE);
						holder.llRespOther.setVisibility(View.GONE);
					}

				}
				else if ("21".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				}
				else if ("20".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					// Labels are set on every bind because the same button is reused across
					// states.
					holder.btRespCommon.setText("完    工");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				}
				else if ("19".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					holder.btRespCommon.setText("实    施");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);

				}
				else if ("18".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					holder.btRespCommon.setText("出    发");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);

				}
				else if ("17".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					// State 17 hides both; the tap handler separately maps 17 to the price dialog
					// rather than the common one.
					holder.btRespCommon.setText("报    价");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				}
			}

			// Runs after the state branches, so on the finished tab every row loses its action
			// buttons whatever its state.
			if (index == OrderFragment.indexOrderFinishedFragment) {
				holder.llRespOther.setVisibility(View.GONE);
				holder.btRespCommon.setVisibility(View.GONE);
			}

			// 标记当前选中项
			holder.rlRoot.setTag(this.position);
			// Compares the selected index stored in position with this row's index. Only the
			// tapped row gets the selected background, and all others are reset to normal.
			int positionTag = (Integer) holder.rlRoot.getTag();
			if (positionTag == position) {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_selected);
			} else {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_normal);
			}
			// Listeners are recreated on each bind so they carry this row's index rather than the
			// index of the row the view was recycled from.
			holder.rlRoot.setOnClickListener(new MyOnClickListener(ClickType.root, position));
			holder.btRespCommon.setOnClickListener(new MyOnClickListener(ClickType.common, position));
			holder.btRespCancle.setOnClickListener(new MyOnClickListener(ClickType.otherCancle, position));
			holder.btRespApply.setOnClickListener(new MyOnClickListener(ClickType.otherApply, position));
			view = convertView;
		}

		return view;
	}

	/** 初始化 弹出框 */
	private void initDialogs() {
		// 常用 Dialog
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		// In each dialog both buttons share one listener that branches on the view id, and the
		// CheckImageView is wired to dismiss its dialog.
		View viewCommon = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_right_common, null);
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(new CommonDialogClickListener());
		((CheckImageView) viewCommon.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogCommon, CheckImageView.CheckClickType.dismiss);
		// Kept so the tap handler can set a state-specific prompt before showing the shared common
		// dialog.
		tvDialogTitle = (TextView) viewCommon.findViewById(R.id.tv_resp_tip);
		dialogCommon.setContentView(viewCommon);
		// 申请补偿 Dialog
		dialogApply = new Dialog(context, R.style.dialog_engineer_response);
		View viewApply = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_left_apply, null);
		viewApply.findViewById(R.id.bt_resp_left).setOnClickListener(new ApplyDialogClickListener());
		viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(new ApplyDialogClickListener());
		etApplyMoney = (EditText) viewApply.findViewById(R.id.et_resp_money);
		etApplyReason = (EditText) viewApply.findViewById(R.id.et_resp_reason);
		((CheckImageView) viewApply.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogApply, CheckImageView.CheckClickType.dismiss);
		dialogApply.setContentView(viewApply);
		// 报价 Dialog
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(new PriceDialogClickListener());
		((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogPrice, CheckImageView.CheckClickType.dismiss);
		dialogPrice.setContentView(viewPrice);
	}

	/**
	 * The new index takes effect only when rows are next bound.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	private final class MyOnClickListener implements View.OnClickListener {

		private int position;
		private ClickType clickType;

		public MyOnClickListener(ClickType clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Stored before any dialog opens, because the dialog listeners and request callbacks
			// read the order from this field, not from the listener.
			OrderFinishedAdapter.this.position = position;
			currOrderStateID = list.get(position).OrderStateID;

			// Clears all inputs because the dialogs are shared, so text typed for one order would
			// otherwise appear for the next.
			etPrice.setText("");
			etApplyMoney.setText("");
			etApplyReason.setText("");
			if (ClickType.common == clickType) {// 常用 Button 点击
				// For state 19, the common dialog opens titled with OrderStateID.id2Tip(19). For
				// state 17, the price dialog opens instead.
				if (!"17".equalsIgnoreCase(currOrderStateID + "")) {
					tvDialogTitle.setText(OrderStateID.id2Tip(list.get(position).OrderStateID));
					dialogCommon.show();
				} else {
					dialogPrice.show();
				}
			} else if (ClickType.otherApply == clickType) {// 其他 button 申请补偿
				dialogApply.show();
			} else if (ClickType.otherCancle == clickType) {// 其他 Button 取消
				// The cancel button also uses the common dialog. In state 22 its confirm button
				// then sends the cancel request rather than opening LocationActivity.
				tvDialogTitle.setText(OrderStateID.id2Tip(list.get(position).OrderStateID));
				dialogCommon.show();
			} else if (ClickType.root == clickType) {// 根部 Item 点击跳转详情页面
				OrderFinishedAdapter.this.position = position;
				// Redraws first so the tapped row shows the selected background before the detail
				// screen opens.
				notifyDataSetChanged();
				Intent intent = new Intent(context, HomepagerDetailActivity.class);
				// Passes the identifiers the detail screen needs, including both the ask-price and
				// order ids.
				intent.putExtra("position", position);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "订单");
				intent.putExtra("indexOrder", index);
				intent.putExtra("orderID", list.get(position).OrderID);
				intent.putExtra("orderNO", list.get(position).OrderNo);
				intent.putExtra("orderStateID", list.get(position).OrderStateID);
				// actionType is only added for states 18, 19 and 20, and for 22 when IsLeave is
				// false; the intent carries no actionType for any other state.
				if ("18".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// 已下单
					intent.putExtra("actionType", "出  发");
				} else if ("19".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// 已出发
					intent.putExtra("actionType", "实  施");
				} else if ("20".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// 已实施
					intent.putExtra("actionType", "完  工");
				} else if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")
						&& !list.get(position).IsLeave) {// 待评价
					intent.putExtra("actionType", "申请补偿");
				}

				context.startActivity(intent);
			}
		}
	}

	/**
	 * Caches the item's child views; it is stored as the row view's tag so findViewById runs only
	 * on first inflation.
	 */
	protected final class ViewHolder {
		public RelativeLayout rlRoot;
		public TextView tvServiceCity;
		public TextView tvServiceHasFee;
		public TextView tvServiceGoodsName;
		public TextView tvServiceUserNameLable;
		public TextView tvServiceUserName;
		public TextView tvServiceTime;
		public TextView tvServiceMoneyFinish;
		public LinearLayout llRespOther;
		public Button btRespApply;
		public Button btRespCancle;
		public Button btRespCommon;
	}

	private final class CommonDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Left is the confirm button. In state 22 it posts the cancel request for the selected
			// order. In every other state it opens LocationActivity with the order's details.
			if (R.id.bt_resp_left == v.getId()) {
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("orderID", list.get(position).OrderID);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/Order/CancelService",
							params, new ApplyCallBack());
				} else {
					Intent intent = new Intent(context, LocationActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("indexOrder", index);
					// The state id is sent as a String here, while the detail intent sends it as
					// the raw field value.
					intent.putExtra("orderStateID", currOrderStateID + "");
					intent.putExtra("orderID", list.get(position).OrderID);
					context.startActivity(intent);
				}

				// Dismissed after either confirm path; the request or activity runs on its own.
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {// 右侧 取消 按钮
				dialogCommon.dismiss();
			}
		}
	}

	private final class ApplyDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {// 左侧 确认 按钮
				String money = etApplyMoney.getText().toString();
				String reason = etApplyReason.getText().toString();
				// Only the amount is required; an empty reason is still sent. On an empty amount
				// the dialog stays open and a toast asks for the amount.
				if (!TextUtils.isEmpty(money)) {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					LogUtils.e("position = " + position + " orderID = " + list.get(position).OrderID);
					params.addBodyParameter("orderID", list.get(position).OrderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", reason);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/Order/CancelService",
							params, new ApplyCallBack());

					// Dismissed only after a request is sent, so a missing amount leaves the
					// entered reason in place.
					dialogApply.dismiss();
				} else {
					ToastUtil.shortAtCenter(context, "请输入金额");
				}
			} else if (R.id.bt_resp_right == v.getId()) {// 右侧 取消 按钮
				dialogApply.dismiss();
			}

		}

	}

	private final class PriceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Read for both buttons but only checked and sent for the left one.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {// 左侧 报价 按钮
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context, context.getText(R.string.please_input_price));
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					// Quotes are keyed by AskPriceID, not OrderID, and need the engineer id from
					// User.
					params.addBodyParameter("askpriceID", list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/AskPrice/EngineerPrice",
							params, new PriceCallBack());

					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {// 右侧 取消 按钮
				LogUtils.e("index = " + index);
				dialogPrice.dismiss();
			}

		}
	}

	/* ********************* CallBack ********************* */
	protected final class PriceCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			// The shared loading dialog covers the request until onFailure or onSuccess dismisses
			// it.
			dialogLoading.show();
		}

		// 请求失败
		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			// A reply code of 1 removes the quoted row at the stored position; any other code
			// keeps it.
			if (JsonUtil.getInt(result, "code") == 1) {/* 请求成功 */
				removeItem(position);
			}
			dialogLoading.dismiss();
			// The server's "tip" text is shown whatever the code, so failures reported in the body
			// also reach the user.
			ToastUtil.shortAtCenterInThread(context, JsonUtil.getString(result, "tip"));

		}
	}

	/**
	 * Handles replies to both the cancel request and the compensation request, with the same
	 * loading, removal and tip handling as PriceCallBack.
	 */
	protected final class ApplyCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		// 请求失败
		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			if (JsonUtil.getInt(result, "code") == 1) {/* 请求成功 */
				removeItem(position);
			}
			dialogLoading.dismiss();
			ToastUtil.shortAtCenterInThread(context, JsonUtil.getString(result, "tip"));
		}

	}

}
