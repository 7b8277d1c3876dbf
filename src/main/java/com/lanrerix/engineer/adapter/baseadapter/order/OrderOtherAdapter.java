/*
 * Backs an order list: each row shows one order's fields and, depending on its numeric state (17
 * to 22) and the tab index, a set of action buttons. A row or button click first stores that row
 * in the shared position field, then either opens the order's detail activity or one of three
 * reusable dialogs: common confirm, apply and price. The dialog buttons read position back to
 * build HTTP POSTs or a LocationActivity intent. On a response with code 1, ApplyCallBack and
 * PriceCallBack remove the row at position. A row click must therefore come before any dialog
 * button, since the dialogs hold no row of their own.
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

@SuppressLint("InflateParams")
public class OrderOtherAdapter extends BaseHttpAdapter {
	/**
	 * Backing rows; every mutator below calls notifyDataSetChanged so the list view redraws after
	 * each change.
	 */
	protected List<HomepagerListBean> list = new ArrayList<HomepagerListBean>();
	/**
	 * Tab this adapter serves; compared with OrderFragment.indexOrderFinishedFragment in getView
	 * and sent as "indexOrder" in intents.
	 */
	protected int index;
	/**
	 * Row last clicked, -1 until a click; getView highlights it, and dialog listeners and HTTP
	 * callbacks read it to know which order they act on.
	 */
	private int position;
	/**
	 * State of the clicked row, captured on each click and later sent to LocationActivity as a
	 * string.
	 */
	private int currOrderStateID;
	/**
	 * Title of the common dialog, reset from OrderStateID.id2Tip each time that dialog is opened.
	 */
	private TextView tvDialogTitle;
	private EditText etPrice;
	private EditText etApplyMoney;
	private EditText etApplyReason;
	protected Dialog dialogCommon;
	protected Dialog dialogApply;
	protected Dialog dialogPrice;

	/**
	 * Builds the HTTP helper, loading dialog and the three dialogs once; the dialogs are reused
	 * for every row, so their inputs are cleared on each click rather than rebuilt.
	 */
	public OrderOtherAdapter(Context context, final int index) {
		this.context = context;
		this.index = index;
		mustHasMoney = true;
		// -1 matches no row, so nothing is highlighted and removeItem ignores it until a row is
		// clicked.
		position = -1;
		initHttputils();
		initDialogLoading();
		initDialogs();
	}
	
	public void addItem(final HomepagerListBean obj) {
		this.list.add(obj);
		this.notifyDataSetChanged();
	}

	public void addItem(final List<HomepagerListBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * List.addAll throws IndexOutOfBoundsException if position is negative or greater than the
	 * current size.
	 */
	public void addItem(final List<HomepagerListBean> list, final int position) {
		this.list.addAll(position, list);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the contents in place, so the object returned by getList stays the live backing
	 * list.
	 */
	public void refreshItem(List<HomepagerListBean> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Out-of-range positions, including the initial -1, are ignored without error.
	 */
	public void removeItem(final int position) {
		if (list != null && list.size() > 0 && position < list.size()
				&& position >= 0) {
			list.remove(position);
			this.notifyDataSetChanged();
		}
	}

	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// An index outside the list throws from List.get.
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null while the list is empty; otherwise fills the row's text, then decides button
	 * visibility by state and tab, then highlight and listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (list != null && list.size() > 0) {
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_fragment_order_sub, null);
				holder = new ViewHolder();
				holder.rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
				holder.tvServiceCity = (TextView) view
						.findViewById(R.id.tv_service_city);
				holder.tvServiceHasFee = (TextView) view
						.findViewById(R.id.tv_service_has_fee);
				holder.tvServiceGoodsName = (TextView) view
						.findViewById(R.id.tv_service_goods_name);
				holder.tvServiceUserNameLable = (TextView) view
						.findViewById(R.id.tv_service_username_lable);
				holder.tvServiceUserName = (TextView) view
						.findViewById(R.id.tv_service_username);
				holder.tvServiceTime = (TextView) view
						.findViewById(R.id.tv_service_time);
				holder.tvServiceMoneyFinish = (TextView) view
						.findViewById(R.id.tv_service_price_finish);
				holder.llRespOther = (LinearLayout) view
						.findViewById(R.id.ll_service_other);
				holder.btRespCancle = (Button) view
						.findViewById(R.id.bt_service_cancle);
				holder.btRespApply = (Button) view
						.findViewById(R.id.bt_service_apply);
				holder.btRespCommon = (Button) view
						.findViewById(R.id.bt_service_common);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			ViewUtil.setText2TextView(holder.tvServiceUserName,
					list.get(position).UserName);
			// The label beside the user name shows the order state text.
			ViewUtil.setText2TextView(holder.tvServiceUserNameLable,
					list.get(position).OrderState);
			ViewUtil.setText2TextView(holder.tvServiceGoodsName, 
					list.get(position).Goodsname);
			ViewUtil.setText2TextView(holder.tvServiceHasFee,
					list.get(position).GoodsType);
			ViewUtil.setText2TextView(holder.tvServiceCity,
					list.get(position).ImplementCity);
			ViewUtil.setText2TextView(holder.tvServiceMoneyFinish,
					HomepagerListBean.getMoneyLable(list.get(position).money));
			ViewUtil.setText2TextView(holder.tvServiceTime,
					StringUtil.subStringEnd(list.get(position).AddDate, 4));
			
			// Both button areas are reset to visible because a recycled row keeps the visibility
			// of the order it showed before; the state branches below hide what does not apply.
			holder.llRespOther.setVisibility(View.VISIBLE);
			holder.btRespCommon.setVisibility(View.VISIBLE);
			
			holder.btRespCancle.setTag(list.get(position).timeMillis);
			String tagTimeMillis = (String) holder.btRespCancle.getTag();
			if (tagTimeMillis.equalsIgnoreCase(list.get(position).timeMillis)) {
				// The state is turned to text by concatenation (22 becomes "22"). In state 22, the
				// cancel/apply pair shows only while IsLeave is true and IsAgreeRefund is false.
				// States 21 and 17 hide both areas, 18 to 20 show only the labelled common button,
				// and any other state keeps both visible.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					if (list.get(position).IsLeave && !list.get(position).IsAgreeRefund) {
						holder.llRespOther.setVisibility(View.VISIBLE);
						holder.btRespCommon.setVisibility(View.GONE);
						holder.btRespApply.setText(context.getResources().getString(R.string.service_engineer_resp_apply_space));
						holder.btRespCancle.setText(context.getResources().getString(R.string.service_engineer_resp_cancle_space));
					} else {
						holder.btRespCommon.setVisibility(View.GONE);
						holder.llRespOther.setVisibility(View.GONE);
					}
				} else if ("21".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				} else if ("20".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					holder.btRespCommon.setText("完    工");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("19".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					holder.btRespCommon.setText("实    施");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("18".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					holder.btRespCommon.setText("出    发");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.VISIBLE);
				} else if ("17"
						.equalsIgnoreCase(list.get(position).OrderStateID + "")) {
					holder.btRespCommon.setText("报    价");
					holder.llRespOther.setVisibility(View.GONE);
					holder.btRespCommon.setVisibility(View.GONE);
				}
			}
			
			// the order list at index 4 shows no action buttons
			if (index == OrderFragment.indexOrderFinishedFragment) {
				// Runs after the state branches, so in this tab it overrides whatever they chose.
				holder.llRespOther.setVisibility(View.GONE);
				holder.btRespCommon.setVisibility(View.GONE);
			}
			
			// The tag holds the adapter's selected position: after clicking row 3, position is 3
			// and redrawing gives row 3 the selected background and every other row the normal
			// one.
			holder.rlRoot.setTag(this.position);
			int positionTag = (Integer) holder.rlRoot.getTag();
			if (positionTag == position) {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_selected);
			} else {
				holder.rlRoot.setBackgroundResource(R.drawable.bg_fragment_homapeger_list_item_normal);
			}
			
			// Fresh listeners bind this row's position on every call, since a recycled view would
			// otherwise keep a listener pointing at an earlier row.
			holder.rlRoot.setOnClickListener(new MyOnClickListener(ClickType.root, position));
			holder.btRespCommon.setOnClickListener(new MyOnClickListener(ClickType.common, position));
			holder.btRespCancle.setOnClickListener(new MyOnClickListener(ClickType.otherCancle, position));
			holder.btRespApply.setOnClickListener(new MyOnClickListener(ClickType.otherApply, position));
		}

		return view;
	}

	protected final class ViewHolder {
		public RelativeLayout rlRoot;
		public TextView tvServiceUserNameLable;
		public TextView tvServiceUserName;
		public TextView tvServiceGoodsName;
		public TextView tvServiceHasFee;
		public TextView tvServiceCity;
		public TextView tvServiceTime;
		public TextView tvServiceMoneyFinish;
		public LinearLayout llRespOther;
		public Button btRespCancle;
		public Button btRespApply;
		public Button btRespCommon;
	}
	
	/**
	 * All three layouts use the same left and right button ids; each dialog's own listener treats
	 * left as confirm and right as dismiss, and its CheckImageView also dismisses it.
	 */
	private void initDialogs() {
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		View	viewCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
				new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
				new CommonDialogClickListener());
		((CheckImageView)viewCommon.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(
				dialogCommon, CheckImageView.CheckClickType.dismiss);
		tvDialogTitle = (TextView)viewCommon.findViewById(R.id.tv_resp_tip);
		dialogCommon.setContentView(viewCommon);
		
		dialogApply = new Dialog(context, R.style.dialog_engineer_response);
		View	viewApply = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_left_apply, null);
		viewApply.findViewById(R.id.bt_resp_left).setOnClickListener(
				new ApplyDialogClickListener());
		viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(
				new ApplyDialogClickListener());
		etApplyMoney = (EditText)viewApply.findViewById(R.id.et_resp_money);
		etApplyReason = (EditText)viewApply.findViewById(R.id.et_resp_reason);
		((CheckImageView)viewApply.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(
				dialogApply, CheckImageView.CheckClickType.dismiss);
		dialogApply.setContentView(viewApply);

		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View	viewPrice = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText)viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(
				new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(
				new PriceDialogClickListener());
		((CheckImageView)viewPrice.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(
				dialogPrice, CheckImageView.CheckClickType.dismiss);
		dialogPrice.setContentView(viewPrice);
	}	
	
	/**
	 * Affects only later getView calls and intents.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Removes the row at whatever position the adapter holds when the response arrives, not when
	 * the request was sent.
	 */
	protected final class ApplyCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the row stays and only the error text is shown.
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			if (JsonUtil.getInt(result, "code") == 1) {
				removeItem(position);
			}
			// The server's "tip" is shown whatever the code, so a refused request still reports
			// its reason.
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			dialogLoading.dismiss();
		}
	}

	/**
	 * Same flow as ApplyCallBack, used for the price submission.
	 */
	protected final class PriceCallBack extends RequestCallBack<String> {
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
			String result = info.result;
			if (JsonUtil.getInt(result, "code") == 1) {
				removeItem(position);
			}
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			dialogLoading.dismiss();
		}
	}
	
	/**
	 * Each instance carries the row and the button kind it was created for in getView.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		private ClickType clickType;
		private int position;

		public MyOnClickListener(ClickType clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Set before any dialog shows, because every dialog listener and callback reads the
			// outer position rather than this one.
			OrderOtherAdapter.this.position = this.position;
			currOrderStateID = list.get(this.position).OrderStateID;
			// Clears the shared inputs so values typed for one order do not carry over to the
			// next.
			etPrice.setText("");
			etApplyMoney.setText("");
			etApplyReason.setText("");
			
			if (ClickType.common == clickType) {
				// State 17 opens the price dialog; any other state opens the common dialog titled
				// with that state's tip.
				if (!"17".equalsIgnoreCase(currOrderStateID+"")) {
					tvDialogTitle.setText(OrderStateID.
							id2Tip(list.get(this.position).OrderStateID));
					dialogCommon.show();
				} else {
					dialogPrice.show();
				}
			} else if (ClickType.otherApply == clickType) {
				// mustHasMoney lives in BaseHttpAdapter; within this class it is only set here and
				// logged by the apply dialog.
				mustHasMoney = true;
				dialogApply.show();
			} else if (ClickType.otherCancle == clickType) {
				mustHasMoney = false;
				// For state 22, the common dialog's confirm sends CancelService using the apply
				// fields cleared above.
				tvDialogTitle.setText(OrderStateID.
						id2Tip(list.get(this.position).OrderStateID));
				dialogCommon.show();
			} else if (ClickType.root == clickType) {
				// Selects the row and redraws so the highlight moves, then opens the detail screen
				// with the order's ids and state.
				OrderOtherAdapter.this.position = this.position;
				notifyDataSetChanged();
				Intent intent = new Intent(context, HomepagerDetailActivity.class);
				intent.putExtra("position", this.position);
				intent.putExtra("AskPriceID", list.get(this.position).AskPriceID);
				intent.putExtra("detailType", "订单");
				intent.putExtra("indexOrder", index);
				intent.putExtra("orderID", list.get(this.position).OrderID);
				intent.putExtra("orderNO", list.get(this.position).OrderNo);
				intent.putExtra("orderStateID", list.get(this.position).OrderStateID);
				// actionType is set only for states 18 to 20, and for 22 only when IsLeave is
				// false; other states send no actionType.
				if ("18".equalsIgnoreCase(list.get(this.position).OrderStateID+"")) {
					intent.putExtra("actionType", "出  发");
				} else if ("19".equalsIgnoreCase(list.get(this.position).OrderStateID+"")) {
					intent.putExtra("actionType", "实  施");
				} else if ("20".equalsIgnoreCase(list.get(this.position).OrderStateID+"")) {
					intent.putExtra("actionType", "完  工");
				} else if ("22".equalsIgnoreCase(list.get(this.position).OrderStateID+"")) {
					if(!list.get(this.position).IsLeave)
						intent.putExtra("actionType", "申请补偿");
				}
				context.startActivity(intent);
			}
		}
	}

	private final class ApplyDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Left submits the refund request; an empty amount only shows a toast and keeps the
			// dialog open, while an empty reason is still sent.
			if (R.id.bt_resp_left == v.getId()) {
				String money = etApplyMoney.getText().toString();
				String reason = etApplyReason.getText().toString();
				LogUtils.e("mustHasMoney = "+mustHasMoney);
				if (TextUtils.isEmpty(money)) {
					ToastUtil.shortAtCenter(context, "请输入金额");
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					LogUtils.e("position = "+position+" orderID = "+list.get(position).OrderID);
					params.addBodyParameter("orderID", list.get(position).OrderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", reason);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/Order/CancelService",
							params, new ApplyCallBack());
					// Dismissed right after sending; ApplyCallBack reports the outcome through the
					// loading dialog and a toast.
					dialogApply.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogApply.dismiss();
			}
		}
	}	
	
	private final class PriceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Read for both buttons but used only by the left one.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				// Without a price nothing is sent and the dialog stays open for another try.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context, context.getText(R.string.please_input_price));
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					// The price is tied to the clicked order's AskPriceID, not its OrderID.
					params.addBodyParameter("askpriceID", list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/AskPrice/EngineerPrice",
							params, new PriceCallBack());
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				LogUtils.e("index = "+index);
				dialogPrice.dismiss();
			}
		}
	}	
	
	private final class CommonDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				// State 22 sends the same CancelService request as the apply dialog, taking
				// whatever its amount and reason fields hold. Every other state instead opens
				// LocationActivity for the clicked order.
				if ("22".equalsIgnoreCase(list.get(position).OrderStateID+"")) {
					String money = etApplyMoney.getText().toString();
					LogUtils.e("position = "+position+" orderID = "+list.get(position).OrderID);
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("orderID", list.get(position).OrderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", etApplyReason.getText().toString());
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/api/Order/CancelService",
							params, new ApplyCallBack());
				} else {
					Intent intent = new Intent(context, LocationActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("indexOrder", index);
					// Sent as text, so state 18 arrives as "18".
					intent.putExtra("orderStateID", currOrderStateID+"");
					intent.putExtra("orderID",
							list.get(position).OrderID);
					context.startActivity(intent);
				}
				// Dismissed on confirm in both branches; the HTTP branch then relies on
				// ApplyCallBack for feedback.
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogCommon.dismiss();
			}
		}
	}
	
}
