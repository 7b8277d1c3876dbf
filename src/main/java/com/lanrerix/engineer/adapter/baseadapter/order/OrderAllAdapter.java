/*
 * Adapts a list of order records into rows for an Android list and drives the follow-up actions an
 * engineer can take on each order. getView fills each row from its record and shows, hides or
 * relabels the action buttons according to the order's OrderStateID. A click on a row or button
 * goes through MyOnClickListener, which stores the row index in the shared position field and then
 * opens one of three dialogs built once in initDialogs, or starts a detail screen. The dialog
 * listeners read that shared position and the dialogs' EditTexts to build POST requests. The
 * response callbacks remove the row at position when the server returns code 1 and show the
 * server's tip.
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
 * 说明：订单列表的适配器
 */
@SuppressLint("InflateParams")
public class OrderAllAdapter extends BaseHttpAdapter {

	/**
	 * Handles the CancelService response sent from both the apply dialog and the common dialog,
	 * wrapping the request in the loading dialog from the base adapter.
	 */
	protected final class ApplyCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			OrderAllAdapter.this.dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(OrderAllAdapter.this.context, XUtil.getErrorInfo(error));
			OrderAllAdapter.this.dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			LogUtils.e("result = " + result);
			// Only a code of 1 removes the row, using whatever index the shared position field
			// holds when the response arrives; the tip text is shown whether or not the row was
			// removed.
			if (JsonUtil.getInt(result, "code") == 1) {
				removeItem(OrderAllAdapter.this.position);
			}
			OrderAllAdapter.this.dialogLoading.dismiss();
			ToastUtil.shortAtCenterInThread(OrderAllAdapter.this.context,
					JsonUtil.getString(result, "tip"));
		}
	}

	/**
	 * Handles the buttons of the compensation (apply) dialog; the left button submits, the right
	 * button only closes the dialog.
	 */
	private final class ApplyDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				String money = OrderAllAdapter.this.etApplyMoney.getText().toString();
				String reason = OrderAllAdapter.this.etApplyReason.getText().toString();
				// The refund amount is required, but the reason may be sent empty; with an empty
				// amount the dialog stays open and a toast asks for the amount.
				if (!TextUtils.isEmpty(money)) {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					LogUtils.e("position = " + OrderAllAdapter.this.position + " orderID = "
							+ OrderAllAdapter.this.list.get(OrderAllAdapter.this.position).OrderID);
					params.addBodyParameter("orderID", OrderAllAdapter.this.list.get(
							OrderAllAdapter.this.position).OrderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", reason);

					httpUtils.send(HttpRequest.HttpMethod.POST, //
							"http://api.example/api/Order/CancelService", //
							params, new ApplyCallBack());
					// The dialog is dismissed right after the request is queued, so the loading
					// dialog from ApplyCallBack.onStart takes over while the request runs.
					dialogApply.dismiss();
				} else {
					ToastUtil.shortAtCenter(context, "请输入金额");
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogApply.dismiss();
			}
		}
	}

	/**
	 * Handles the confirm dialog whose title MyOnClickListener sets from the order state; what the
	 * confirm button does depends on the clicked order's state.
	 */
	private final class CommonDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				// For state 22 the confirm sends the same CancelService request as the apply
				// dialog, reading its amount and reason fields; MyOnClickListener cleared both
				// before showing this dialog, so they are sent as typed, possibly empty.
				if ("22".equalsIgnoreCase(OrderAllAdapter.this.list.get(position).OrderStateID + "")) {// 申请补偿
					String money = OrderAllAdapter.this.etApplyMoney.getText().toString();
					LogUtils.e("position = " + OrderAllAdapter.this.position + " orderID = "
							+ OrderAllAdapter.this.list.get(OrderAllAdapter.this.position).OrderID);
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("orderID",
							OrderAllAdapter.this.list.get(position).OrderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", etApplyReason.getText().toString());

					httpUtils.send(HttpRequest.HttpMethod.POST, //
							"http://api.example/api/Order/CancelService", //
							params, new ApplyCallBack());
				} else {
					// Any other state hands the order to LocationActivity, passing the row index,
					// the tab index and the state id as a string, so that screen can act on the
					// same row.
					Intent intent = new Intent(OrderAllAdapter.this.context,
							LocationActivity.class);
					LogUtils.e("position = " + OrderAllAdapter.this.position);
					intent.putExtra("position", OrderAllAdapter.this.position);
					intent.putExtra("indexOrder", OrderAllAdapter.this.index);
					intent.putExtra("orderStateID", OrderAllAdapter.this.currOrderStateID + "");
					intent.putExtra("orderID", OrderAllAdapter.this.list
							.get(OrderAllAdapter.this.position).OrderID);
					context.startActivity(intent);
				}
				// Dismissed in both branches, after the request is queued or the activity is
				// started.
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogCommon.dismiss();
			}
		}
	}

	/**
	 * 说明：按点击类型和列表位置分发点击事件
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		/**
		 * Each row and each button gets its own listener carrying the row index and click kind
		 * given in getView, so the index is fixed when the view is bound.
		 */
		private int position;
		private ClickType clickType;

		public MyOnClickListener(ClickType clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Copies this listener's row into the adapter-wide fields that the dialog listeners
			// and response callbacks read later, so this must run before any dialog is shown.
			OrderAllAdapter.this.position = this.position;
			currOrderStateID = list.get(position).OrderStateID;
			// Clears all three input fields because the dialogs are shared by every row and would
			// otherwise keep text typed for another order.
			etPrice.setText("");
			etApplyMoney.setText("");
			etApplyReason.setText("");
			if (ClickType.common == clickType) {
				// State 17 opens the price dialog instead of the confirm dialog; for example a row
				// in state 18 gets the tip OrderStateID.id2Tip gives for 18 as the title and then
				// shows dialogCommon.
				if (!"17".equalsIgnoreCase(OrderAllAdapter.this.currOrderStateID + "")) {
					OrderAllAdapter.this.tvDialogTitle.setText(OrderStateID
							.id2Tip(OrderAllAdapter.this.list.get(position).OrderStateID));
					dialogCommon.show();
				} else {
					dialogPrice.show();
				}
			} else if (ClickType.otherApply == clickType) {
				// The apply and cancel buttons share the confirm and apply dialogs, so the
				// inherited mustHasMoney flag records which of the two buttons was pressed.
				mustHasMoney = true;
				dialogApply.show();
			} else if (ClickType.otherCancle == clickType) {
				mustHasMoney = false;
				tvDialogTitle.setText(OrderStateID
						.id2Tip(OrderAllAdapter.this.list.get(position).OrderStateID));
				dialogCommon.show();
			} else if (ClickType.root == clickType) {
				// Storing the clicked row and refreshing makes getView redraw that row with the
				// selected background before the detail screen opens.
				OrderAllAdapter.this.position = position;
				notifyDataSetChanged();
				Intent intent = new Intent(OrderAllAdapter.this.context,
						HomepagerDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "订单");
				intent.putExtra("indexOrder", OrderAllAdapter.this.index);
				intent.putExtra("orderID", OrderAllAdapter.this.list.get(position).OrderID);
				intent.putExtra("orderNO", OrderAllAdapter.this.list.get(position).OrderNo);
				intent.putExtra("orderStateID", OrderAllAdapter.this.list.get(position).OrderStateID);
				// actionType labels the detail screen's action for states 18, 19 and 20; state 22
				// gets one only when IsLeave is false, and any other state sends no actionType.
				if ("18".equalsIgnoreCase(OrderAllAdapter.this.list.get(position).OrderStateID + "")) {//出发
					intent.putExtra("actionType", "出  发");
				} else if ("19".equalsIgnoreCase(OrderAllAdapter.this.list.get(position).OrderStateID + "")) {//实施
					intent.putExtra("actionType", "实  施");
				} else if ("20".equalsIgnoreCase(OrderAllAdapter.this.list.get(position).OrderStateID + "")) {//完工
					intent.putExtra("actionType", "完  工");
				}else if ("22".equalsIgnoreCase(OrderAllAdapter.this.list.get(position).OrderStateID + "")) {//申请补偿
					if (!OrderAllAdapter.this.list.get(position).IsLeave) {
						intent.putExtra("actionType", "申请补偿");
					}
				}
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Handles the EngineerPrice response from the price dialog; it mirrors ApplyCallBack, but also
	 * logs the failure and shows the tip as a long toast.
	 */
	protected final class PriceCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			OrderAllAdapter.this.dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(OrderAllAdapter.this.context,
					XUtil.getErrorInfo(error));
			OrderAllAdapter.this.dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			// A code of 1 removes the quoted row at the shared position; any other code leaves the
			// list unchanged.
			if (JsonUtil.getInt(result, "code") == 1) {
				removeItem(OrderAllAdapter.this.position);
			}
			OrderAllAdapter.this.dialogLoading.dismiss();
			ToastUtil.longAtCenterInThread(OrderAllAdapter.this.context,
					JsonUtil.getString(result, "tip"));
		}
	}

	/**
	 * Handles the price dialog for state 17 orders; the quote is posted against the order's
	 * AskPriceID, not its OrderID.
	 */
	private final class PriceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The price is read before the button is checked, so the cancel path also reads it but
			// does not use it.
			String price = OrderAllAdapter.this.etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				// An empty price keeps the dialog open and shows the please_input_price string; a
				// non-empty price is sent as typed.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context,
							OrderAllAdapter.this.context.getText(R.string.please_input_price));
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("askpriceID", OrderAllAdapter.this.list.get(
							OrderAllAdapter.this.position).AskPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);

					httpUtils.send(HttpRequest.HttpMethod.POST, //
							"http://api.example/api/AskPrice/EngineerPrice", //
							params, new PriceCallBack());
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogPrice.dismiss();
			}
		}
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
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
		public Button btRespCancle;
		public Button btRespApply;
		public Button btRespCommon;
	}

	/**
	 * Backing data for every row; the dialog listeners and callbacks index into it with the shared
	 * position, so it must stay in step with what is displayed.
	 */
	protected List<HomepagerListBean> list = new ArrayList<HomepagerListBean>();
	/**
	 * Tab index supplied by the owning screen; it is passed on to the launched activities, and
	 * when it equals OrderFragment.indexOrderFinishedFragment all row actions are hidden.
	 */
	protected int index;
	protected Dialog dialogPrice;
	protected Dialog dialogApply;
	protected Dialog dialogCommon;

	private EditText etPrice;
	private EditText etApplyMoney;
	private EditText etApplyReason;

	private TextView tvDialogTitle;

	/**
	 * State id of the last clicked order, set in MyOnClickListener and forwarded to
	 * LocationActivity.
	 */
	private int currOrderStateID;
	private int position; //点击的位置

	/**
	 * The context is assigned before the init calls, since the loading dialog and the three action
	 * dialogs inflate their layouts from it.
	 */
	public OrderAllAdapter(Context context, int index) {
		this.context = context;
		this.index = index;
		// -1 matches no row, so no row is drawn as selected and removeItem ignores it until
		// something is clicked.
		this.position = -1; // 初始化位置为-1 ,没有位置的默认
		this.mustHasMoney = true;
		initHttputils();
		initDialogLoading();

		// Must run before any row can be clicked, because the click listeners write to the
		// EditTexts and title view created here.
		initDialogs();
	}

	public void addItem(HomepagerListBean obj) {
		list.add(obj);
		notifyDataSetChanged();
	}

	/**
	 * Appends the given records and redraws; the list passed in is copied into this adapter's own
	 * list, not kept.
	 */
	public void addItem(List<HomepagerListBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * ArrayList.addAll with an index throws IndexOutOfBoundsException when position is below 0 or
	 * above the current size.
	 */
	public void addItem(List<HomepagerListBean> list, int position) {
		this.list.addAll(position, list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole contents in place, so the same list object returned by getList stays
	 * valid.
	 */
	public void refreshItem(List<HomepagerListBean> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Out-of-range indexes, including the initial -1, are ignored without error; for a list of 3
	 * rows only indexes 0, 1 and 2 remove anything.
	 */
	public void removeItem(int position) {
		if (list != null && list.size() > 0 && position < list.size() && position >= 0) {
			this.list.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * 说明：获取适配器列表
	 */
	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A non-null list with a bad index throws IndexOutOfBoundsException from ArrayList.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the list is empty this stays null and null is returned.
		View view = null;
		if (list != null && list.size() > 0) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// stored in the recycled view's tag is reused.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_fragment_order_sub, null);
				holder = new ViewHolder();
				holder.rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);

				holder.tvServiceCity = (TextView) view.findViewById(R.id.tv_service_city);
				holder.tvServiceHasFee = (TextView) view.findViewById(R.id.tv_service_has_fee);
				holder.tvServiceGoodsName = (TextView) view.findViewById(R.id.tv_service_goods_name);
				holder.tvServiceUserNameLable = (TextView) view
						.findViewById(R.id.tv_service_username_lable);
				holder.tvServiceUserName = (TextView) view.findViewById(R.id.tv_service_username);
				holder.tvServiceTime = (TextView) view.findViewById(R.id.tv_service_time);
				holder.tvServiceMoneyFinish = (TextView) view
						.findViewById(R.id.tv_service_price_finish);

				holder.llRespOther = (LinearLayout) view.findViewById(R.id.ll_service_other);
				holder.btRespCancle = (Button) view.findViewById(R.id.bt_service_cancle);
				holder.btRespApply = (Button) view.findViewById(R.id.bt_service_apply);
				holder.btRespCommon = (Button) view.findViewById(R.id.bt_service_common);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The OrderState text goes into the view named as the user-name label, and the money
			// text comes from HomepagerListBean.getMoneyLable.
			ViewUtil.setText2TextView(holder.tvServiceUserName, list.get(position).UserName);
			ViewUtil.setText2TextView(holder.tvServiceUserNameLable, list.get(position).OrderState);
			ViewUtil.setText2TextView(holder.tvServiceGoodsName, list.get(position).Goodsname);
			ViewUtil.setText2TextView(holder.tvServiceHasFee, list.get(position).GoodsType);
			ViewUtil.setText2TextView(holder.tvServiceCity, list.get(position).ImplementCity);
			ViewUtil.setText2TextView(holder.tvServiceMoneyFinish,
					HomepagerListBean.getMoneyLable(list.get(position).money));
			ViewUtil.setText2TextView(holder.tvServiceTime,
					StringUtil.subStringEnd(list.get(position).AddDate, 4));

			// Both action areas are reset to visible first because a recycled row may carry
			// visibility from a different order.
			holder.llRespOther.setVisibility(View.VISIBLE);
			holder.btRespCommon.setVisibility(View.VISIBLE);

			// The row's timeMillis is written to the cancel button's tag and read straight back;
			// the state-based button setup runs only when the two strings match ignoring case.
			holder.btRespCancle.setTag(list.get(position).timeMillis); //同步tag

			String tagTimeMillis = (String) holder.btRespCancle.getTag();
			if (tagTimeMillis.equalsIgnoreCase(list.get(position).timeMillis)) {
				// For state 22, only an order with IsLeave true and IsAgreeRefund false keeps the
				// apply and cancel pair, using the spaced button labels; every other state 22 case
				// hides all actions.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// 申请补偿
					if (list.get(position).IsLeave) {
						if (list.get(position).IsAgreeRefund) {// 已同意退款
							holder.llRespOther.setVisibility(View.GONE);
							holder.btRespCommon.setVisibility(View.GONE);
						} else {
							holder.llRespOther.setVisibility(View.VISIBLE);
							holder.btRespCommon.setVisibility(View.GONE);
							holder.btRespApply.setText(context.getResources().getString(
									R.string.service_engineer_resp_apply_space));
							holder.btRespCancle.setText(context.getResources().getString(
									R.string.service_engineer_resp_cancle_space));
						}
					} else {
						holder.btRespCommon.setVisibility(View.GONE);
						holder.llRespOther.setVisibility(View.GONE);
					}
				} else if ("21".equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				} else if ("20".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// --完工
					holder.btRespCommon.setText("完    工");

					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("19".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// --实施
					holder.btRespCommon.setText("实    施");

					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("18".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// --出发
					holder.btRespCommon.setText("出    发");

					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("17".equalsIgnoreCase(list.get(position).OrderStateID + "")) {// --报价
					holder.btRespCommon.setText("报    价");

					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				}
			}
			// This runs after the state checks, so on the finished tab it overrides them and hides
			// every action.
			if (index == OrderFragment.indexOrderFinishedFragment) {
				holder.llRespOther.setVisibility(View.GONE);
				holder.btRespCommon.setVisibility(View.GONE);
			}

			// The tag is set to the last clicked index, so the comparison picks the selected
			// background only for the row whose index equals position; with the initial -1 every
			// row is drawn normal.
			holder.rlRoot.setTag(this.position);
			int positionTag = (Integer) holder.rlRoot.getTag();
			if (positionTag == position) {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_selected);
			} else {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_normal);
			}
			// New listeners are attached on every bind so that a recycled view always reports its
			// current row index.
			holder.rlRoot.setOnClickListener(new MyOnClickListener(ClickType.root, position));
			holder.btRespCommon //
					.setOnClickListener(new MyOnClickListener(ClickType.common, position));
			holder.btRespCancle //
					.setOnClickListener(new MyOnClickListener(ClickType.otherCancle, position));
			holder.btRespApply //
					.setOnClickListener(new MyOnClickListener(ClickType.otherApply, position));

		}

		return view;
	}

	/**
	 * Builds the three dialogs once and keeps their input and title views in fields for
	 * MyOnClickListener and the dialog listeners to read.
	 */
	private void initDialogs() {
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		View viewCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		// Left and right buttons get separate listener instances and tell each other apart by view
		// id inside onClick.
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
				new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
				new CommonDialogClickListener());
		((CheckImageView) viewCommon.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogCommon, CheckImageView.CheckClickType.dismiss);
		// The title view is kept so each click can retitle the one shared confirm dialog for the
		// clicked order's state.
		tvDialogTitle = (TextView) viewCommon.findViewById(R.id.tv_resp_tip);
		dialogCommon.setContentView(viewCommon);
		//申请补偿
		dialogApply = new Dialog(context, R.style.dialog_engineer_response);
		View viewApply = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_left_apply,
				null);
		viewApply.findViewById(R.id.bt_resp_left)
				.setOnClickListener(new ApplyDialogClickListener());
		viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(
				new ApplyDialogClickListener());
		// The amount and reason fields belong to the apply dialog but are also read by the common
		// dialog's state 22 branch.
		etApplyMoney = (EditText) viewApply.findViewById(R.id.et_resp_money);
		etApplyReason = (EditText) viewApply.findViewById(R.id.et_resp_reason);

		((CheckImageView) viewApply.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(
				dialogApply, CheckImageView.CheckClickType.dismiss);
		dialogApply.setContentView(viewApply);
		//打报价对话框
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context)
				.inflate(R.layout.dialog_engineer_resp_price, null);
		// The price field is cleared by every row click before the price dialog can open.
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right)
				.setOnClickListener(new PriceDialogClickListener());

		((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(
				dialogPrice, CheckImageView.CheckClickType.dismiss);
		dialogPrice.setContentView(viewPrice);
	}

	/**
	 * Changes which tab this adapter acts for; rows bound afterwards use the new index for the
	 * finished-tab check, and it is passed on to the launched activities.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
