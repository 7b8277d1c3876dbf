/*
 * Backs a list of price-request rows built from HomepagerListBean items, and lets the user quote a
 * price, toggle a saved state, or open a detail screen for a row. Every row click first stores
 * that row's index in the shared position field. The price dialog, the POST callback and the row
 * highlight all read that field, so they act on the last row clicked. A successful quote rewrites
 * the row's bean from the response and redraws the list. Saved state is written to or removed from
 * the local database through dbUtils.
 */
package com.lanrerix.engineer.adapter.baseadapter.price;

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
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.adapter.baseadapter.BaseHttpAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.ClickType;
import com.lanrerix.engineer.config.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PriceSubAdapter extends BaseHttpAdapter {

	/**
	 * Backing data for every adapter method; rows are shown in this list's order.
	 */
	protected List<HomepagerListBean> list = new ArrayList<HomepagerListBean>();
	/**
	 * One price dialog is built in the constructor and reused for every row, so its input is
	 * cleared before each show.
	 */
	protected Dialog dialogPrice;
	private EditText etPrice;
	/**
	 * A value of 1 hides the price area in each row and shows the second save button instead; it
	 * is also passed to the detail screen.
	 */
	protected int index;

	/**
	 * Index of the last clicked row, or -1 before any click, in which case no row is highlighted.
	 * The dialog submit and PriceCallBack read it, so it must be set before the dialog opens.
	 */
	private int position;

	public PriceSubAdapter(Context context, int index) {
		this.context = context;
		this.index = index;
		this.position = -1;
		// HTTP and the loading dialog are set up before the price dialog; PriceCallBack uses both.
		initHttputils();
		initDialogLoading();
		initDialogPrice();
	}

	public void addItem(HomepagerListBean obj) {
		this.list.add(obj);
		this.notifyDataSetChanged();
	}

	public void addItem(List<HomepagerListBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void addItem(List<HomepagerListBean> list, int position) {
		this.list.addAll(position, list);
		this.notifyDataSetChanged();
	}

	public void updateItem(int position, HomepagerListBean obj) {
		this.list.set(position, obj);
		this.notifyDataSetChanged();
	}

	public void clearItem() {
		if (null != this.list) {
			this.list.clear();
			this.notifyDataSetChanged();
		}
	}

	public void refreshItem(List<HomepagerListBean> list) {
		if (null != list) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces items in place by index, so the argument must hold at least as many items as the
	 * current list; any extra items are ignored.
	 */
	public void updateItem(List<HomepagerListBean> list) {
		for (int i = 0; i < this.list.size(); i++) {
			this.list.set(i, list.get(i));
		}
		this.notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Out-of-range or negative positions are ignored without error.
		if (null != list && list.size() > 0 && position < list.size()
				&& position >= 0) {
			this.list.remove(position);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The index is not checked, so an out-of-range position throws.
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first call per recycled view inflates the layout and caches its children in a
		// ViewHolder; later calls reuse the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fragment_price_sub, null);
			holder = new ViewHolder();
			holder.tvServiceCity = (TextView) convertView
					.findViewById(R.id.tv_service_city);
			holder.tvServiceHasFee = (TextView) convertView
					.findViewById(R.id.tv_service_has_fee);
			holder.tvServiceLimitTime = (TextView) convertView
					.findViewById(R.id.tv_service_limit_time);
			holder.tvServiceMoneyLast = (TextView) convertView
					.findViewById(R.id.tv_service_price_lowest_current);
			holder.tvServiceMoneyMy = (TextView) convertView
					.findViewById(R.id.tv_service_money_my);
			holder.tvServiceGoodsName = (TextView) convertView
					.findViewById(R.id.tv_service_goods_name);
			holder.tvServiceUserName = (TextView) convertView
					.findViewById(R.id.tv_service_username);
			holder.tvServiceTime = (TextView) convertView
					.findViewById(R.id.tv_service_time);
			holder.btPrice = (Button) convertView.findViewById(R.id.bt_price);
			holder.llPrice = (LinearLayout) convertView
					.findViewById(R.id.ll_service_price);
			holder.btCollect = (Button) convertView
					.findViewById(R.id.bt_collect);
			holder.btCollect2 = (Button) convertView
					.findViewById(R.id.bt_collect_2);
			holder.rlRoot = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bound value is set again on each call, because a recycled view may still show
		// another row's data.
		if (null != list && list.size() > 0) {
			// 上面
			ViewUtil.setText2TextView(holder.tvServiceCity,
					list.get(position).ImplementCity);
			ViewUtil.setText2TextView(holder.tvServiceHasFee,
					list.get(position).GoodsType);
			ViewUtil.setText2TextView(holder.tvServiceLimitTime,
					HomepagerListBean.getTimeLimitLabe(list.get(position).TimeLimit));
			ViewUtil.setText2TextView(holder.tvServiceMoneyLast,
					HomepagerListBean.getOfferPricelable(list.get(position).offerPrice));
			ViewUtil.setText2TextView(holder.tvServiceMoneyMy,
					HomepagerListBean.getOfferPricelable(list.get(position).LastPrice));

			// 下面
			ViewUtil.setText2TextView(holder.tvServiceGoodsName,
					list.get(position).Goodsname);
			ViewUtil.setText2TextView(holder.tvServiceUserName,
					list.get(position).UserName);
			ViewUtil.setText2TextView(holder.tvServiceTime,
					StringUtil.subStringEnd(list.get(position).AddDate, 4));

			// 选中项高亮
			holder.rlRoot.setTag(this.position);
			// The tag holds the selected index, so this compares the selected row with the row
			// being drawn. For example, after a click on row 3, only row 3 gets the selected
			// background and every other row gets the normal one.
			int positionTag = (Integer) holder.rlRoot.getTag();
			if (positionTag == position) {
				holder.rlRoot
						.setBackgroundResource(R.drawable.shape_group_rect_no_bottom_selected);
			} else {
				holder.rlRoot
						.setBackgroundResource(R.drawable.shape_group_rect_no_bottom_normal);
			}

			holder.rlRoot.setOnClickListener(new MyOnClickListener(
					ClickType.root, position));


			// 收藏操作
			holder.btCollect.setTag(list.get(position).AskPriceID);
			String tagAskPriceID = (String) holder.btCollect.getTag();
			// The tag was just set from this same ID, so the label text depends only on
			// isCollected.
			if (list.get(position).AskPriceID
					.equalsIgnoreCase(tagAskPriceID)) {
				if (list.get(position).isCollected) {
					holder.btCollect.setText("取消收藏");
					holder.btCollect2.setText("取消收藏");
				} else {
					holder.btCollect.setText("收    藏");
					holder.btCollect2.setText("收    藏");
				}
			}

			// Nothing restores the visibility when index is not 1, so a given adapter relies on
			// index staying the same.
			if (index == 1) {
				holder.llPrice.setVisibility(View.GONE);
				holder.btCollect2.setVisibility(View.VISIBLE);
			}

			// 按钮
			holder.btPrice.setOnClickListener(new MyOnClickListener(
					ClickType.common, position));
			holder.btCollect.setOnClickListener(new MyOnClickListener(
					ClickType.star, position));
			holder.btCollect2.setOnClickListener(new MyOnClickListener(
					ClickType.star, position));

			// Sets the user name again directly, after the earlier ViewUtil call.
			holder.tvServiceUserName.setText(list.get(position).UserName);

		}
		return convertView;
	}

	private void initDialogPrice() {
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		// Both buttons share one listener class, which tells them apart by view id.
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(
				new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(
				new PriceDialogClickListener());
		((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle))
				.setOnCheckedClickFinish(dialogPrice,
						CheckImageView.CheckClickType.dismiss);

		dialogPrice.setContentView(viewPrice);
	}

	private final class PriceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String price = etPrice.getText().toString();
			// The left button submits the quote. An empty field only shows a toast and keeps the
			// dialog open.
			if (R.id.bt_resp_left == v.getId()) {
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(
							context,
							context.getText(R.string.please_input_price));
				} else {
					RequestParams params = new RequestParams(XUtil.charset);
					// The quote targets the row stored in position, which the price button set
					// before opening the dialog.
					params.addBodyParameter("askpriceID",
							list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID",
							User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://engineer-service.example/api/AskPrice/EngineerPrice", params,
							new PriceCallBack());
					// The dialog closes as soon as the request is queued; progress is then shown
					// by the loading dialog from onStart.
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogPrice.dismiss();
			}

		}

	}

	private final class PriceCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			// Shows the same error text that was logged. The row is left unchanged.
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			LogUtils.e("result = " + result);
			int code = JsonUtil.getInt(result, "code");
			// Only code 1 updates the row. The tip message is shown and the loading dialog closed
			// in every case.
			if (code == 1) {
				// The bean at the current position is changed in place, so if another row was
				// clicked before the response arrived, that other row gets the data.
				HomepagerListBean bean = list.get(position);
				JSONObject jsonObject = JsonUtil.getJsonObject(result);

				bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				bean.AskPriceID = JsonUtil.getString(jsonObject, "AskPriceID");
				bean.HopeStartDate = JsonUtil.getString(jsonObject,
						"HopeStartDate");
				bean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				// The fee label is derived from the new GoodsID, not read from the response.
				bean.GoodsType = HomepagerListBean.hasFee(bean.GoodsID);
				bean.ImplementCity = JsonUtil.getString(jsonObject,
						"ImplementCity");
				// An empty TimeLimit in the response keeps the row's previous value.
				if (!TextUtils.isEmpty(JsonUtil.getString(jsonObject,
						"TimeLimit"))) {
					bean.TimeLimit = JsonUtil.getString(jsonObject, "TimeLimit");
				}
				bean.offerPrice = JsonUtil.getString(jsonObject, "offerPrice");
				bean.LastPrice = JsonUtil.getString(jsonObject, "LastPrice");
				// Writes the same bean back and calls notifyDataSetChanged so the row redraws.
				updateItem(position, bean);
			}
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			dialogLoading.dismiss();
		}

	}

	/**
	 * Each instance keeps the row index and action it was created for, since the views it is
	 * attached to are reused for other rows.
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
			// Stored first, so the dialog, the callback and the highlight in getView all refer to
			// this row.
			PriceSubAdapter.this.position = position;
			if (ClickType.common == clickType) {
				etPrice.setText("");
				dialogPrice.show();
			} else if (ClickType.star == clickType) {
				HomepagerListBean bean = list.get(position);
				boolean isCollectedOld = bean.isCollected;
				// Toggles the flag and keeps the database in step: saved beans are stored whole,
				// and unsaved ones are deleted by AskPriceID.
				if (!isCollectedOld) {
					bean.isCollected = true;
					XUtil.save(dbUtils, bean);
				} else {
					bean.isCollected = false;
					XUtil.deleteById(dbUtils, HomepagerListBean.class,
							bean.AskPriceID);
				}
				updateItem(position, bean);
			} else if (ClickType.root == clickType) {
				// Redraws the list so that the highlight moves to the clicked row before the
				// detail screen opens.
				notifyDataSetChanged();
				Intent intent = new Intent(context,
						HomepagerDetailActivity.class);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "报价");
				intent.putExtra("actionType", "修改报价");
				// The row index and the adapter's index go into the intent along with the request
				// ID, so the detail screen knows which row and which list it came from.
				intent.putExtra("position", position);
				intent.putExtra("indexPrice", index);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Holds one row's child views so getView can skip repeated findViewById calls on recycled
	 * views.
	 */
	protected final class ViewHolder {
		public TextView tvServiceCity;
		public TextView tvServiceHasFee;
		public TextView tvServiceLimitTime;
		public TextView tvServiceMoneyLast;
		public TextView tvServiceMoneyMy;
		public TextView tvServiceGoodsName;
		public TextView tvServiceUserName;
		public TextView tvServiceTime;
		public Button btPrice;
		public LinearLayout llPrice;
		public Button btCollect;
		public Button btCollect2;
		public RelativeLayout rlRoot;
	}

}
