/*
 * Drives one detail screen that shows a quote request in one of three modes, chosen by the
 * detailType extra: 主页 (home), 报价 (quote) or 订单 (order). onCreate reads the Intent extras, then
 * wires views, sets the first layout, builds the dialogs, and posts the detail request. Its
 * callback fills every view from one JSON object and picks the submit button's label and
 * visibility. Clicks on that button open one of three dialogs, or another activity whose result
 * comes back through onActivityResult and is posted to the server. Static BaseEvent fields carry
 * refresh flags and the list position between this screen and other screens.
 */
package com.lanrerix.engineer.activity.homepager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.listener.CommonClickListener;
import com.lanrerix.common.listener.clickcore.ClickType;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.common.view.InnerListView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.activity.ExtraAdditionActivity;
import com.lanrerix.engineer.activity.LocationActivity;
import com.lanrerix.engineer.activity.TextActivity;
import com.lanrerix.engineer.adapter.baseadapter.homapager.ServiceGoalAdapter;
import com.lanrerix.engineer.bean.DeviceBean;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.OrderStateID;
import com.lanrerix.engineer.config.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @desc 主页列表的详情页。 用于订单、报价、主页三种详情展示
 */
@SuppressLint("InflateParams")
public class HomepagerDetailActivity extends BaseAcvtivity {
	/**
	 * Request code for the extra-addition screen. Its result carries transID, hotelID and price,
	 * and onActivityResult posts them straight to the price API.
	 */
	public final static int requestCodeCanPrice = 100;
	/**
	 * Request code for the remark editor. Its result carries the new remark, which
	 * onActivityResult stores in mark and then posts.
	 */
	public final static int requestRemarkCanPrice = 200;

	private TextView tvDialogTitle;
	/**
	 * One-based page counter for the "load more devices" request. The click handler increments it
	 * before each request, and a failed request decrements it again.
	 */
	protected int pageindex = 1;
	private InnerListView listView;
	private ServiceGoalAdapter adapter;
	/**
	 * Filled only from an extra-addition result and sent with every later price or remark post. It
	 * stays null until that screen has returned once.
	 */
	private String transID;
	/**
	 * Remark text: filled from the quote-mode response, replaced by the remark editor's result,
	 * then sent by both requestMarkApi and requestPriceApi.
	 */
	private String mark;
	private String hotelID;
	private String TransportationType;
	private String HotelType;

	/**
	 * Compared case-insensitively against "主页", "报价" and "订单" throughout. Any other value leaves
	 * the request URL empty and matches no layout branch.
	 */
	private String detailType; // 主页、报价、订单
	private String askPriceID = null;
	private String orderID = null;// 订单ID
	/**
	 * True when a row keyed by askPriceID exists in the local database. The star click flips it
	 * together with the saved row.
	 */
	private boolean hasCollected;// 是否已经收藏 askPriceID
	/**
	 * Collected copy of the current detail. setupBean overwrites its fields after each response,
	 * and the star click saves it.
	 */
	private HomepagerListBean bean;// 当前请求的bean
	/**
	 * Submit-button label, which doubles as the click-dispatch key. The strings set in
	 * setupButton, including their double spaces, must match those tested in MyOnClickListener
	 * exactly.
	 */
	private String actionType; // 动作类型
	protected String orderNO;
	/**
	 * Taken first from the Intent and then replaced by OrderStateID from each response. It feeds
	 * the confirmation title and the LocationActivity extras.
	 */
	private int orderStateID;
	private ImageView ivStar;
	private int indexOrder;
	private int indexPrice;
	/**
	 * List position of the item that opened this screen. It defaults to -1 when the extra is
	 * absent and is copied into BaseEvent.position after successful actions.
	 */
	private int position;
	/**
	 * Together with indexPrice == 1, hides the submit button in quote mode.
	 */
	private boolean isFailed;
	/**
	 * Set from the response. When it equals GOODS_ID_FAULT_AND_MAINTENANCE, quoting first asks the
	 * travel-expense question.
	 */
	private String GoodsID;
	/**
	 * Tells the shared confirmation dialog which path its left button takes. When true, it opens
	 * the extra-addition screen; otherwise it opens LocationActivity for an order step.
	 */
	private boolean isGotoExtra;

	/**
	 * Number dialled by the phone icon. Each response rewrites it, falling back from Phone to
	 * ContactTelphone when Phone is empty.
	 */
	private String phoneNum;

