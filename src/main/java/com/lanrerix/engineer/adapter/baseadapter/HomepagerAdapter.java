/*
 * Backs the home page list of price requests: each row shows one HomepagerListBean and offers a
 * quote button, a collect button and a row click that opens the detail screen. The field position
 * holds the row the user last picked, and both dialogs and the HTTP callback read it rather than
 * carrying their own index. A quote tap sets position and shows either the travel-fee question or
 * the price dialog; submitting a price posts it, and a reply with code 1 removes that row. Collect
 * taps flip the bean's flag and store or delete it through the base class's database helper.
 */
package com.lanrerix.engineer.adapter.baseadapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.ExtraAdditionActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.ClickType;
import com.lanrerix.engineer.config.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页fragment适配器
 *
 */
@SuppressLint("InflateParams")
public class HomepagerAdapter extends BaseHttpAdapter {
	
	/**
	 * Starts empty; each mutator below notifies the list view after it changes the rows.
	 */
	protected List<HomepagerListBean> list;
	/**
	 * Index of the selected row, set by a quote tap or a row tap; getView highlights it, and the
	 * dialogs and MyRequestCallBack act on it.
	 */
	protected int position;
	
	protected Dialog dialogCommon;
	protected Dialog dialogPrice;
	
	private TextView tvDialogTitle;
	private EditText etPrice;
	
	public HomepagerAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<HomepagerListBean>();
		// -1 matches no row index, so nothing is highlighted before the first tap.
		this.position = -1;
		// Sets up the HTTP client and loading dialog from the base class before the dialogs here,
		// so both exist before any dialog button can use them.
		initHttputils();
		initDialogLoading();
		
