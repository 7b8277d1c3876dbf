/*
 * Lets the user filter ask-price listings by a typed keyword plus at most one chip in each of four
 * categories, then shows the paged results in a pull-to-refresh list. onCreate resets every
 * category selection to -1, finds the views, and fires four dictionary requests; their callbacks
 * inflate one chip per entry into a FlowLayout and keep each chip's TextView at the same index as
 * its SearchBean. Chip clicks only move the selected index, and the search button resets paging
 * before calling sendSearch, which turns the selections and keyword into POST parameters.
 * SearchListCallBack parses the reply into HomepagerListBean items, restores each item's collected
 * flag from the local database, and either appends to or replaces the adapter contents. The fields
 * loadType and pageindex link each request to how its response is applied, so they must be set
 * before sendSearch runs.
 */
package com.lanrerix.engineer.activity.homepager;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.common.view.FlowLayout;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.adapter.baseadapter.HomepagerAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.bean.SearchBean;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.HomepagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

public class SearchActivity extends BaseAcvtivity {
	/**
	 * Tells MyOnClickListener which category's selection a chip click changes; normal is given to
	 * the search bar and search button, which onClick tells apart by view id before it looks at
	 * this value.
	 */
	enum ClickType {
		normal, productCategory, industry, equipmentMakers, equipmentType
	};

