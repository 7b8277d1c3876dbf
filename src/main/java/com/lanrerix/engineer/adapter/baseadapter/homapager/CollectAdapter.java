/*
 * Shows a list of saved price-request items in an Android list view and lets the user act on each
 * row. A row's buttons can open a price dialog, remove the item from the local database and from
 * the list, toggle an edit flag, or open a detail screen. The price button stores the row index in
 * the shared position field. The dialog's submit button later reads that field to POST the entered
 * price and shows the server's tip message through a loading-dialog callback. The HTTP client,
 * database handle, loading dialog and context come from the base adapter and are set up in the
 * constructor.
 */
package com.lanrerix.engineer.adapter.baseadapter.homapager;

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
import android.widget.ImageView;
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
import com.lanrerix.engineer.fragment.HomepagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the rows and the price dialog are inflated without a parent view, which is what this
 * annotation keeps lint quiet about.
 */
@SuppressLint("InflateParams")
public class CollectAdapter extends BaseHttpAdapter {

	/** 点击出价的item位置 */
	private int position;
	/**
	 * Backing data for every row. getList and list() hand out this same instance, so changes made
	 * through them show only after notifyDataSetChanged.
	 */
	protected List<HomepagerListBean> list;
	/**
	 * Built once in the constructor and reused for every price entry, so etPrice must be cleared
	 * before each showing.
	 */
	protected Dialog dialogPrice;
	
	/**
	 * context is assigned first because the HTTP, loading-dialog and price-dialog setup that
	 * follow all need it.
	 */
	public CollectAdapter(Context context) {
		this.context = context;
		list = new ArrayList<HomepagerListBean>();
		initHttputils();
		initDialogLoading();
		initDialogPrice();
	}

	/** ================================== 有关list item的各种操作 ================================== */
	/**
	 * 在list末尾添加Item
	 */
	public void addItem(HomepagerListBean obj) {
		list.add(obj);
		notifyDataSetChanged();
	}