	/**
	 * The order of steps matters. The extras must be read before initView, because initView looks
	 * up the collected row by askPriceID. initDialogs must run before any click, because every
	 * click clears the dialog EditTexts. The request is sent last, so its callback finds the views
	 * and dialogs already built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homapager_detail);
		// Reset on every creation, so only a "报  价" click that passes the goods check can route
		// the shared dialog to the extra-addition screen.
		isGotoExtra = false;
		// 获取Intent传递过来的数据
		askPriceID = this.getIntent().getStringExtra("AskPriceID");
		orderID = this.getIntent().getStringExtra("orderID");
		detailType = this.getIntent().getStringExtra("detailType");
		orderNO = this.getIntent().getStringExtra("orderNO");
		actionType = this.getIntent().getStringExtra("actionType");
		// Defaults to 0 when the caller passes no state. setupButton replaces it once the response
		// arrives.
		orderStateID = this.getIntent().getIntExtra("orderStateID", 0);
		indexOrder = this.getIntent().getIntExtra("indexOrder", 0);
		pageindex = 1;
		// Published to the static BaseEvent so other screens can read which order tab opened this
		// detail.
		BaseEvent.indexOrder = indexOrder;
		LogUtils.e("indexOrder = " + indexOrder);
		indexPrice = this.getIntent().getIntExtra("indexPrice", 0);
		// -1 when the extra is absent. That is the same value the callbacks write to
		// BaseEvent.position on failure.
		position = this.getIntent().getIntExtra("position", -1);
		isFailed = this.getIntent().getBooleanExtra("isFailed", false);
		GoodsID = this.getIntent().getStringExtra("GoodsID");

		hasCollected = false;
		// Cleared here so that only a flag raised after this screen opened triggers the label
		// advance in onResume.
		BaseEvent.canRefreshOrderDetail = false;
		// 初始化界面
		bean = new HomepagerListBean();
		// Performs only the work that needs no server data: click wiring, the collected-star state
		// from the local database, and the device list adapter.
		initView();
		switchLayoutForDetail();
		initDialogs();
		loadJsonData();
	}

	/**
	 * The local lookup uses askPriceID as the key. This matches bean.id, which setupBean sets to
	 * askPriceID before the star click saves it.
	 */
	@Override
	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		findViewById(R.id.iv_load_more).setOnClickListener(
				new MyOnClickListener());
		findViewById(R.id.tv_submit).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_tel).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ll_service_mark).setOnClickListener(
				new MyOnClickListener());
		// 判断是否已经收藏
		HomepagerListBean bean = XUtil.findById(dbUtils,
				HomepagerListBean.class, askPriceID);

		ivStar = (ImageView) findViewById(R.id.iv_star);
		// A found row only changes the star icon and hasCollected. The row's contents are not used
		// to fill the screen.
		if (bean != null) {
			hasCollected = true;
			ivStar.setImageResource(R.drawable.ic_star_selected);
		}
		ivStar.setOnClickListener(new MyOnClickListener());

		/** 「设备」列表说明 */
		listView = (InnerListView) findViewById(R.id.lv);
		// The inner list is given its enclosing ScrollView so it can scroll that view to the top.
		listView.scroll2Top((ScrollView) findViewById(R.id.sv));
		adapter = new ServiceGoalAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * Refreshes after returning from another screen only when BaseEvent.canRefreshOrderDetail was
	 * raised. It then clears the flag so the label advances once per raise.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseEvent.canRefreshOrderDetail) {
			BaseEvent.canRefreshOrderDetail = false;
			refrestOrderDetail();
		}
	}

	/**
	 * Advances the order-state label locally, without a new request: "待出发" becomes "待实施", "待实施"
	 * becomes "待完工", and "待完工" becomes "已完工". Any other text hides the label. The submit button is
	 * always hidden afterwards, so a finished step cannot be submitted twice.
	 */
	private void refrestOrderDetail() {
		TextView textView = (TextView) findViewById(R.id.tv_service_username_lable);
		String lable = textView.getText().toString();
		// The label text compared here is the OrderState string that setTextForTextView wrote in
		// order mode.
		if ("待出发".equalsIgnoreCase(lable)) {
			textView.setText("待实施");
		} else if ("待实施".equalsIgnoreCase(lable)) {
			textView.setText("待完工");
		} else if ("待完工".equalsIgnoreCase(lable)) {
			textView.setText("已完工");
		} else {
			textView.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_submit).setVisibility(View.GONE);
	}

	/** 联网获取json数据 */
	private void loadJsonData() {
		// Stays empty when detailType matches none of the three modes. The request is still sent
		// with that empty URL.
		String url = "";
		RequestParams params = new RequestParams(XUtil.charset);
		// Home and quote modes post to the quote-detail endpoint. Order mode posts to the
		// order-detail endpoint. The body keys differ between them, and each key is sent exactly
		// as spelled.
		if ("主页".equalsIgnoreCase(detailType)
				|| "报价".equalsIgnoreCase(detailType)) {
			url = "http://service.example/api/AskPrice/AskPriceDetail";
			params.addBodyParameter("askpriceID", askPriceID);
			params.addBodyParameter("engineerID", User.getUserId(context));
		} else if ("订单".equalsIgnoreCase(detailType)) {
			url = "http://service.example/api/Order/OrderDetail";
			params.addBodyParameter("OrderID", orderID);
			params.addBodyParameter("enginnerID", User.getUserId(context));
		}
		LogUtils.e("askpriceID = " + askPriceID + " engineerID = "
				+ User.getUserId(context) + " OrderID = " + orderID);
		// The POST is asynchronous. MyRequestCallBack shows the loading dialog when it starts, and
		// refreshAllViewByJsonData dismisses it on success.
		this.httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new MyRequestCallBack());
	}

	/** EventBus 事件回调，不做处理 */
	public void onEvent(JSONObject jObject) {
	}

	/**
	 * Handles the first detail response. On failure it toasts the error and dismisses the loader,
	 * leaving the layout from switchLayoutForDetail unfilled.
	 */
	private final class MyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			// dialogLoading comes from the base activity.
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// The whole response body is the detail object, and every field is read from its top
			// level.
			String result = info.result;
			// 刷新界面
			JSONObject jsonObject = JsonUtil.getJsonObject(result);
			String tip = JsonUtil.getString(jsonObject, "tip");

			// The server's tip is shown only when it is non-empty. The views are refreshed either
			// way.
			if (!TextUtils.isEmpty(tip)) {
				ToastUtil.longAtCenterInThread(context, tip);
			}
			refreshAllViewByJsonData(jsonObject);
		}
	}

	/**
	 * Fills the whole screen from one detail object. setupButton runs last, so its visibility
	 * choices for the submit button and the time-limit row override anything set earlier in this
	 * pass. PriceCallBack calls this a second time with the price response.
	 */
	private void refreshAllViewByJsonData(JSONObject jsonObject) {
		// Phone lookup falls back to ContactTelphone when Phone is empty. For example,
		// {"ContactTelphone":"x"} makes phoneNum "x".
		phoneNum = JsonUtil.getString(jsonObject, "Phone");
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = JsonUtil.getString(jsonObject, "ContactTelphone");
		}
		// Re-shows the mode-specific sections after data arrives, on top of the initial layout set
		// in onCreate.
		swtichLableView();
		setupBean(jsonObject);
		setTextForTextView(jsonObject);
		setupAdapter(jsonObject);
		setupButton(jsonObject);
		// Always hidden after a refresh, even in quote mode, where switchLayoutForDetail had shown
		// it.
		findViewById(R.id.line_service_mark).setVisibility(View.GONE);
		if ("订单".equalsIgnoreCase(detailType)) {
			findViewById(R.id.iv_star).setVisibility(View.GONE);
		}
		dialogLoading.dismiss();
	}

	/**
	 * Copies the fields a collected entry needs. id and AskPriceID both take askPriceID, so save
	 * and delete in the star handler hit the same row that initView looks up.
	 */
	private void setupBean(JSONObject jsonObject) {
		bean.AskPriceID = askPriceID;
		bean.id = askPriceID;
		bean.ImplementCity = JsonUtil.getString(jsonObject, "ImplementCity");
		bean.GoodsType = JsonUtil.getString(jsonObject, "GoodsType");
		bean.TimeLimit = JsonUtil.getString(jsonObject, "TimeLimit");
		bean.offerPrice = JsonUtil.getString(jsonObject, "offerPrice");
		bean.Goodsname = JsonUtil.getString(jsonObject, "Goodsname");
		// The goods name is read from Goodsname first and from GoodsName when that is empty,
		// because both spellings are accepted.
		if (TextUtils.isEmpty(bean.Goodsname)) {
			bean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
		}
		bean.UserName = JsonUtil.getString(jsonObject, "UserName");
		bean.HopeStartDate = JsonUtil.getString(jsonObject, "HopeStartDate");
	}

	/** 设置与State相关的东西 */
	public void setupButton(JSONObject jsonObject) {
		// Stored for the click handler and the LocationActivity extras. The same value is read
		// again below as a string for the comparisons.
		orderStateID = JsonUtil.getInt(jsonObject, "OrderStateID");
		// 订单状态ID
		String currOrderStateID = JsonUtil.getInt(jsonObject, "OrderStateID")
				+ "";
		// Each state from 18 to 22 picks an action label and hides the time-limit row. For
		// example, 20 gives "完  工". States 21 and 17 also hide the submit button. Any state
		// outside 17 to 22 clears the label.
		if ("22".equalsIgnoreCase(currOrderStateID)) {
			actionType = "申请补偿";
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
		} else if ("21".equalsIgnoreCase(currOrderStateID)) {
			actionType = null;
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
			findViewById(R.id.tv_submit).setVisibility(View.GONE);
		} else if ("20".equalsIgnoreCase(currOrderStateID)) {
			actionType = "完  工";
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
		} else if ("19".equalsIgnoreCase(currOrderStateID)) {
			actionType = "实  施";
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
		} else if ("18".equalsIgnoreCase(currOrderStateID)) {
			actionType = "出  发";
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
		} else if ("17".equalsIgnoreCase(currOrderStateID)) {
			// This branch leaves actionType as it was before the call, whether that came from the
			// Intent or from an earlier response.
			findViewById(R.id.tv_service_limit_time).setVisibility(View.GONE);
			findViewById(R.id.tv_submit).setVisibility(View.GONE);
		} else {
			actionType = null;
		}

		// 根据界面的类型确定本地显示的动作
		if ("主页".equalsIgnoreCase(detailType)) {
			// Home and quote modes replace whatever the order state chose. For example, a home
			// detail with OrderStateID 20 still shows "报  价".
			actionType = "报  价";
		} else if ("报价".equalsIgnoreCase(detailType)) {
			actionType = "修改报价";
		}
		// The label is written before the visibility rules below, which only show or hide the
		// button.
		ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_submit),
				actionType);

		// These two flags only matter for an order in state 22.
		boolean IsLeave = JsonUtil.getBoolean(jsonObject, "IsLeave");
		boolean IsAgreeRefund = JsonUtil
				.getBoolean(jsonObject, "IsAgreeRefund");

		// 设置 动作
		if ("报价".equalsIgnoreCase(detailType)) {
			LogUtils.e("indexPrice = " + indexPrice + "  isFailed = "
					+ isFailed);
			// In quote mode the button is hidden when indexPrice is 1 or the isFailed extra is
			// true. Otherwise it keeps the visibility set earlier.
			if (1 == indexPrice || isFailed) {
				findViewById(R.id.tv_submit).setVisibility(View.GONE);
			}
		}
		// 根据订单的状态确定动作
		if ("订单".equalsIgnoreCase(detailType)) {
			// For example, state 22 with IsLeave true and IsAgreeRefund false shows the "申请补偿"
			// button. If IsAgreeRefund is true, the button is hidden. Other states show it, except
			// 21 and 17.
			if ("22".equals(orderStateID + "")) {
				// 是否离开城市
				if (IsLeave && !IsAgreeRefund) {
					findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tv_submit).setVisibility(View.GONE);
				}
			} else if ("21".equals(orderStateID + "")
					|| "17".equals(orderStateID + "")) {
				findViewById(R.id.tv_submit).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
			}
		}
		// Home mode always shows the quote button, whatever the state branches above did.
		if ("主页".equalsIgnoreCase(detailType)) {
			findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
		}
		// 主页详情的类型
		GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
	}

	/**
	 * Fills the fields common to all modes first, then the mode-specific price history, final
	 * price, remark and evaluation. Home mode fills only the common part.
	 */
	private void setTextForTextView(JSONObject jsonObject) {
		// 设置报价历史
		setTextForTextViewForCommonModule(jsonObject);
		// Holds up to three earlier offers from OfferList, read at indices 0, 1 and 2. An empty or
		// absent array leaves all three null.
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "OfferList");
		String priceHistory1 = null;
		String priceHistory2 = null;
		String priceHistory3 = null;
		// All three entries are read once the array has at least one element.
		if (!JsonUtil.isArrayEmpty(jsonArray)) {
			priceHistory1 = JsonUtil.getString(
					JsonUtil.getJsonObject(jsonArray, 0), "offerPrice");
			priceHistory2 = JsonUtil.getString(
					JsonUtil.getJsonObject(jsonArray, 1), "offerPrice");
			priceHistory3 = JsonUtil.getString(
					JsonUtil.getJsonObject(jsonArray, 2), "offerPrice");
		}

		// The history is shown only in quote and order modes, matching switchLayoutForDetail,
		// which hides that section on the home page.
		if (!"主页".equalsIgnoreCase(detailType)) {// 主页不需要设置这2个
			if ("报价".equalsIgnoreCase(detailType)) {
				setTextForTextViewForHistoryPrice(priceHistory1, priceHistory2,
						priceHistory3);
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_price_final),
						JsonUtil.getString(jsonObject, "LastPrice"));
				// The server remark becomes the starting text of the remark editor and the default
				// remark for the next price post.
				mark = JsonUtil.getString(jsonObject, "Remark");
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_mark),
						JsonUtil.getString(jsonObject, "Remark"));
			} else if ("订单".equalsIgnoreCase(detailType)) {
				// This text is what refrestOrderDetail later matches to advance the label.
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_username_lable),
						JsonUtil.getString(jsonObject, "OrderState"));
				setTextForTextViewForHistoryPrice(priceHistory1, priceHistory2,
						priceHistory3);
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_price_final),
						JsonUtil.getString(jsonObject, "FinalCustomer"));
				// money is read as an int, so a missing or non-numeric value shows whatever
				// JsonUtil.getInt returns for it.
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_price_order),
						JsonUtil.getInt(jsonObject, "money") + "");
				ViewUtil.setText2TextView(
						(TextView) findViewById(R.id.tv_service_evaluation),
						JsonUtil.getString(jsonObject, "CommentDetail"));
			}
		}
	}

	/**
	 * A null entry is passed on as is, and ViewUtil.setText2TextView decides how it is shown.
	 */
	private void setTextForTextViewForHistoryPrice(String priceHistory1,
			String priceHistory2, String priceHistory3) {
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_price_history_1),
				priceHistory1);
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_price_history_2),
				priceHistory2);
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_price_history_3),
				priceHistory3);
	}

	/**
	 * Several keys have fallbacks: ImplementCity to City, Industry to IndustryName, HopePrice to
	 * HopeProvice, and FinalCustomer to ContactName. In each pair the second key is used only when
	 * the first is empty. It also writes TransportationType and HotelType into fields.
	 */
	private void setTextForTextViewForCommonModule(JSONObject jsonObject) {
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_username),
				JsonUtil.getString(jsonObject, "UserName"));
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_goods_name),
				JsonUtil.getString(jsonObject, "GoodsName"));
		// The fee text depends only on GoodsID, through HomepagerListBean.hasFee.
		String goodsID = JsonUtil.getString(jsonObject, "GoodsID");
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_has_fee),
				HomepagerListBean.hasFee(goodsID));
		// Fault-and-maintenance goods hide the row showing the device purchase price.
		if (HomepagerListBean.GOODS_ID_FAULT_AND_MAINTENANCE
				.equalsIgnoreCase(goodsID)) {// 故障及维护
			findViewById(R.id.ll_service_price_finish).setVisibility(View.GONE);
		}
		// For example, with ImplementCity "" and City "A", the city view shows "A".
		String cityName = JsonUtil.getString(jsonObject, "ImplementCity");
		if (!TextUtils.isEmpty(cityName)) {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_city), cityName);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_city),
					JsonUtil.getString(jsonObject, "City"));
		}
		// TimeLimit is read as an int and turned back into a string for the label lookup.
		// setupButton may hide this row afterwards.
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_limit_time),
				HomepagerListBean.getTimeLimitLabe(JsonUtil.getInt(jsonObject,
						"TimeLimit") + ""));
		String IndustryName = JsonUtil.getString(jsonObject, "Industry");
		if (!TextUtils.isEmpty(IndustryName)) {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_industry),
					IndustryName);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_industry),
					JsonUtil.getString(jsonObject, "IndustryName"));
		}
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_time_hope),
				JsonUtil.getString(jsonObject, "HopeStartDate"));
		// The fallback key is spelled HopeProvice and is read exactly as spelled.
		String hopePrice = JsonUtil.getString(jsonObject, "HopePrice");
		if (!TextUtils.isEmpty(hopePrice)) {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_price_hope),
					hopePrice);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_price_hope),
					JsonUtil.getString(jsonObject, "HopeProvice"));
		}
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_price_finish),
				JsonUtil.getString(jsonObject, "BuyDevicePrice"));
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_price_lowest_current),
				JsonUtil.getString(jsonObject, "offerPrice"));
		// The final customer falls back to ContactName when FinalCustomer is empty. In order mode
		// the final-price view gets FinalCustomer separately.
		String finalCustomerName = JsonUtil.getString(jsonObject,
				"FinalCustomer");
		if (!TextUtils.isEmpty(finalCustomerName)) {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_customer_final),
					finalCustomerName);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_customer_final),
					JsonUtil.getString(jsonObject, "ContactName"));
		}
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_publisher),
				JsonUtil.getString(jsonObject, "UserName"));
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_addr_detail),
				JsonUtil.getString(jsonObject, "ImplementPlace"));
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_travel),
				JsonUtil.getString(jsonObject, "TravelExpenseDesc"));
		// 设置"差旅费"
		if (TextUtils.isEmpty(JsonUtil.getString(jsonObject,
				"TravelExpenseDesc"))
				|| HomepagerListBean.GOODS_ID_FAULT_AND_MAINTENANCE // 故障及维护
						.equalsIgnoreCase(JsonUtil.getString(jsonObject,
								"GoodsID"))) {
			// The travel row is hidden when its description is empty, or when the goods is
			// fault-and-maintenance, even if a description was sent.
			findViewById(R.id.ll_service_travel).setVisibility(View.GONE);
		}
		ViewUtil.setText2TextView(
				(TextView) findViewById(R.id.tv_service_demand_detail),
				JsonUtil.getString(jsonObject, "DetailsDesc"));
		// 设置"服务项目"
		String Servicesname = JsonUtil.getString(jsonObject, "Servicesname");
		// The literal string "null" counts as empty here, as it does for the transport, hotel and
		// other-expense fields below.
		if (TextUtils.isEmpty(Servicesname)
				|| "null".equalsIgnoreCase(Servicesname)) {
			findViewById(R.id.ll_service_work_type).setVisibility(View.GONE);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_work_type),
					Servicesname);
		}

		// 设置"交通方式"
		TransportationType = JsonUtil.getString(jsonObject,
				"TransportationType");
		// The else branch sets the row VISIBLE again, so a later refresh with a value restores a
		// row that an earlier refresh had hidden.
		if (TextUtils.isEmpty(TransportationType)
				|| "null".equalsIgnoreCase(TransportationType)) {
			findViewById(R.id.ll_service_trans).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_service_trans).setVisibility(View.VISIBLE);
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_trans),
					TransportationType);
		}

		// 设置"住宿状况"
		HotelType = JsonUtil.getString(jsonObject, "HotelType");
		// Same rule as transport: empty or "null" hides the hotel row, and any other value shows
		// it again with the text.
		if (TextUtils.isEmpty(HotelType) || "null".equalsIgnoreCase(HotelType)) {
			findViewById(R.id.ll_service_hotel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_service_hotel).setVisibility(View.VISIBLE);
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_hotel), HotelType);
		}

		// 设置"其他开支"
		String OtherExpenses = JsonUtil.getString(jsonObject, "OtherExpenses");
		// The other-expenses row is only hidden, never re-shown. A row hidden by one refresh stays
		// hidden after later ones.
		if (TextUtils.isEmpty(OtherExpenses)
				|| "null".equalsIgnoreCase(OtherExpenses)) {
			findViewById(R.id.ll_service_fee).setVisibility(View.GONE);
		} else {
			ViewUtil.setText2TextView(
					(TextView) findViewById(R.id.tv_service_fee), OtherExpenses);
		}
	}

	/** 设置"设备" */
	public void setupAdapter(JSONObject jsonObject) {
		// Builds the first page of devices from the detail's Device array.
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "Device");
		// The emptiness check sits in the loop condition, so a missing array gives zero passes
		// instead of calling length() on it.
		for (int i = 0; (!JsonUtil.isArrayEmpty(jsonArray)) && i < jsonArray.length(); i++) {
			DeviceBean bean = new DeviceBean();
			JSONObject jsonObject_item = JsonUtil.getJsonObject(jsonArray, i);
			bean.AskPriceID = JsonUtil.getString(jsonObject_item, "AskPriceID");
			bean.DeviceCount = JsonUtil
					.getString(jsonObject_item, "DeviceCount");
			bean.DeviceFactory = JsonUtil.getString(jsonObject_item,
					"DeviceFactory");
			bean.DeviceID = JsonUtil.getString(jsonObject_item, "DeviceID");
			bean.DeviceNumber = JsonUtil.getString(jsonObject_item,
					"DeviceNumber");
			bean.Devicetype = JsonUtil.getString(jsonObject_item, "Devicetype");
			bean.PackageType = JsonUtil.getString(jsonObject_item, "PackageType");
			list.add(bean);
		}
		// Two or fewer devices hide the load-more icon. For example, 2 devices hide it and 3 leave
		// it shown.
		if (null != list && list.size() <= 2) {
			findViewById(R.id.iv_load_more).setVisibility(View.GONE);
		}
		// An empty list also hides the whole device section.
		if (null != list && list.size() <= 0) {
			findViewById(R.id.ll_device_list).setVisibility(View.GONE);
		}
		// Cleared first, because this runs again after a successful price post and would otherwise
		// duplicate the list.
		this.adapter.clearItem();
		this.adapter.addItem(list);
	}

	/** 加载更多的设备 */
	public void loadMoreDevice() {
		// The caller must already have advanced pageindex. The first click after loading sends
		// pageindex=2, with rows=3 per page.
		RequestParams params = new RequestParams(XUtil.charset);
		params.addQueryStringParameter("askPriceID", askPriceID);
		params.addQueryStringParameter("rows", "3");
		params.addQueryStringParameter("pageindex", pageindex + "");
		this.httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://service.example/api/AskPrice/GetDeviceList", params,
				new MoreDeviceCallBack());
	}

	/**
	 * Appends one page of devices to the adapter without clearing it, unlike setupAdapter.
	 */
	private final class MoreDeviceCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			// This undoes the click handler's increment. For example, a failed request for page 2
			// leaves pageindex at 1, so the next click asks for page 2 again.
			pageindex--;// 这一页没取到，下次仍取这一页
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Reads the List array from the raw response string.
			List<DeviceBean> listSub = new ArrayList<DeviceBean>();
			JSONArray jsonArray = JsonUtil.getJsonArray(info.result, "List");
			// A non-empty page is appended. An empty page toasts "没有更多数据！" and hides the load-more
			// icon for good, because no other code shows it again.
			if (!JsonUtil.isArrayEmpty(jsonArray)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					DeviceBean bean = new DeviceBean();
					JSONObject jsonObject = JsonUtil
							.getJsonObject(jsonArray, i);
					bean.DeviceID = JsonUtil.getString(jsonObject, "DeviceID");
					bean.PackageType = JsonUtil.getString(jsonObject, "PackageType");
					bean.Devicetype = JsonUtil.getString(jsonObject, "Devicetype");
					bean.DeviceNumber = JsonUtil.getString(jsonObject, "DeviceNumber");
					bean.DeviceCount = JsonUtil.getString(jsonObject, "DeviceCount");
					bean.AskPriceID = JsonUtil.getString(jsonObject, "AskPriceID");
					bean.DeviceFactory = JsonUtil
							.getString(jsonObject, "DeviceFactory");

					listSub.add(bean);
				}
				adapter.addItem(listSub);
				dialogLoading.dismiss();
			} else {
				ToastUtil.shortAtCenter(context, "没有更多数据！");
				findViewById(R.id.iv_load_more).setVisibility(View.GONE);
				dialogLoading.dismiss();
			}
		}
	}

	/**
	 * All three dialogs are built once in initDialogs and reused for every submit. In each dialog,
	 * the left button confirms and the right button declines.
	 */
	protected Dialog dialogPrice;
	protected Dialog dialogCommon;
	protected Dialog dialogApply;
	/**
	 * These three inputs are cleared on every click handled by MyOnClickListener, so each dialog
	 * opens empty.
	 */
	private EditText etPrice;
	private EditText etApplyMoney;
	private EditText etApplyReason;

	/**
	 * Inflates each dialog layout with no parent, which is why the class suppresses InflateParams.
	 * Each cancel image dismisses its own dialog through CheckImageView.
	 */
	private void initDialogs() {
		/** 1.报价的“dialog” */
		{
			// The price dialog's left button posts the typed price, and its right button only
			// closes it.
			dialogPrice = new Dialog(context, R.style.dialog_engineer_response);
			View viewPrice = LayoutInflater.from(context).inflate(
					R.layout.dialog_engineer_resp_price, null);
			this.etPrice = (EditText) viewPrice.findViewById(R.id.et_resp_price);
			viewPrice.findViewById(R.id.bt_resp_left).setOnClickListener(
					new PriceDialogClickListener());
			viewPrice.findViewById(R.id.bt_resp_right).setOnClickListener(
					new PriceDialogClickListener());
			((CheckImageView) viewPrice.findViewById(R.id.civ_resp_cancle))
					.setOnCheckedClickFinish(dialogPrice,
							CheckImageView.CheckClickType.dismiss);
			dialogPrice.setContentView(viewPrice);
		}
		/** 2.其他"dialog" */
		{
			// The shared confirmation dialog serves both the travel-expense question and the
			// order-step confirmations. MyOnClickListener sets its title text before each show.
			dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
			View viewCommon = LayoutInflater.from(context).inflate(
					R.layout.dialog_engineer_resp_right_common, null);
			this.tvDialogTitle = (TextView) viewCommon
					.findViewById(R.id.tv_resp_tip);
			dialogCommon.setContentView(viewCommon);
			viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
					new CommonDialogClickListener());
			viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
					new CommonDialogClickListener());
			((CheckImageView) viewCommon.findViewById(R.id.civ_resp_cancle))
					.setOnCheckedClickFinish(dialogCommon,
							CheckImageView.CheckClickType.dismiss);
		}
		/** 3.申请补偿的时候的"dialog" */
		{
			// The compensation dialog collects an amount, which is required, and a reason, which
			// is optional.
			dialogApply = new Dialog(context, R.style.dialog_engineer_response);
			View viewApply = LayoutInflater.from(context).inflate(
					R.layout.dialog_engineer_resp_left_apply, null);
			this.etApplyMoney = (EditText) viewApply.findViewById(R.id.et_resp_money);
			this.etApplyReason = (EditText) viewApply
					.findViewById(R.id.et_resp_reason);

			dialogApply.setContentView(viewApply);
			viewApply.findViewById(R.id.bt_resp_left).setOnClickListener(
					new ApplyDialogClickListener());
			viewApply.findViewById(R.id.bt_resp_right).setOnClickListener(
					new ApplyDialogClickListener());
			((CheckImageView) viewApply.findViewById(R.id.civ_resp_cancle))
					.setOnCheckedClickFinish(dialogApply,
							CheckImageView.CheckClickType.dismiss);
		}
	}

	/**
	 * resultCode is not checked, so any result that returns a non-null Intent for either request
	 * code is posted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extra-addition result replaces transID and hotelID, which later price and remark
		// posts then reuse.
		if (requestCode == requestCodeCanPrice) {
			if (data != null) {
				transID = data.getStringExtra("transID");
				hotelID = data.getStringExtra("hotelID");
				String price = data.getStringExtra("price");
				requestPriceApi(price);
			}
		}
		// The remark is stored before the post, so PriceMarkBack can show the new text once the
		// server accepts it.
		if (requestCode == requestRemarkCanPrice) {
			if (data != null) {
				mark = data.getStringExtra("mark");
				requestMarkApi();
			}
		}
	}

	/**
	 * Posts to the same endpoint as a price. remark is added only when non-empty, and transID and
	 * hotelID carry whatever the last extra-addition result left.
	 */
	private void requestMarkApi() {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("askpriceID", askPriceID);
		params.addBodyParameter("enginnerID", User.getUserId(context));
		// Sends the fixed string "-1" as the price together with the remark.
		params.addBodyParameter("price", "-1");
		if (!TextUtils.isEmpty(mark)) {
			params.addBodyParameter("remark", mark);
		}
		params.addBodyParameter("transID", transID);
		params.addBodyParameter("hotelID", hotelID);
		this.httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/api/AskPrice/EngineerPrice", params,
				new PriceMarkBack());
	}

	/**
	 * Shared by the price dialog and the extra-addition result. A price from the dialog path is
	 * sent with the current mark and any earlier transID and hotelID.
	 */
	private void requestPriceApi(String price) {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("askpriceID", askPriceID);
		params.addBodyParameter("enginnerID", User.getUserId(context));
		params.addBodyParameter("price", price);
		// Unlike requestMarkApi, the remark is sent even when empty or null.
		params.addBodyParameter("remark", mark);
		params.addBodyParameter("transID", transID);
		params.addBodyParameter("hotelID", hotelID);
		this.httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/api/AskPrice/EngineerPrice", params,
				new PriceCallBack());
	}

	/** 切换布局 */
	private void switchLayoutForDetail() {
		// 根据类型而显示不同布局
		if ("主页".equalsIgnoreCase(detailType)) {
			// Home mode hides the price history, state label, final price, remark, order price and
			// evaluation sections before any data arrives.
			findViewById(R.id.ll_service_price_history).setVisibility(
					View.GONE);
			findViewById(R.id.tv_service_username_lable)
					.setVisibility(View.GONE);
			findViewById(R.id.ll_service_price_final).setVisibility(View.GONE);
			findViewById(R.id.ll_service_mark).setVisibility(View.GONE);
			findViewById(R.id.line_service_mark).setVisibility(View.GONE);
			findViewById(R.id.ll_service_price_order).setVisibility(View.GONE);
			findViewById(R.id.ll_service_evaluation).setVisibility(View.GONE);
			findViewById(R.id.line_service_evaluation).setVisibility(View.GONE);
		}
		// Quote mode shows the history, final price and remark, and hides the order price.
		if ("报价".equalsIgnoreCase(detailType)) {
			findViewById(R.id.ll_service_price_order).setVisibility(View.GONE);
			findViewById(R.id.ll_service_price_history).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_price_final).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_mark).setVisibility(View.VISIBLE);
			findViewById(R.id.line_service_mark).setVisibility(View.VISIBLE);
		}
		// Order mode hides the star and remark and shows history, order price and evaluation.
		// refreshAllViewByJsonData hides the star again after every refresh.
		if ("订单".equalsIgnoreCase(detailType)) {
			findViewById(R.id.iv_star).setVisibility(View.GONE);
			findViewById(R.id.ll_service_price_history).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_price_order).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_evaluation).setVisibility(
					View.VISIBLE);
			findViewById(R.id.line_service_evaluation).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_mark).setVisibility(View.GONE);
			findViewById(R.id.line_service_mark).setVisibility(View.GONE);
		}
	}

	/** 根据类型切换Lable */
	private void swtichLableView() {
		// The empty home branch keeps home mode out of the other two branches. The home layout was
		// already set in switchLayoutForDetail.
		if ("主页".equalsIgnoreCase(detailType)) {
		} else if ("报价".equalsIgnoreCase(detailType)) {
			findViewById(R.id.ll_service_price_history)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_service_price_final).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_mark).setVisibility(View.VISIBLE);
		} else if ("订单".equalsIgnoreCase(detailType)) {
			findViewById(R.id.tv_service_username_lable).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ll_service_price_history)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_service_price_order)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_service_evaluation).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * One listener for all toolbar and body clicks, dispatched by view id. The submit button is
	 * dispatched further by the text in actionType.
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// These fields exist only after initDialogs, which onCreate runs before any click can
			// arrive.
			etPrice.setText("");
			etApplyMoney.setText("");
			etApplyReason.setText("");
			// pageindex is advanced before the request. MoreDeviceCallBack rolls it back on
			// failure.
			if (R.id.iv_load_more == v.getId()) {
				pageindex++;
				loadMoreDevice();
			} else if (R.id.ll_service_mark == v.getId()) {
				// Opens the remark editor with the current mark. Its result comes back under
				// requestRemarkCanPrice.
				Intent intent = new Intent(context, TextActivity.class);
				intent.putExtra("titleName", "备注页");
				intent.putExtra("mark", mark);
				intent.putExtra("moduleName",
						HomepagerDetailActivity.class.getSimpleName());
				startActivityForResult(intent, requestRemarkCanPrice);
			} else if (R.id.tv_submit == v.getId()) {
				// All three order steps show the same shared dialog, titled by OrderStateID.id2Tip
				// for the current state. Its left button then opens LocationActivity.
				if ("申请补偿".equalsIgnoreCase(actionType)) {
					dialogApply.show();
				} else if ("完  工".equalsIgnoreCase(actionType)) {
					tvDialogTitle.setText(OrderStateID.id2Tip(orderStateID));
					dialogCommon.show();
				} else if ("出  发".equalsIgnoreCase(actionType)) {
					tvDialogTitle.setText(OrderStateID.id2Tip(orderStateID));
					dialogCommon.show();
				} else if ("实  施".equalsIgnoreCase(actionType)) {
					tvDialogTitle.setText(OrderStateID.id2Tip(orderStateID));
					dialogCommon.show();
				} else if ("报  价".equalsIgnoreCase(actionType)) {
					// For fault-and-maintenance goods, the travel-expense question comes first.
					// The left button leads to the extra-addition screen, and the right button
					// leads to the plain price dialog.
					if (HomepagerListBean.GOODS_ID_FAULT_AND_MAINTENANCE.equalsIgnoreCase(GoodsID)) {
						LogUtils.e("故障及维护 = " + position);
						isGotoExtra = true;
						tvDialogTitle.setText("是否需要客户提供差旅费");
						dialogCommon.show();
					} else {
						// Reset here so that a shared dialog opened later for an order step takes
						// the LocationActivity path.
						isGotoExtra = false;
						dialogPrice.show();
					}

				} else if ("修改报价".equalsIgnoreCase(actionType)) {
					dialogPrice.show();
				}
			} else if (R.id.iv_star == v.getId()) {
				// Un-collecting deletes the row by askPriceID and reports this screen's position
				// with hasChange false. Collecting saves the bean and reports position -1 with
				// hasChange true.
				if (hasCollected) {// 已经收藏，点击后取消收藏
					XUtil.deleteById(dbUtils, HomepagerListBean.class,
							askPriceID);
					ivStar.setImageResource(R.drawable.ic_star_normal);
					BaseEvent.position = position;
					BaseEvent.hasChange = false;
					ToastUtil.shortAtCenter(context, "取消收藏成功");
					hasCollected = false;
				} else {// 没有收藏，点击后收藏
					// The bean has only the fields setupBean copied. Before the first response
					// arrives, it holds only its defaults.
					bean.isCollected = true;
					XUtil.save(dbUtils, bean);
					ivStar.setImageResource(R.drawable.ic_star_selected);
					hasCollected = true;
					BaseEvent.hasChange = true;
					ToastUtil.shortAtCenter(context, "收藏成功");
					BaseEvent.position = -1;
				}
			} else if (R.id.iv_tel == v.getId()) {
				// Opens the dialler, not a call, with whatever phoneNum holds at click time.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phoneNum));
				startActivity(intent);
			}
		}
	}

	/**
	 * An empty price keeps the dialog open and shows a hint. A non-empty price is posted and the
	 * dialog closes without waiting for the reply.
	 */
	private final class PriceDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The price is read before the button check, but only the left button uses it.
			String price = etPrice.getText().toString();
			if (R.id.bt_resp_left == v.getId()) {
				if (TextUtils.isEmpty(price)) {
					ToastUtil.shortAtCenter(context,
							context.getText(R.string.please_input_price));
				} else {
					requestPriceApi(price);
					dialogPrice.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogPrice.dismiss();
			}
		}
	}

	/**
	 * Confirms either the travel-expense question or an order step. Which one depends on
	 * isGotoExtra, set just before the dialog was shown.
	 */
	private final class CommonDialogClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 1、是否需要客户提供差旅费 -> 然后才开始报价
			// 2、是否已完工
			// 3、是否确定需要出发
			// 4、是否确定需要实施

			if (R.id.bt_resp_left == v.getId()) {
				// The extra-addition screen returns transID, hotelID and price under
				// requestCodeCanPrice. onActivityResult then posts them.
				if (isGotoExtra) {
					// Cleared before leaving, so the next use of the shared dialog defaults to the
					// order-step path.
					isGotoExtra = false;
					Intent intent = new Intent(context,
							ExtraAdditionActivity.class);
					intent.putExtra("AskPriceID", askPriceID + "");
					intent.putExtra("position", position);
					intent.putExtra("moduleName",
							HomepagerDetailActivity.class.getSimpleName());
					startActivityForResult(intent, requestCodeCanPrice);
				} else {
					// Extras are passed as strings, with "" concatenated, so a null orderID
					// arrives as the text "null".
					Intent intent = new Intent(context, LocationActivity.class);
					intent.putExtra("orderStateID", orderStateID + "");
					intent.putExtra("orderID", orderID + "");
					intent.putExtra("isFromOrderDetail", true);
					intent.putExtra("position", position);
					intent.putExtra("indexOrder", indexOrder);
					startActivity(intent);
				}
				dialogCommon.dismiss();
			} else if (R.id.bt_resp_right == v.getId()) {
				// Declining closes the dialog. Outside order mode this only happens for the
				// travel-expense question, where declining still leads to the plain price dialog.
				dialogCommon.dismiss();
				// This comparison is case-sensitive, unlike the other detailType checks.
				if (!"订单".equals(detailType)) {
					dialogPrice.show();
				}
			}
		}
	}

	/**
	 * Posts a compensation request. The amount is required, while the reason is sent even when
	 * empty.
	 */
	private final class ApplyDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (R.id.bt_resp_left == v.getId()) {
				// The amount is sent as typed. Only emptiness is checked here.
				String money = etApplyMoney.getText().toString();
				if (TextUtils.isEmpty(money)) {
					ToastUtil.shortAtCenter(context, "请输入金额");
				} else {
					LogUtils.e("position = " + position + " orderID = "
							+ orderID);
					// The order is identified by the orderID extra. The dialog closes right after
					// sending, and ApplyCallBack dismisses it again.
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("enginnerID",
							User.getUserId(context));
					params.addBodyParameter("orderID", orderID);
					params.addBodyParameter("refundPrice", money);
					params.addBodyParameter("reason", etApplyReason.getText()
							.toString());
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://service.example/api/Order/CancelService", params,
							new ApplyCallBack());
					dialogApply.dismiss();
				}
			} else if (R.id.bt_resp_right == v.getId()) {
				dialogApply.dismiss();
			}
		}

	}

	/**
	 * Handles a price post from either the dialog or the extra-addition result. The server tip is
	 * shown whatever the code.
	 */
	protected final class PriceCallBack extends RequestCallBack<String> {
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
			String result = info.result;
			// code and tip are read from the same raw body.
			int code = JsonUtil.getInt(result, "code");
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			dialogLoading.dismiss();
			// Only code 1 raises canRefreshPrice and publishes this screen's position. Any other
			// code clears both.
			if (code == 1) {
				// 刷新界面
				BaseEvent.canRefreshPrice = true;
				BaseEvent.position = position;
				// The price response body is fed back through the full view refresh, so a reply
				// lacking detail fields leaves those views with whatever the reader returns for
				// missing keys.
				JSONObject jsonObject = JsonUtil.getJsonObject(result);
				refreshAllViewByJsonData(jsonObject);
			} else {
				BaseEvent.canRefreshPrice = false;
				BaseEvent.position = -1;
			}
		}
	}

	/**
	 * Handles the compensation post. The loading and compensation dialogs are dismissed whatever
	 * the outcome.
	 */
	private final class ApplyCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil
					.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			dialogApply.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			dialogLoading.dismiss();
			dialogApply.dismiss();
			// On code 1, the state label advances locally instead of reloading, and the position
			// is published for other screens.
			if (JsonUtil.getInt(result, "code") == 1) {
				// 刷新当前的state
				BaseEvent.position = position;
				// refrestOrderDetail already hides the submit button, and the next line hides it
				// again.
				HomepagerDetailActivity.this.refrestOrderDetail();
				// 已经申请补偿的订单，隐藏提交按钮
				findViewById(R.id.tv_submit).setVisibility(View.GONE);
			} else {
				// Failure publishes -1, the same sentinel the price callback uses.
				BaseEvent.position = -1;
			}
		}
	}

	/**
	 * Handles a remark-only post. It has no onStart, so no loading dialog is shown, and a failure
	 * sets BaseEvent.position to -1.
	 */
	public final class PriceMarkBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil
					.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			BaseEvent.position = -1;
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			int statusCode = info.statusCode;
			// Any code other than 1 shows the server tip and leaves the remark view unchanged.
			if (JsonUtil.getInt(info.result, "code") != 1) {
				ToastUtil.longAtCenterInThread(context, JsonUtil.getString(info.result, "tip"));
				return;
			}
			// The view shows mark, which onActivityResult stored before sending.
			ToastUtil.longAtCenterInThread(context, "备注成功");
			ViewUtil.setText2TextView(
					(TextView) HomepagerDetailActivity.this
							.findViewById(R.id.tv_service_mark), mark);
		}
	}

	/**
	 * Registers for sticky events while the screen is visible. The empty onEvent(JSONObject) gives
	 * EventBus a subscriber method for this class.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration also delivers the latest sticky JSONObject, if any, to onEvent right
		// away.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters in onStop to match the registration in onStart, so no events arrive while
		// the screen is hidden.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * All three dialogs are closed here because they belong to this activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These dialogs were created in onCreate, so they are non-null here.
		dialogApply.dismiss();
		dialogCommon.dismiss();
		dialogPrice.dismiss();
	}
}