		initDialogPrice();
		initDialogs();
	}
	
	public void addItem(HomepagerListBean bean) {
		this.list.add(bean);
		notifyDataSetChanged();
	}
	
	public void addItem(List<HomepagerListBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void addItem(List<HomepagerListBean> list, int position) {
		// The new rows are inserted starting at this index, which must lie in 0..size or addAll
		// throws IndexOutOfBoundsException.
		this.list.addAll(position, list);
		notifyDataSetChanged();
	}
	
	public void updateItem(int position, HomepagerListBean bean) {
		this.list.set(position, bean);
		notifyDataSetChanged();
	}
	
	public void removeItem(int position) {
		// Out-of-range indexes, including -1, are ignored without notifying, so a successful reply
		// while nothing is selected changes no row.
		if (this.list!=null && this.list.size()>0 && position<this.list.size() && position>=0) {
			this.list.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void clearItem() {
		if (this.list!=null && this.list.size()>0) {
			this.list.clear();
			notifyDataSetChanged();
		}
	}
	
	public void refreshItem(List<HomepagerListBean> list) {
		// A null argument leaves the current rows untouched; an empty one clears them.
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	public void updateItem(List<HomepagerListBean> list) {
		// Overwrites index by index up to this list's size: the argument needs at least that many
		// entries, and any beyond that are not added.
		for(int i = 0; i < this.list.size(); i++) {
			this.list.set(i, list.get(i));
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift whenever rows are added or removed.
		return position;
	}
	
	public List<HomepagerListBean> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled views
		// reuse the holder and are fully rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_homepager, null);
			holder = new ViewHolder();
			holder.tvServiceCity = (TextView)convertView.findViewById(R.id.tv_service_city);
			holder.tvServiceHasFee = (TextView)convertView.findViewById(R.id.tv_service_has_fee);
			holder.tvServiceLimitTime = (TextView)convertView.findViewById(R.id.tv_service_limit_time);
			holder.tvServiceMoneyLast = (TextView)convertView.findViewById(R.id.tv_service_price_lowest_current);
			holder.tvServiceGoodsName = (TextView)convertView.findViewById(R.id.tv_service_goods_name);
			holder.tvServiceUserName = (TextView)convertView.findViewById(R.id.tv_service_username);
			holder.tvServiceTime = (TextView)convertView.findViewById(R.id.tv_service_time);
			holder.btCollect = (Button)convertView.findViewById(R.id.bt_collect);
			holder.btPrice = (Button)convertView.findViewById(R.id.bt_price);
			holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ViewUtil.setText2TextView(holder.tvServiceCity, list.get(position).ImplementCity);
		ViewUtil.setText2TextView(holder.tvServiceHasFee, list.get(position).GoodsType);
		ViewUtil.setText2TextView(holder.tvServiceLimitTime, HomepagerListBean.getTimeLimitLabe(list.get(position).TimeLimit));
		ViewUtil.setText2TextView(holder.tvServiceMoneyLast, HomepagerListBean.getOfferPricelable(list.get(position).offerPrice));
		ViewUtil.setText2TextView(holder.tvServiceGoodsName, list.get(position).Goodsname);
		ViewUtil.setText2TextView(holder.tvServiceUserName, list.get(position).UserName);
		ViewUtil.setText2TextView(holder.tvServiceTime, StringUtil.subStringEnd(list.get(position).AddDate, 4));
		
		/**
		 * 恢复item原始状态
		 */
		holder.rlRoot.setTag(this.position);
		// The tag is written from the selected index and read straight back, so positionTag is the
		// selected row; with position 2 only row 2 gets the selected background, and with -1 none
		// does.
		int positionTag = (Integer) holder.rlRoot.getTag();
		if (positionTag == position) {
			holder.rlRoot.setBackgroundResource(R.drawable.shape_group_rect_no_bottom_selected);
		} else {
			holder.rlRoot.setBackgroundResource(R.drawable.shape_group_rect_no_bottom_normal);
		}
		// Each bind makes new listeners that capture this row's index, so a recycled view fires
		// for the row it now shows, not the one it showed before.
		holder.rlRoot.setOnClickListener(new MyOnClickListener(ClickType.root, position));
		
		if (list != null && list.size() > 0) {
			holder.tvServiceUserName.setText(list.get(position).UserName);
			holder.btCollect.setTag(list.get(position).AskPriceID);
			String tagAskPriceID = (String) holder.btCollect.getTag();
			if (list.get(position).AskPriceID.equalsIgnoreCase(tagAskPriceID)){
				// The label follows isCollected, which the star click flips before updateItem
				// redraws the row.
				if (list.get(position).isCollected) {
					holder.btCollect.setText("取消收藏");
				} else {
					holder.btCollect.setText("收    藏");
				}
			}
			holder.btPrice.setOnClickListener(new MyOnClickListener(ClickType.common, position));
			holder.btCollect.setOnClickListener(new MyOnClickListener(ClickType.star, position));
		}
		return convertView;
	}
	
	private void initDialogs() {
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		View viewCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		// The dialog asks whether the customer should supply travel expenses; the left button
		// opens ExtraAdditionActivity for that, the right one moves on to the price dialog.
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(new CommonDialogClickListener());
		
		CheckImageView civCancle = (CheckImageView)viewCommon.findViewById(R.id.civ_resp_cancle);
		civCancle.setOnCheckedClickFinish(dialogCommon, CheckImageView.CheckClickType.dismiss);
		tvDialogTitle = (TextView)viewCommon.findViewById(R.id.tv_resp_tip);
		tvDialogTitle.setText("是否需要客户提供差旅费");
		dialogCommon.setContentView(viewCommon);
	}
	
	private final class CommonDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				dialogCommon.dismiss();
				Intent intent = new Intent(context, ExtraAdditionActivity.class);

				// Passes the selected row's AskPriceID and index so the next screen can refer back
				// to that row.
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("position", position);
				
				context.startActivity(intent);
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogCommon.dismiss();
				dialogPrice.show();
			}
		}
	}
	
	private void initDialogPrice() {
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_price, null);
		etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(new PriceDialogClickListener());
		
		CheckImageView civCancle = (CheckImageView)viewPrice.findViewById(R.id.civ_resp_cancle);
		civCancle.setOnCheckedClickFinish(dialogPrice, CheckImageView.CheckClickType.dismiss);
		
		dialogPrice.setContentView(viewPrice);
	}
	
	private final class PriceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Read before the button check, though only the left button uses it.
			String price = etPrice.getText().toString();
			
			if (R.id.bt_resp_left == v.getId()) {
				if (TextUtils.isEmpty(price)) {
					// An empty price only shows a toast and leaves the dialog open for input.
					ToastUtil.shortAtCenter(context, context.getText(R.string.please_input_price));
				} else {
					// send2server
					RequestParams params = new RequestParams(XUtil.charset);
					// Posts the selected row's AskPriceID, the logged-in user's id and the typed
					// price; the dialog closes at once, and the outcome arrives through
					// MyRequestCallBack.
					params.addBodyParameter("askpriceID", list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/api/AskPrice/EngineerPrice", params, new MyRequestCallBack());
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogPrice.dismiss();
			}
		}
	}

	private final class MyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			// The loading dialog stays up from the start of the request until onFailure or
			// onSuccess dismisses it.
			dialogLoading.show();
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			
			// Code 1 removes the row that position names when the reply arrives; any other code
			// keeps the list, and the server's tip text is shown either way.
			if (1 == JsonUtil.getInt(result, "code")) {
				removeItem(HomepagerAdapter.this.position);
			}
			dialogLoading.dismiss();
			ToastUtil.longAtCenterInThread(context, JsonUtil.getString(result, "tip"));
		}
	}
	
	private final class MyOnClickListener implements View.OnClickListener {
		
		private ClickType clickType;
		private int position;
		
		public MyOnClickListener(ClickType clickType, int position) {
			this.clickType = clickType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (ClickType.common == clickType) {
				HomepagerAdapter.this.position = position;
				//打开报价dialog
				etPrice.setText("");
				// Fault-and-maintenance goods first ask the travel-fee question in dialogCommon;
				// all other goods go straight to the price dialog.
				if (HomepagerListBean.GOODS_ID_FAULT_AND_MAINTENANCE.equalsIgnoreCase(list.get(position).GoodsID)) {
					dialogCommon.show();
				} else {
					dialogPrice.show();
				}
			} else if (ClickType.star == clickType) {
				HomepagerListBean bean = list.get(position);
				boolean isCollectedOld = bean.isCollected;
				
				// Collecting saves the bean to the local database; uncollecting deletes the stored
				// record by its AskPriceID.
				if (!isCollectedOld) {
					// 表示没有收藏，变成收藏
					bean.isCollected = true;
					XUtil.save(dbUtils, bean);
				} else {
					// 已经收藏的，取消收藏
					bean.isCollected = false;
					XUtil.deleteById(dbUtils, HomepagerListBean.class, bean.AskPriceID);
				}
				
				// Writes the same bean back and notifies, which reruns getView to swap the button
				// label.
				updateItem(position, bean);
			} else if (ClickType.root == clickType) {
				HomepagerAdapter.this.position = position;
				// Redraws so getView moves the highlight to this row before the detail screen
				// opens.
				notifyDataSetChanged();
				
				//打开详情
				Intent intent = new Intent(context, HomepagerDetailActivity.class);
				
				// Extras tell the detail screen which request to load, its index and goods id, and
				// the labels it shows.
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("detailType", "主页");
				intent.putExtra("actionType", "报  价");
				intent.putExtra("position", position);
				intent.putExtra("GoodsID", list.get(position).GoodsID);
				context.startActivity(intent);
			}
		}
	}
	
	protected final class ViewHolder {
		public RelativeLayout rlRoot;
		public TextView tvServiceCity;
		public TextView tvServiceHasFee;
		public TextView tvServiceLimitTime;
		public TextView tvServiceMoneyLast;
		public TextView tvServiceGoodsName;
		public TextView tvServiceUserName;
		public TextView tvServiceTime;
		public Button btCollect;
		public Button btPrice;
	}

}