	/**
	 * 在list末尾添加Item
	 */
	public void addItem(List<HomepagerListBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 修改某个位置上的Item
	 */
	public void updateItem(int pisition, HomepagerListBean obj) {
		// The index must already exist in the list, or List.set throws.
		list.set(pisition, obj);
		notifyDataSetChanged();
	}

	/**
	 * 修改listview. 例如参数为长为30的list，则修改listview中前30个item.
	 */
	public void updateItem(List<HomepagerListBean> list) {
		// Only the overlap is replaced: with 30 new beans and 20 existing rows, rows 0 to 19
		// change and the other 10 beans are dropped.
		for (int i = 0; (i < list.size() && i < this.list.size()); i++) {
			this.list.set(i, list.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * 清空list
	 */
	public void clearItem() {
		// Does nothing, and does not notify, when the list is already empty.
		if (list != null && list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除某个位置上的Item
	 */
	public void removeItem(int position) {
		// A negative or too-large index is ignored rather than throwing.
		if (list != null && list.size() > 0 && position < list.size() && position >= 0) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * 清空list并且添加Item
	 */
	public void refreshItem(List<HomepagerListBean> list) {
		// The clear notifies only if there were rows, and the second notify shows the new data.
		clearItem();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Goes straight to List.get, so an index outside the list throws.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids are not stable across removals.
		return position;
	}

	public List<HomepagerListBean> getList() {
		return list;
	}

	/**
	 * Caches one row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	protected final class ViewHolder {
		public TextView tvServiceCity; // 服务城市
		public TextView tvServiceHasFee; // 服务项目(付费服务/免费服务)
		public TextView tvServiceLimitTime; // 限制时间
		public TextView tvServiceMoneyLast; // 最底价格
		public TextView tvServiceMoneyMy;  // 我的出价
		public TextView tvServiceMoneyMyKey; // 我的出价key
		public TextView tvServiceGoodsName; // 商品名
		public TextView tvServiceUserName; // 厂商名
		public TextView tvServiceTime; // 实施时间

		public Button btPrice; // 点击出价
		public LinearLayout llPrice; // 点击出价
		public Button btCollect; // 收藏
		public Button btCollect2; // 收藏
		public ImageView ivCollectionPen; // 收藏铅笔编辑
		public RelativeLayout rlRoot; // 整个item
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_collect, null);
			holder = new ViewHolder();
			holder.tvServiceCity = (TextView) convertView.findViewById(R.id.tv_service_city);
			holder.tvServiceHasFee = (TextView) convertView.findViewById(R.id.tv_service_has_fee);
			holder.tvServiceLimitTime = (TextView) convertView.findViewById(R.id.tv_service_limit_time);
			holder.tvServiceMoneyLast = (TextView) convertView.findViewById(R.id.tv_service_price_lowest_current);
			holder.tvServiceMoneyMy = (TextView) convertView.findViewById(R.id.tv_service_money_my);
			holder.tvServiceMoneyMyKey = (TextView) convertView.findViewById(R.id.tv_service_money_my_key);
			holder.tvServiceGoodsName = (TextView) convertView.findViewById(R.id.tv_service_goods_name);
			holder.tvServiceUserName = (TextView) convertView.findViewById(R.id.tv_service_username);
			holder.tvServiceTime = (TextView) convertView.findViewById(R.id.tv_service_time);
			holder.btPrice = (Button) convertView.findViewById(R.id.bt_price);
			holder.llPrice = (LinearLayout) convertView.findViewById(R.id.ll_service_price);
			holder.btCollect = (Button) convertView.findViewById(R.id.bt_collect);
			holder.btCollect2 = (Button) convertView.findViewById(R.id.bt_collect_2);
			holder.ivCollectionPen = (ImageView) convertView.findViewById(R.id.iv_collection_pen);
			holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row view is reused, so each field below is written on every bind to overwrite
		// values left from another item.
		if (list != null && list.size() > 0) {
			/** 服务城市	 */
			ViewUtil.setText2TextView(holder.tvServiceCity, list.get(position).ImplementCity);
			/** 服务项目(付费服务/免费服务)	 */
			ViewUtil.setText2TextView(holder.tvServiceHasFee, list.get(position).GoodsType);
			/** 限制时间	 */
			ViewUtil.setText2TextView(holder.tvServiceLimitTime, HomepagerListBean.getTimeLimitLabe(list.get(position).TimeLimit));
			/** 最底价格	 */
			ViewUtil.setText2TextView(holder.tvServiceMoneyLast, HomepagerListBean.getOfferPricelable(list.get(position).offerPrice));
			/** 厂商 出价	 */
			ViewUtil.setText2TextView(holder.tvServiceMoneyMy, HomepagerListBean.getOfferPricelable(list.get(position).LastPrice));
			
			/**
			 * 来自主页模块时隐藏出价项
			 */
			if (HomepagerFragment.class.getSimpleName().equalsIgnoreCase(list.get(position).moduleName)) {
				/** 我的出价	 */
				holder.tvServiceMoneyMy.setVisibility(View.GONE);
				holder.tvServiceMoneyMyKey.setVisibility(View.GONE);
			} else {
				/** 我的出价	 */
				holder.tvServiceMoneyMy.setVisibility(View.VISIBLE);
				// Visibility is set in both branches because a recycled row may still hold the
				// state it had for a home-page item.
				holder.tvServiceMoneyMyKey.setVisibility(View.VISIBLE);
			}
			/** 商品名	 */
			ViewUtil.setText2TextView(holder.tvServiceGoodsName, list.get(position).Goodsname);
			/** 厂商名	 */
			ViewUtil.setText2TextView(holder.tvServiceUserName, list.get(position).UserName);
			/** 实施时间	 */
			ViewUtil.setText2TextView(holder.tvServiceTime, StringUtil.subStringEnd(list.get(position).AddDate, 4));
			
			// A fresh listener is attached on each bind so it carries the position this view
			// currently shows.
			holder.rlRoot.setOnClickListener(new MyOnClickListener(ClickType.root, position));
			
			holder.tvServiceUserName.setText(list.get(position).UserName);
			// The ID stored in the tag is read back just below, so the checks compare the row's
			// own AskPriceID with itself.
			holder.btCollect.setTag(list.get(position).AskPriceID);
			holder.ivCollectionPen.setTag(list.get(position).AskPriceID);
			
			String tagAskPriceID = (String) holder.btCollect.getTag();
			if (list.get(position).AskPriceID.equalsIgnoreCase(tagAskPriceID)) {
				if (list.get(position).isCollected) {
					holder.btCollect.setText("取消收藏");
					holder.btCollect2.setText("取消收藏");
				} else {
					holder.btCollect.setText("收    藏");
					holder.btCollect2.setText("收    藏");
				}
			}
			
			/** 是否可以编辑	 */
			if (list.get(position).canEdit) {
				// The pen shows only for beans whose canEdit is set.
				holder.ivCollectionPen.setVisibility(View.VISIBLE);
			} else {
				holder.ivCollectionPen.setVisibility(View.GONE);
			}
			
			/** 编辑状态及是否失效	 */
			if (list.get(position).AskPriceID.equalsIgnoreCase(tagAskPriceID)) {
				if (list.get(position).isEdited) {
					holder.ivCollectionPen.setImageResource(R.drawable.ic_activity_collect_pen_selected);
				} else {
					holder.ivCollectionPen.setImageResource(R.drawable.ic_activity_collect_pen_normal);
				}
				
				// Failed items hide the price area and show the second collect button in its
				// place.
				if (list.get(position).isFailed) {
					holder.llPrice.setVisibility(View.GONE);
					holder.btCollect2.setVisibility(View.VISIBLE);
				} else {
					holder.llPrice.setVisibility(View.VISIBLE);
					holder.btCollect2.setVisibility(View.GONE);
				}
			}
			
			// Both collect buttons use the star action, so either one removes the item.
			holder.btPrice.setOnClickListener(new MyOnClickListener(ClickType.common, position));
			holder.ivCollectionPen.setOnClickListener(new MyOnClickListener(ClickType.pen, position));
			holder.btCollect2.setOnClickListener(new MyOnClickListener(ClickType.star, position));
			holder.btCollect.setOnClickListener(new MyOnClickListener(ClickType.star, position));
		}
		return convertView;
	}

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
			if (ClickType.common == clickType) {
				// Saves the tapped row for PriceDialogClickListener, which reads this field when
				// the price is submitted.
				CollectAdapter.this.position = position;
				// Clears the text left from any earlier row, since the dialog is shared.
				etPrice.setText("");
				dialogPrice.show();
			} else if (ClickType.star == clickType) {
				// Deletes the local database record by AskPriceID first, while the bean is still
				// in the list, and then removes the row.
				XUtil.deleteById(dbUtils, HomepagerListBean.class, list.get(position).AskPriceID);
				removeItem(position);
			} else if (ClickType.pen == clickType) {
				HomepagerListBean bean = list.get(position);
				boolean isEditedOld = bean.isEdited;
				
				// Flips isEdited; updateItem then redraws so the pen icon switches between its
				// selected and normal images.
				if (!isEditedOld) {
					bean.isEdited = true;
				} else {
					bean.isEdited = false;
				}
				updateItem(position, bean);
			} else if (ClickType.root == clickType) {
				// Passes the row index, ID and failed flag to the detail screen.
				Intent intent = new Intent(context, HomepagerDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("AskPriceID", list.get(position).AskPriceID);
				intent.putExtra("isFailed", list.get(position).isFailed);
				
				/**
				 * 根据来源模块设置详情类型
				 */
				if (HomepagerFragment.class.getSimpleName().equalsIgnoreCase(list.get(position).moduleName)) {
					// Items whose moduleName matches the home-page fragment's class name open as
					// the home-page detail type; all others open as the price type.
					intent.putExtra("detailType", "主页");
				} else {
					intent.putExtra("detailType", "报价");
				}
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Wraps the price POST: the loading dialog shows at start and closes on both success and
	 * failure.
	 */
	private final class MyRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Shows only the "tip" field of the JSON reply as a long centred toast.
			String tip = JsonUtil.getString(info.result, "tip");
			ToastUtil.longAtCenterInThread(context, tip);
			dialogLoading.dismiss();
		}

	}
	
	/**
	 * Assigned in initDialogPrice, so it is set before any price click can reach the dialog.
	 */
	private EditText etPrice;
	/**
	 * 点击价格dialog后回调事件
	 */
	private final class PriceDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The text is read before the button is checked, though only the submit branch uses
			// it.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				// Empty input shows a toast and leaves the dialog open so the user can type a
				// price.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context, context.getText(R.string.please_input_price));
				} else {
					// The body carries the AskPriceID of the row saved in position, the current
					// user's id and the raw entered text.
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("askpriceID", list.get(position).AskPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/api/AskPrice/EngineerPrice", params, new MyRequestCallBack());
					// The dialog closes as soon as the request is sent, so the result reaches the
					// user only through the callback's toast.
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogPrice.dismiss();
			}
		}
	}
	/**
	 * Builds the shared price dialog: the text field, submit and cancel buttons, and a check image
	 * that dismisses it.
	 */
	private void initDialogPrice() {
		dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
		View viewPrice = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_price, null);
		// =============================== price填写 =============================
		etPrice = (EditText)viewPrice.findViewById(R.id.et_resp_price);
		// Each button gets its own listener of the same class, which branches on the clicked
		// view's id.
		viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(new PriceDialogClickListener());
		viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(new PriceDialogClickListener());
		((CheckImageView)viewPrice.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(dialogPrice, CheckImageView.CheckClickType.dismiss);
		// =============================== price填写 =============================
		dialogPrice.setContentView(viewPrice);
	}

	/**
	 * Returns the same list instance as getList.
	 */
	public List<HomepagerListBean> list() {
		return list;
	}
}
