/*
 * Lets the engineer pick a transport option and a hotel from two popup lists and enter a price for
 * the ask-price request named by the AskPriceID extra. On creation it builds the views and both
 * popups, then one GET fetches both option lists and its callback fills the two adapters. Choosing
 * a row stores its id in transID or hotelID. Submit either hands the price and ids back to the
 * caller as a result or posts them itself. The POST outcome reaches other screens only through the
 * static BaseEvent fields position and canRefreshHomePager.
 */
package com.lanrerix.engineer.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.KeyPadUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.adapter.baseadapter.PopExtraAdapter;
import com.lanrerix.engineer.bean.ExtraAdditionBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtraAdditionActivity extends BaseAcvtivity {
	private ListView listViewTrans;
	private ListView listViewHotel;
	private PopExtraAdapter adapterTrans;
	private PopExtraAdapter adapterHotel;
	private TextView tvAddtionTrans;
	private TextView tvAddtionHotel;
	private EditText editText;
	protected PopupWindow popupWindowTrans;
	protected PopupWindow popupWindowHotel;
	private String askPriceID;
	/**
	 * Row index from the "position" extra, or -1 when absent; copied into BaseEvent.position only
	 * after a successful price POST.
	 */
	private int position;
	/**
	 * Ids of the chosen transport and hotel rows; each stays null until the user taps a row in the
	 * matching popup.
	 */
	private String transID;
	private String hotelID;
	/**
	 * Compared case-insensitively with HomepagerDetailActivity's simple name to decide whether
	 * submit returns a result or posts the price itself.
	 */
	private String moduleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_addition);
		askPriceID = getIntent().getStringExtra("AskPriceID");
		position = getIntent().getIntExtra("position", -1);
		moduleName = getIntent().getStringExtra("moduleName");
		// Cleared on entry; only an accepted POST in PriceCallBack sets it to this screen's row
		// index.
		BaseEvent.position = -1;
		// Order matters: the adapters must exist before loadJsonData, because its success callback
		// writes into adapterTrans and adapterHotel, which are created in initPopWindow.
		initView();
		initPopWindow();
		loadJsonData();
	}

	@Override
	public void initView() {
		((CheckImageView) findViewById(R.id.view_back))
				.setOnCheckedClickFinish(context, CheckImageView.CheckClickType.back);
		tvAddtionTrans = (TextView) findViewById(R.id.tv_addtion_trans_value);
		tvAddtionHotel = (TextView) findViewById(R.id.tv_addtion_hotel_value);
		editText = (EditText) findViewById(R.id.et_addtion_price_value);
		tvAddtionHotel.setOnClickListener(new MyOnClickListener());
		tvAddtionTrans.setOnClickListener(new MyOnClickListener());
		findViewById(R.id.bt_submit).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.bt_cancle).setOnClickListener(new MyOnClickListener());
	}

	protected void initPopWindow() {
		// Each popup inflates its own copy of the same layout, so the two ListViews are separate
		// objects that MyOnItemClickListener can tell apart by reference.
		View popupViewTrans = LayoutInflater.from(context).inflate(R.layout.pop_exra_addition, null);
		listViewTrans = (ListView) popupViewTrans.findViewById(R.id.lv);
		View popupViewHotel = LayoutInflater.from(context).inflate(R.layout.pop_exra_addition, null);
		listViewHotel = (ListView) popupViewHotel.findViewById(R.id.lv);
		listViewTrans.setOnItemClickListener(new MyOnItemClickListener());
		listViewHotel.setOnItemClickListener(new MyOnItemClickListener());
		popupWindowTrans = new PopupWindow(popupViewTrans, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The window has a background drawable and is outside-touchable and focusable, so it
		// closes when the user touches outside it.
		popupWindowTrans.setBackgroundDrawable(new BitmapDrawable());
		popupWindowTrans.setOutsideTouchable(true);
		popupWindowTrans.setFocusable(true);
		// Both windows use the same dismiss handling, which resets the arrows on both text views,
		// not only on the one that opened.
		popupWindowTrans.setOnDismissListener(new MyOnDismissListener());
		popupWindowHotel = new PopupWindow(popupViewHotel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindowHotel.setBackgroundDrawable(new BitmapDrawable());
		popupWindowHotel.setOutsideTouchable(true);
		popupWindowHotel.setFocusable(true);
		popupWindowHotel.setOnDismissListener(new MyOnDismissListener());
		adapterTrans = new PopExtraAdapter(context);
		adapterHotel = new PopExtraAdapter(context);
		listViewTrans.setAdapter(adapterTrans);
		listViewHotel.setAdapter(adapterHotel);
	}

	private void loadJsonData() {
		// One request returns both option lists; ExtraAdditionCallBack parses the response and
		// fills the two popups.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://engineer-api.example/api/AskPrice/TransAndHotel",
				new ExtraAdditionCallBack());
	}

	private final class ExtraAdditionCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			// The loading dialog shown here is dismissed in both onFailure and onSuccess.
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the adapters get no items and nothing retries, so the popups can still be
			// opened with no rows loaded.
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			dialogLoading.dismiss();
			List<ExtraAdditionBean> listTrans = new ArrayList<ExtraAdditionBean>();
			List<ExtraAdditionBean> listHotel = new ArrayList<ExtraAdditionBean>();
			// Arrays are read from the "Translist" and "Hotellist" keys; the isArrayEmpty check in
			// each loop condition skips a missing or empty array, so that list stays empty.
			JSONArray jsonArray_Translist = JsonUtil.getJsonArray(result, "Translist");
			JSONArray jsonArray_Hotellist = JsonUtil.getJsonArray(result, "Hotellist");
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray_Translist) && i < jsonArray_Translist.length(); i++) {
				ExtraAdditionBean bean = new ExtraAdditionBean();
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray_Translist, i);
				bean.id = JsonUtil.getString(jsonObject, "ID");
				bean.name = JsonUtil.getString(jsonObject, "name");
				listTrans.add(bean);
			}
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray_Hotellist) && i < jsonArray_Hotellist.length(); i++) {
				ExtraAdditionBean bean = new ExtraAdditionBean();
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray_Hotellist, i);
				bean.id = JsonUtil.getString(jsonObject, "ID");
				bean.name = JsonUtil.getString(jsonObject, "name");
				listHotel.add(bean);
			}
			// List order is kept, so bean i matches row i later passed to onItemClick; for
			// example, 3 Translist entries give transport rows 0 to 2.
			adapterTrans.addItem(listTrans);
			adapterHotel.addItem(listHotel);
		}

	}

	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The up arrow marks an open popup and MyOnDismissListener swaps it back; setBounds is
			// required because setCompoundDrawables draws using the drawable's own bounds.
			Drawable drawableRight = getResources().getDrawable(R.drawable.ic_up_arrow_nromal);
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			if (R.id.tv_addtion_trans_value == v.getId()) {// 点击交通条目
				tvAddtionTrans.setCompoundDrawables(null, null, drawableRight, null);
				// Drops the popup directly under the line_1 divider with no offset, as the hotel
				// branch does with line_2.
				popupWindowTrans.showAsDropDown(findViewById(R.id.line_1), 0, 0);
			} else if (R.id.tv_addtion_hotel_value == v.getId()) {// 点击选择酒店条目
				tvAddtionHotel.setCompoundDrawables(null, null, drawableRight, null);
				popupWindowHotel.showAsDropDown(findViewById(R.id.line_2), 0, 0);
			} else if (R.id.bt_submit == v.getId()) {// 点击确定按钮
				String price = editText.getText().toString();
				// Only an empty field is rejected; the text is otherwise used as typed, and
				// transID or hotelID may still be null if no row was chosen.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.longAtCenter(context, "请输入金额");
				} else {
					// A caller from HomepagerDetailActivity gets the price and ids back as its
					// result and sends the quote itself; from the home list it is sent here.
					if (HomepagerDetailActivity.class.getSimpleName().equalsIgnoreCase(moduleName)) {
						// 首页过来的
						Intent data = new Intent(context, HomepagerDetailActivity.class);
						data.putExtra("price", price);
						data.putExtra("transID", transID);
						data.putExtra("hotelID", hotelID);
						setResult(RESULT_OK, data);
						finish();
						return;
					}
					// The body pairs the request id from the launching intent and the logged-in
					// user's id with the entered price and the chosen ids.
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("askpriceID", askPriceID);
					params.addBodyParameter("enginnerID", User.getUserId(context));
					params.addBodyParameter("price", price);
					params.addBodyParameter("transID", transID);
					params.addBodyParameter("hotelID", hotelID);
					httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer-api.example/api/AskPrice/EngineerPrice",
							params, new PriceCallBack());
				}
			} else if (R.id.bt_cancle == v.getId()) {// 点击取消按钮
				// Cancel only closes the screen; nothing is sent and no result is set.
				finish();
			}
		}

	}

	private final class PriceCallBack extends RequestCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
			// Both flags are cleared at request start, so a failed or rejected quote leaves them
			// cleared.
			BaseEvent.position = -1;
			BaseEvent.canRefreshHomePager = false;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			BaseEvent.position = -1;
			BaseEvent.canRefreshHomePager = false;
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			dialogLoading.dismiss();
			// A code of 1 means the quote was accepted; any other value only shows the server's
			// tip for longer.
			int code = JsonUtil.getInt(result, "code");
			String tip = JsonUtil.getString(result, "tip");
			if (code == 1) {
				ToastUtil.shortAtCenterInThread(context, tip);
				// Publishes this screen's row index, which is -1 when the extra was missing,
				// together with the refresh flag.
				BaseEvent.position = position;
				BaseEvent.canRefreshHomePager = true;
			} else {
				ToastUtil.longAtCenterInThread(context, tip);
			}
			// The screen closes after any server response, accepted or not; a network failure in
			// onFailure keeps it open for another try.
			finish();
		}

	}

	protected final class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position parameter here is the tapped row and hides the activity field of the
			// same name; the list is identified by comparing parent with each ListView.
			if (parent == listViewTrans) {
				tvAddtionTrans.setText(adapterTrans.getList().get(position).name);
				// For example, tapping the second transport row shows its name in the label and
				// stores its id as transID.
				transID = adapterTrans.getList().get(position).id;
				popupWindowTrans.dismiss();
			} else if (parent == listViewHotel) {
				tvAddtionHotel.setText(adapterHotel.getList().get(position).name);
				hotelID = adapterHotel.getList().get(position).id;
				popupWindowHotel.dismiss();
			}

		}

	}

	protected final class MyOnDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Runs when either popup closes, including after a row is picked, so both labels
			// return to the down arrow.
			Drawable drawableRight = getResources().getDrawable(R.drawable.ic_down_arrow_nromal);
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			tvAddtionTrans.setCompoundDrawables(null, null, drawableRight, null);
			tvAddtionHotel.setCompoundDrawables(null, null, drawableRight, null);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard that may still be open for the price field as the screen goes
		// away.
		KeyPadUtil.closeKeybord(editText, context);
	}

}