	/**
	 * Each position indexes both the matching SearchBean list and TextView list; -1 means no chip
	 * is chosen in that category, and sendSearch then leaves that filter out.
	 */
	private int positionEquipmentMakers;
	private int positionEquipmentType;
	private int positionIndustry;
	private int positionProductCategory;
	private FlowLayout flProductCategory;
	private FlowLayout flIndustry;
	private FlowLayout flEquipmentMakers;
	private FlowLayout flEquipmentType;
	/**
	 * Each list stays null until its dictionary callback succeeds; the chip TextView at index i
	 * and the bean at index i are built in the same loop iteration, so one index serves both.
	 */
	private List<SearchBean> listProductCategory;
	private List<SearchBean> listEquipmentType;
	private List<SearchBean> listIndustry;
	private List<SearchBean> listEquipmentMakers;
	private List<TextView> listTvProductCategory;
	private List<TextView> listTvEquipmentType;
	private List<TextView> listTvIndustry;
	private List<TextView> listTvEquipmentMakers;
	/**
	 * Holds "XLoadFirst", "XLoadDownRefresh" or "XLoadUpMore". It is written just before
	 * sendSearch and read when the response arrives, to choose between replacing and appending and
	 * to decide whether a failed page should be retried.
	 */
	protected String loadType;
	private XListView xlistView;
	private HomepagerAdapter adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Starting at -1 means no filter is sent until the user taps a chip; the chips only exist
		// once their list has loaded.
		positionProductCategory = positionIndustry = positionEquipmentMakers = positionEquipmentType = -1;
		listTvProductCategory = new ArrayList<TextView>();
		listTvEquipmentType = new ArrayList<TextView>();
		listTvIndustry = new ArrayList<TextView>();
		listTvEquipmentMakers = new ArrayList<TextView>();
		loadType = "XLoadFirst";
		// initView must run before loadJsonData, because the callbacks add chips to the FlowLayout
		// fields that initView assigns.
		initView();
		loadJsonData();
	}

	@Override
	public void initView() {
		CheckImageView civBack = (CheckImageView) findViewById(R.id.view_back);
		civBack.setOnCheckedClickFinish(context,
				CheckImageView.CheckClickType.back);

		// Both search views get position 0 and ClickType.normal; onClick checks their ids first,
		// so the position is never used for them.
		findViewById(R.id.tv_search).setOnClickListener(
				new MyOnClickListener(0, ClickType.normal));

		findViewById(R.id.ll_search).setOnClickListener(
				new MyOnClickListener(0, ClickType.normal));
		xlistView = (XListView) findViewById(R.id.xlv);
		// The result list stays hidden until a search returns at least one item.
		xlistView.setVisibility(View.GONE);
		// Pulling up then calls onLoadMore, which requests the next page.
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new MyIXListViewListener());
		adapter = new HomepagerAdapter(context);
		xlistView.setAdapter(adapter);

		editText = (EditText) findViewById(R.id.et_search);

		flProductCategory = (FlowLayout) findViewById(R.id.fl_activity_search_item_1);
		flIndustry = (FlowLayout) findViewById(R.id.fl_activity_search_item_2);
		flEquipmentMakers = (FlowLayout) findViewById(R.id.fl_activity_search_item_3);
		flEquipmentType = (FlowLayout) findViewById(R.id.fl_activity_search_item_4);
	}

	/**
	 * Builds the search request from the shared paging state and the current chip selections; the
	 * response goes to SearchListCallBack, which reads loadType to decide how to apply it.
	 */
	private void sendSearch(String keyword) {
		RequestParams params = new RequestParams(XUtil.charset);
		params.addBodyParameter("enginnerID", User.getUserId(context));
		params.addBodyParameter("pageindex",
				pageindex + "");
		params.addBodyParameter("rows",
				Url.rows + "");
		params.addBodyParameter("IsOffer", "0");
		// A position is set only through a chip click, and a chip exists only after its list
		// loaded, so get() receives an index within that list.
		if (positionProductCategory != -1)
			params.addBodyParameter(
					"Goodsname",
					Url.encode(listProductCategory.get(positionProductCategory).name));
		if (positionIndustry != -1)
			params.addBodyParameter("IndustryName", Url.encode(listIndustry
					.get(positionIndustry).name));
		if (positionEquipmentMakers != -1)
			params.addBodyParameter("DeviceFactoryName", Url.encode(listEquipmentMakers.get(positionEquipmentMakers).name));
		// The selected equipment type is appended to the keyword after a "|" separator
		keyword = keyword + "|";
		// With no type chosen the keyword still ends with the separator, so "pump" is sent as
		// "pump|"; with a type named "Valve" chosen it becomes "pump|Valve". The whole string is
		// encoded once below.
		if (positionEquipmentType != -1)
			keyword = keyword + listEquipmentType.get(positionEquipmentType).name;
		params.addBodyParameter("SearchKeyword", Url.encode(keyword));

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.engineer.example/api/AskPrice/AskPriceList",
				params, new SearchListCallBack());
	}

	/**
	 * The four requests run concurrently and share one dialogLoading. Each onStart shows it and
	 * each completion dismisses it, so the first callback to finish closes the dialog for all
	 * four.
	 */
	private void loadJsonData() {
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.engineer.example/api/AskPrice/GetGoodsName",
				new ProductCategoryCallBack());

		RequestParams paramsIndustry = new RequestParams(XUtil.charset);
		paramsIndustry.addQueryStringParameter("index", "SSHY");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.engineer.example/api/AskPrice/GetDictionary",
				paramsIndustry, new IndustryCallBack());

		RequestParams paramsEquipmentMakers = new RequestParams(XUtil.charset);
		paramsEquipmentMakers.addBodyParameter("index", "SBCS");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.engineer.example/api/AskPrice/GetDictionary",
				paramsEquipmentMakers, new EquipmentMakersCallBack());

		RequestParams paramsEquipmentType = new RequestParams(XUtil.charset);
		paramsEquipmentType.addBodyParameter("index", "SBLX");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.engineer.example/api/AskPrice/GetDictionary",
				paramsEquipmentType, new EquipmentTypeCallBack());
	}

	/**
	 * Reads the "list" array of a dictionary reply into beans that start unchecked. A missing or
	 * empty array gives an empty list, never null; the selection state lives in the position
	 * fields, not in isChecked.
	 */
	private List<SearchBean> getListSearchBean(String result) {
		List<SearchBean> list = new ArrayList<SearchBean>();
		JSONArray jsonArray = JsonUtil.getJsonArray(result, "list");
		for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray)
				&& i < jsonArray.length(); i++) {
			JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
			SearchBean bean = new SearchBean();
			bean.ID = JsonUtil.getString(jsonObject, "ID");
			bean.isChecked = false;
			bean.name = JsonUtil.getString(jsonObject, "name");
			list.add(bean);
		}
		return list;
	}

	// Toggles between the filter panel and the result list; mustGone only hides the panel
	private void toggleScroll2Confirm(boolean mustGone) {
		View svFilter = findViewById(R.id.sv);
		int visibility = svFilter.getVisibility();
		// Closing on request (mustGone) leaves the result list as it is; the pull listeners and
		// the search button use this before sending a request.
		if (mustGone)
			svFilter.setVisibility(View.GONE);
		else if (visibility == View.VISIBLE) {
			// When closing the panel, the list is shown only if the adapter already holds items,
			// so an empty result never leaves a blank list on screen.
			if (!ObjUtil.isListEmpty(adapter.getList())) {
				xlistView.setVisibility(View.VISIBLE);
			}
			svFilter.setVisibility(View.GONE);
		} else {
			// Opening the panel always hides the list, so only one of the two is visible.
			xlistView.setVisibility(View.GONE);
			svFilter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Highlights only the chip at selectedIndex and greys the rest. Passing -1 matches no index,
	 * so deselecting a chip turns every chip in that category grey.
	 */
	private void switchTextView(List<TextView> list, int selectedIndex) {
		for (int i = 0; i < list.size(); i++) {
			TextView textView = list.get(i);
			if (i != selectedIndex) {
				textView.setBackgroundResource(R.drawable.shape_view_activity_search_gry);
				textView.setTextColor(getResources().getColor(
						R.color.text_color_activity_search_normal));
			} else {
				textView.setBackgroundResource(R.drawable.shape_view_activity_search_orange);
				textView.setTextColor(getResources().getColor(
						R.color.text_color_activity_search_selected));
			}

		}
	}

	/**
	 * Fills the product category chips. Each listener captures its loop index, which is the same
	 * index the chip has in listProductCategory and listTvProductCategory.
	 */
	private final class ProductCategoryCallBack extends
			RequestCallBack<String> {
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
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			listProductCategory = getListSearchBean(result);
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; !ObjUtil.isListEmpty(listProductCategory)
					&& i < listProductCategory.size(); i++) {
				View child = mInflater.inflate(
						R.layout.item_activity_search, flProductCategory, false);
				TextView textView = (TextView) child.findViewById(R.id.tv);
				textView.setText(listProductCategory.get(i).name);
				listTvProductCategory.add(textView);
				textView.setOnClickListener(new MyOnClickListener(i,
						ClickType.productCategory));
				flProductCategory.addView(child);
			}
			dialogLoading.dismiss();
		}
	}

	/**
	 * Same flow as the product category callback, for the industry list and flIndustry.
	 */
	private final class IndustryCallBack extends
			RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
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
			listIndustry = getListSearchBean(result);
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; !ObjUtil.isListEmpty(listIndustry)
					&& i < listIndustry.size(); i++) {
				View child = mInflater.inflate(
						R.layout.item_activity_search, flIndustry, false);
				TextView textView = (TextView) child.findViewById(R.id.tv);
				textView.setText(listIndustry.get(i).name);
				listTvIndustry.add(textView);
				textView.setOnClickListener(new MyOnClickListener(i, ClickType.industry));
				flIndustry.addView(child);
			}
			dialogLoading.dismiss();
		}
	}

	/**
	 * Same flow as the product category callback, for the equipment maker list and
	 * flEquipmentMakers.
	 */
	private final class EquipmentMakersCallBack extends
			RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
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
			listEquipmentMakers = getListSearchBean(result);
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; !ObjUtil.isListEmpty(listEquipmentMakers)
					&& i < listEquipmentMakers.size(); i++) {
				View child = mInflater.inflate(
						R.layout.item_activity_search, flEquipmentMakers, false);
				TextView textView = (TextView) child.findViewById(R.id.tv);
				textView.setText(listEquipmentMakers.get(i).name);
				listTvEquipmentMakers.add(textView);
				textView.setOnClickListener(new MyOnClickListener(i, ClickType.equipmentMakers));
				flEquipmentMakers.addView(child);
			}
			dialogLoading.dismiss();
		}
	}

	/**
	 * Same flow as the product category callback, for the equipment type list, whose selected name
	 * sendSearch appends to the keyword.
	 */
	private final class EquipmentTypeCallBack extends
			RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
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
			listEquipmentType = getListSearchBean(result);
			LayoutInflater mInflater = LayoutInflater.from(context);
			for (int i = 0; !ObjUtil.isListEmpty(listEquipmentType)
					&& i < listEquipmentType.size(); i++) {
				View child = mInflater.inflate(
						R.layout.item_activity_search, flEquipmentType, false);
				TextView textView = (TextView) child.findViewById(R.id.tv);
				textView.setText(listEquipmentType.get(i).name);
				listTvEquipmentType.add(textView);
				textView.setOnClickListener(new MyOnClickListener(i, ClickType.equipmentType));
				flEquipmentType.addView(child);
			}
			dialogLoading.dismiss();
		}
	}

	/**
	 * Applies a search page to the adapter according to loadType. The progress view pw is shown on
	 * start and hidden on both success and failure.
	 */
	private final class SearchListCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			findViewById(R.id.pw).setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(error));
			// Ends the pull header and footer animation, so the list can accept another pull.
			xlistView.stopXListView();
			findViewById(R.id.pw).setVisibility(View.GONE);
			if ("XLoadUpMore".equalsIgnoreCase(loadType))
				pageindex--;// 这一页没取到，下次仍取这一页
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			xlistView.stopXListView();
			findViewById(R.id.pw).setVisibility(View.GONE);
			// The search reply uses the key "List", while dictionary replies use "list".
			JSONArray jsonArray = JsonUtil.getJsonArray(result, "List");
			// A pull-down refresh returns here before any parsing, so the adapter keeps its
			// current items and only the toast appears.
			if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
				ToastUtil.shortAtCenter(context, "已是最新数据！");
				xlistView.stopXListView();
				dialogLoading.dismiss();
				return;
			}

			List<HomepagerListBean> listHomapagerListBean = new ArrayList<HomepagerListBean>();
			// Empty page: a first load clears the adapter and hides the list, while load-more
			// keeps the items already shown. The loop below then runs zero times, and addItem or
			// refreshItem receives an empty list.
			if (JsonUtil.isArrayEmpty(jsonArray)) {
				ToastUtil.shortAtCenter(context, "没有更多数据了！");
				xlistView.stopXListView();
				if (!"XLoadUpMore".equalsIgnoreCase(loadType)) {
					adapter.clearItem();
					xlistView.setVisibility(View.GONE);
				}
				dialogLoading.dismiss();
			}
			for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray)
					&& i < jsonArray.length(); i++) {
				HomepagerListBean bean = new HomepagerListBean();
				JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, i);
				bean.AskPriceID = JsonUtil.getString(jsonObject, "AskPriceID");
				// id mirrors AskPriceID, and the lookup below uses the same value to find a stored
				// copy of this listing.
				bean.id = bean.AskPriceID;
				bean.moduleName = HomepagerFragment.class.getSimpleName();
				// A stored record marked as collected carries the flag over, so favourites survive
				// a fresh fetch; without one, isCollected keeps the bean's default.
				HomepagerListBean beanFindById = XUtil.findById(dbUtils,
						HomepagerListBean.class, bean.AskPriceID);
				if (beanFindById != null && beanFindById.isCollected)
					bean.isCollected = true;
				bean.UserName = JsonUtil.getString(jsonObject, "UserName");
				bean.Goodsname = JsonUtil.getString(jsonObject, "GoodsName");
				bean.HopeStartDate = JsonUtil.getString(jsonObject,
						"HopeStartDate");
				bean.GoodsID = JsonUtil.getString(jsonObject, "GoodsID");
				// GoodsType is derived from GoodsID through hasFee, not read from the reply.
				bean.GoodsType = HomepagerListBean.hasFee(bean.GoodsID);
				bean.ImplementCity = JsonUtil.getString(jsonObject,
						"ImplementCity");
				// TimeLimit is stored as the decimal text of the integer JsonUtil returns.
				if (!TextUtils
						.isEmpty(JsonUtil.getInt(jsonObject, "TimeLimit") + ""))
					bean.TimeLimit = JsonUtil.getInt(jsonObject, "TimeLimit") + "";
				// offerPrice is copied only when it is non-empty and not the literal text "null";
				// otherwise the bean keeps its default value.
				if (!TextUtils.isEmpty(JsonUtil.getString(jsonObject,
						"offerPrice"))
						&& !"null".equalsIgnoreCase(JsonUtil.getString(
								jsonObject, "offerPrice")))
					bean.offerPrice = JsonUtil.getString(jsonObject,
							"offerPrice");
				bean.AddDate = JsonUtil.getString(jsonObject, "AddDate");
				listHomapagerListBean.add(bean);
			}
			// Load-more appends the new page below the current items, while first loads replace
			// the whole list.
			if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
				adapter.addItem(listHomapagerListBean);
			} else {
				adapter.refreshItem(listHomapagerListBean);
			}
			dialogLoading.dismiss();
			xlistView.stopXListView();
			if (!ObjUtil.isListEmpty(adapter.getList())) {
				xlistView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Drives paging from the XListView gestures. Both handlers set loadType before sendSearch,
	 * close the filter panel, and reuse the current chip selections with the text from the search
	 * box.
	 */
	protected final class MyIXListViewListener implements
			XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			String label = DateUtils.formatDateTime(context,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			xlistView.setRefreshTime(label);
			// pageindex is left unchanged here, so the request repeats the current page, and the
			// callback ignores its contents.
			loadType = "XLoadDownRefresh";
			String keyword = editText.getText().toString();
			if (TextUtils.isEmpty(keyword))
				keyword = "";
			findViewById(R.id.pw).setVisibility(View.GONE);
			toggleScroll2Confirm(true);
			sendSearch(keyword);
		}

		@Override
		public void onLoadMore() {
			loadType = "XLoadUpMore";
			// The page is advanced before the request is sent; onFailure decrements it again while
			// loadType is still "XLoadUpMore", so the next pull asks for the same page.
			pageindex++;
			String keyword = editText.getText().toString();
			if (TextUtils.isEmpty(keyword))
				keyword = "";
			findViewById(R.id.pw).setVisibility(View.GONE);
			toggleScroll2Confirm(true);
			sendSearch(keyword);
		}
	}

	/**
	 * Each category keeps at most one selection. For example, with positionIndustry at 2, tapping
	 * chip 2 sets it to -1 and greys every chip, and tapping chip 0 sets it to 0 and highlights
	 * only chip 0.
	 */
	private final class MyOnClickListener implements View.OnClickListener {
		private int position;
		private ClickType clickType;

		public MyOnClickListener(int position, ClickType clickType) {
			this.position = position;
			this.clickType = clickType;
		}

		@Override
		public void onClick(View v) {
			if (R.id.ll_search == v.getId()) {
				// The search bar only opens or closes the filter panel; it sends no request.
				toggleScroll2Confirm(false);
			} else if (R.id.tv_search == v.getId()) {
				String keyword = editText.getText().toString();
				toggleScroll2Confirm(true);
				// A new search starts again from page 1 in replace mode, so its results overwrite
				// any earlier pages.
				pageindex = 1;
				loadType = "XLoadFirst";
				sendSearch(keyword);
			} else if (ClickType.equipmentMakers == clickType) {
				if (positionEquipmentMakers != position)
					positionEquipmentMakers = position;
				else
					positionEquipmentMakers = -1;
				switchTextView(listTvEquipmentMakers, positionEquipmentMakers);
			} else if (ClickType.equipmentType == clickType) {
				if (positionEquipmentType != position)
					positionEquipmentType = position;
				else
					positionEquipmentType = -1;
				switchTextView(listTvEquipmentType, positionEquipmentType);
			} else if (ClickType.industry == clickType) {
				if (positionIndustry != position)
					positionIndustry = position;
				else
					positionIndustry = -1;
				switchTextView(listTvIndustry, positionIndustry);
			} else if (ClickType.productCategory == clickType) {
				if (positionProductCategory != position)
					positionProductCategory = position;
				else
					positionProductCategory = -1;
				switchTextView(listTvProductCategory, positionProductCategory);
			}
		}
	}
}
