/*
 * Runs the app's main screen: a left drawer with the user's profile, and a footer of four tabs
 * that show and hide four fragments sharing one container. onCreate creates or re-tags the
 * fragments and wires the click handlers. It then either logs in with the stored credentials or
 * goes straight to fetching profile details; the login callback saves the session and chains into
 * the profile request, whose callback fills the drawer and the unread badge. Every tab change goes
 * through switchFootTab, which keeps BaseEvent.index, BaseEvent.moduleName, fragment visibility,
 * footer icons, label colours and the title in step. MessageEvents from EventBus arrive only
 * between onStart and onStop and lower the shared unread count.
 */
package com.lanrerix.engineer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.listener.OnFragmentSelectedListener;
import com.lanrerix.common.listener.XUtilBitmapCallBack;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.utils.doubleclick.ClickUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.homepager.CollectActivity;
import com.lanrerix.engineer.activity.homepager.SearchActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.Cache;
import com.lanrerix.engineer.config.FragmentEvent;
import com.lanrerix.engineer.config.MessageEvent;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.HomepagerFragment;
import com.lanrerix.engineer.fragment.MessageFragment;
import com.lanrerix.engineer.fragment.OrderFragment;
import com.lanrerix.engineer.fragment.PriceFragment;
import com.lanrerix.engineer.fragment.price.PriceingFragment;
import com.lanrerix.userman.ForgetPwdActivity;
import com.lanrerix.userman.LoginActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import subzero.readystatesoftware.viewbadger.BadgeView;

/**
 * 主页
 */
@SuppressLint("RtlHardcoded")
public class IndexActivity extends BaseFragmentAcvtivity {
	/**
	 * Tab indices. Each one is a position in listFmName, listIvIds, listTvIds, the two icon arrays
	 * and the top-title string array, so all of these must list the tabs in this same order.
	 */
	public static final int indexHomapage = 0;
	public static final int indexPrice = 1;
	public static final int indexOrder = 2;
	public static final int indexMessage = 3;

	/**
	 * Layout ids of the footer labels and icons, filled in initView; switchTextView and
	 * switchImageView read them by tab index.
	 */
	private List <Integer> listTvIds;
	private List <Integer> listIvIds;
	/**
	 * Fragment tags in tab order. switchFragment looks each one up in the FragmentManager, so
	 * every tag here must match the tag used when that fragment was added.
	 */
	private List <String> listFmName;

	private DrawerLayout drawerLayout;
	private TextView tvTopTitle;
	/**
	 * Footer icon drawables per tab, unselected and selected, parallel to listIvIds.
	 */
	private int[] imgsNormals;
	private int[] imgsSelecteds;
	private BadgeView badgeView;// 消息提醒
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bitmapDisplayConfig;
	/**
	 * Read from the launching intent. When true, the stored credentials are not replayed and only
	 * the profile request is sent.
	 */
	private boolean cannotRequestLogin;

	/**
	 * Optional hook told about a footer tab choice before the tab switches; while it is null, no
	 * one is notified.
	 */
	private OnFragmentSelectedListener onFragmentSelectedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Defaults to false, so an intent without this extra triggers a full login.
		cannotRequestLogin = getIntent().getBooleanExtra("cannotRequestLogin", false);
		initJguangPush();
		initBitmapUtil();
		// The lists are created before initView and initFragment because both of them append to
		// these lists.
		listFmName = listFmName == null ? new ArrayList <String>() : listFmName;
		listTvIds = listTvIds == null ? new ArrayList <Integer>() : listTvIds;
		listIvIds = listIvIds == null ? new ArrayList <Integer>() : listIvIds;
		initResource();
		initView();
		initBadgeView();
		// On a fresh start the fragments are created here. After recreation the FragmentManager
		// already holds them under the same tags, and adding them again would stack duplicates in
		// the container.
		if (savedInstanceState == null) {
			initFragment();
		} else {
			// 重建时Fragment已由系统恢复：记下它们的tag，像初次进入一样只显示首页
			listFmName.addAll(Arrays.asList("homepagerFragment", "priceFragment", "orderFragment", "messageFragment"));
			BaseEvent.index = IndexActivity.indexHomapage;
			switchFootTab(IndexActivity.indexHomapage);
		}
		//手动改变默认首页布局
		((ImageView) findViewById(R.id.iv_activity_index_foot_1)).setImageResource(R.drawable.ic_activity_index_foot_navi_1_selected);
		((TextView) findViewById(R.id.tv_activity_index_foot_1)).setTextColor(getResources().getColor(R.color.tv_indexFoot_selected));
		findViewById(R.id.tv_sliding_menu_item_5_key).setOnClickListener(new MyOnClickListener());
		// Network work starts last, after the views and the badge exist, because the callbacks
		// write into them.
		loadJsonData();
	}

	/**
	 * 收到新的信息
	 */
	public void onEvent(MessageEvent event) {
		// EventBus delivers this by method name while the activity is registered. Each event with
		// a count change lowers the shared count by one: 3 becomes 2 and the badge shows "2",
		// while 1 becomes 0 and the badge hides with animation.
		if (event.hasCountChange) {
			BaseEvent.notReadCount--;
			if (BaseEvent.notReadCount > 0) {
				badgeView.setText(BaseEvent.notReadCount + "");
				badgeView.show();
			} else {
				badgeView.hide(true);
			}
		}
		//取消黏性处理方式
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Picks one of the two startup requests. Both end in GetUserInfoCallBack on success and send
	 * the user to LoginActivity on failure.
	 */
	private void loadJsonData() {
		//不能请求登录时，只获取用户资料
		if (cannotRequestLogin) {
			requestGetUserInfo();
		} else {
			requestLogin();
		}
	}

	/**
	 * Posts the stored user id to the engineer detail endpoint; the reply fills the drawer profile
	 * and sets the unread count.
	 */
	private void requestGetUserInfo() {
		RequestParams requestParams = new RequestParams(XUtil.charset);
		requestParams.addBodyParameter("ID", User.getUserId(context));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer-service.example/api/Engineer/EngineerDetail", requestParams, new GetUserInfoCallBack());
	}

	/**
	 * Replays the phone number and password saved by User. On success LoginCallBack stores the new
	 * token and id, then calls requestGetUserInfo.
	 */
	private void requestLogin() {
		RequestParams requestParams = new RequestParams(XUtil.charset);
		requestParams.addBodyParameter("account", User.getPhoneNum(context));
		requestParams.addBodyParameter("passWord", User.getPwd(context));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer-service.example/api/Engineer/Login", requestParams, new LoginCallBack());
	}

	@Override
	public void initView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.dl);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		// Each view gets its own listener instance, but all of them share the single dispatch on
		// view id in MyOnClickListener.
		findViewById(R.id.iv_search).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_menu).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ll_activity_index_foot_1).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ll_activity_index_foot_2).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ll_activity_index_foot_3).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ll_activity_index_foot_4).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_activity_index_foot_1).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_activity_index_foot_2).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_activity_index_foot_3).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.iv_activity_index_foot_4).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.tv_sliding_menu_item_7_key).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.tv_sliding_menu_item_8_key).setOnClickListener(new MyOnClickListener());
		// The order of these ids must follow the tab index constants, since the switch methods
		// index the lists directly.
		listTvIds.add(R.id.tv_activity_index_foot_1);
		listTvIds.add(R.id.tv_activity_index_foot_2);
		listTvIds.add(R.id.tv_activity_index_foot_3);
		listTvIds.add(R.id.tv_activity_index_foot_4);
		listTvIds.add(R.id.tv_activity_index_foot_4);
		listIvIds.add(R.id.iv_activity_index_foot_1);
		listIvIds.add(R.id.iv_activity_index_foot_2);
		listIvIds.add(R.id.iv_activity_index_foot_3);
		listIvIds.add(R.id.iv_activity_index_foot_4);
	}

	private void initResource() {
		// The null checks mean a repeated call keeps the arrays that already exist.
		imgsNormals = imgsNormals == null ? new int[] { R.drawable.ic_activity_index_foot_navi_1_normal, R.drawable.ic_activity_index_foot_navi_2_normal, R.drawable.ic_activity_index_foot_navi_3_normal, R.drawable.ic_activity_index_foot_navi_4_normal } : imgsNormals;
		imgsSelecteds = imgsSelecteds == null ? new int[] { R.drawable.ic_activity_index_foot_navi_1_selected, R.drawable.ic_activity_index_foot_navi_2_selected, R.drawable.ic_activity_index_foot_navi_3_selected, R.drawable.ic_activity_index_foot_navi_4_selected } : imgsSelecteds;
	}

	/** 使用动态加载Fragment */
	private void initFragment() {
		// All four fragments go into one container in a single transaction. Only the home fragment
		// stays visible; the others are added hidden, so later switches only toggle visibility and
		// each fragment keeps its state.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		HomepagerFragment hpFm = new HomepagerFragment();
		listFmName.add("homepagerFragment");
		transaction.add(R.id.ll_vertical, hpFm, "homepagerFragment");
		PriceFragment pFm = new PriceFragment();
		listFmName.add("priceFragment");
		transaction.add(R.id.ll_vertical, pFm, "priceFragment").hide(pFm);
		OrderFragment oFm = new OrderFragment();
		listFmName.add("orderFragment");
		transaction.add(R.id.ll_vertical, oFm, "orderFragment").hide(oFm);
		MessageFragment mFm = new MessageFragment();
		Bundle data = new Bundle();
		// The message fragment receives its own tab index as the "index" argument.
		data.putInt("index", IndexActivity.indexMessage);
		mFm.setArguments(data);
		listFmName.add("messageFragment");
		transaction.add(R.id.ll_vertical, mFm, "messageFragment").hide(mFm);
		transaction.commit();
		//赋初值
		BaseEvent.index = IndexActivity.indexHomapage;
		BaseEvent.moduleName = HomepagerFragment.class.getSimpleName();
	}

	/** 目前使用该方法切换Fragment */
	public void switchFootTab(int index) {
		// Only the home and price tabs set moduleName; for the order and message tabs the previous
		// module name stays. The price tab takes PriceingFragment's simple name, not
		// PriceFragment's.
		if (indexHomapage == index) {
			BaseEvent.moduleName = HomepagerFragment.class.getSimpleName();
		} else if (indexPrice == index) {
			BaseEvent.moduleName = PriceingFragment.class.getSimpleName();
		}
		// All three steps use the same index, which must be 0 to 3 because it indexes the lists
		// and arrays directly.
		switchFragment(index);
		switchImageView(index);
		switchTextView(index);
	}

	/**
	 * Resets every footer icon to its normal drawable, then marks the chosen one. The search
	 * button is shown only on the home tab.
	 */
	private void switchImageView(int index) {
		for (int i = 0; i < listIvIds.size(); i++) {
			((ImageView) findViewById(listIvIds.get(i))).setImageResource(imgsNormals[i]);
		}
		((ImageView) findViewById(listIvIds.get(index))).setImageResource(imgsSelecteds[index]);
		if (index != indexHomapage) {
			findViewById(R.id.iv_search).setVisibility(View.GONE);
		} else {
			findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the same reset-then-highlight pass for label colours, then takes the top title from the
	 * string array at the tab index; for example, index 2 uses the third title.
	 */
	private void switchTextView(int index) {
		for (int i = 0; i < listTvIds.size(); i++) {
			((TextView) findViewById(listTvIds.get(i))).setTextColor(getResources().getColor(R.color.tv_indexFoot_normal));
		}
		((TextView) findViewById(listTvIds.get(index))).setTextColor(getResources().getColor(R.color.tv_indexFoot_selected));
		tvTopTitle.setText(getResources().getStringArray(R.array.activity_index_top_title)[index]);
	}

	// 统一管理底部栏的Fragment的切换，只需传入切换后的index值
	private void switchFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// One transaction hides every tagged fragment except the chosen one and shows that one.
		// For example, index 1 hides the fragments at positions 0, 2 and 3 and shows
		// "priceFragment".
		for (int i = 0; i < listFmName.size(); i++) {
			if (i != index) {
				Fragment fragment = fm.findFragmentByTag(listFmName.get(i));
				transaction.hide(fragment);
			} else if (i == index) {
				Fragment fragment = fm.findFragmentByTag(listFmName.get(index));
				transaction.show(fragment);
			}
		}
		transaction.commit();
		FragmentEvent event = new FragmentEvent();
		event.currIndex = index;
	}

	/** 底部栏未读消息数的提示 */
	private void initBadgeView() {
		// The badge is anchored to the fourth footer icon, the message tab. It starts with the
		// text "1" and is made visible only by show() in the profile callback or onEvent.
		badgeView = new BadgeView(context, findViewById(R.id.iv_activity_index_foot_4));
		badgeView.setText("1");
		badgeView.setBadgePosition(2);
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back and menu keys, which are fully handled here; all other keys go
		// to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				// When the drawer is closed, the back key is handed to ClickUtil with a 1500 ms
				// window and a toast prompt; ClickUtil decides what the second press does.
				ClickUtil.getInstance(this).doDoubleClick(1500, "再按一次返回键退出");
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the left drawer open or closed.
			if (!drawerLayout.isDrawerVisible(Gravity.LEFT)) {
				drawerLayout.openDrawer(Gravity.LEFT);
			} else {
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 极光推送 */
	private void initJguangPush() {
		// Push is initialised with the application context and resumed each time this screen is
		// created. The stored user id is then registered as the alias, and MyTagAliasCallback
		// ignores the result.
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(context);
		String userId = User.getUserId(context);
		JPushInterface.setDebugMode(false);
		JPushInterface.setAlias(context, userId, new MyTagAliasCallback());
	}

	private void initBitmapUtil() {
		// Image loader for the drawer avatar, with a 32 MB memory cache and a 128 MB disk cache
		// under Cache.cacheDir. The logo drawable shows while loading and on failure. RGB_565 uses
		// two bytes per pixel, half of ARGB_8888.
		bitmapUtils = new BitmapUtils(context, Cache.cacheDir, 1024 * 1024 * 32, 1024 * 1024 * 128);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDefaultLoadingImage(R.drawable.logo_sliding_menu_user_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.logo_sliding_menu_user_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setShowOriginal(true);// 显示原图
	}

	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setOnFragmentSelectedListener(OnFragmentSelectedListener onFragmentSelectedListener) {
		this.onFragmentSelectedListener = onFragmentSelectedListener;
	}

	/**
	 * Handles the reply to the logout request sent from the drawer's item 8.
	 */
	private final class LogoutCallBack extends RequestCallBack <String> {

		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
		}

		@Override
		public void onSuccess(ResponseInfo <String> responseInfo) {
			dialogLoading.dismiss();
			String json = responseInfo.result;
			LogUtils.e("result = " + json);
			// A code of 1 means logout succeeded: LoginActivity starts, the stored session is
			// cleared, cached home list rows are deleted from the database, and this screen
			// closes. Any other code shows the server's tip and leaves the user signed in.
			if (1 == JsonUtil.getInt(json, "code")) {
				startActivity(new Intent(context, LoginActivity.class));
				User.logout(context);
				//删除首页列表数据
				XUtil.deleteAll(dbUtils, HomepagerListBean.class);
				finish();
			} else {
				ToastUtil.longAtCenterInThread(context, JsonUtil.getString(json, "tip"));
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts at the home index, so a view that reaches the footer branch without matching
			// any footer id switches to the home tab.
			int currIndex = 0;
			if (R.id.iv_menu == v.getId()) {
				drawerLayout.openDrawer(Gravity.LEFT);
			} else if (R.id.iv_search == v.getId()) {
				startActivity(new Intent(context, SearchActivity.class));
			} else if (R.id.tv_sliding_menu_item_7_key == v.getId()) {
				Intent intent = new Intent(context, ForgetPwdActivity.class);
				intent.putExtra("modlueName", IndexActivity.class.getSimpleName());
				startActivity(intent);
			} else if (R.id.tv_sliding_menu_item_5_key == v.getId()) {
				startActivity(new Intent(context, CollectActivity.class));
			} else if (R.id.tv_sliding_menu_item_8_key == v.getId()) {
				// Logout sends the stored id and token. The local session is cleared only in
				// LogoutCallBack, after the server confirms.
				RequestParams requestParams = new RequestParams(XUtil.charset);
				requestParams.addBodyParameter("enginnerID", User.getUserId(context));
				requestParams.addBodyParameter("token", User.getUserToken(context));
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://engineer-service.example/api/Engineer/Quit", requestParams, new LogoutCallBack());
			} else {
				if (R.id.ll_activity_index_foot_1 == v.getId() || R.id.iv_activity_index_foot_1 == v.getId()) {
					currIndex = indexHomapage;
				} else if (R.id.ll_activity_index_foot_2 == v.getId() || R.id.iv_activity_index_foot_2 == v.getId()) {
					currIndex = indexPrice;
				} else if (R.id.ll_activity_index_foot_3 == v.getId() || R.id.iv_activity_index_foot_3 == v.getId()) {
					currIndex = indexOrder;
				} else if (R.id.ll_activity_index_foot_4 == v.getId() || R.id.iv_activity_index_foot_4 == v.getId()) {
					currIndex = indexMessage;
				}
				// The shared index is updated and the listener is notified before switchFootTab
				// runs, so both already hold the new tab when fragment visibility changes.
				BaseEvent.index = currIndex;
				if (onFragmentSelectedListener != null) {
					onFragmentSelectedListener.onFragmentSelected(currIndex);
				}
				switchFootTab(currIndex);
			}
		}
	}

	/**
	 * Receives the push alias registration result, which is not checked.
	 */
	private final class MyTagAliasCallback implements TagAliasCallback {

		@Override
		public void gotResult(int responseCode, String alias, Set <String> tags) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering as sticky here means a MessageEvent posted while the screen was stopped is
		// delivered on return. onEvent removes that event so it is not delivered again on the next
		// start.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistered in onStop, so non-sticky events posted while the screen is stopped are
		// never handled here.
		EventBus.getDefault().unregister(this);
	}

	/** 获取用户信息的网络请求 */
	private final class GetUserInfoCallBack extends RequestCallBack <String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Any network failure here ends the session on this screen and returns the user to
			// login.
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}

		@Override
		public void onSuccess(ResponseInfo <String> responseInfo) {
			String json = responseInfo.result;
			// Hides the welcome image once profile data arrives; on failure it is never hidden,
			// because the activity finishes.
			findViewById(R.id.iv_welcome).setVisibility(View.GONE);
			JSONObject jsonObject = JsonUtil.getJsonObject(json);
			String url = JsonUtil.getString(jsonObject, "Photo");
			// The server value overwrites any local decrements. A count of 150 shows "99+" while
			// BaseEvent.notReadCount keeps 150; a count of zero or below leaves the badge as it
			// was.
			BaseEvent.notReadCount = JsonUtil.getInt(jsonObject, "NotReadCount");
			if (BaseEvent.notReadCount > 0) {
				badgeView.show();
				badgeView.setText(BaseEvent.notReadCount + "");
				if (BaseEvent.notReadCount > 99) {
					badgeView.setText("99+");
				}
			}
			// Photo holds a relative name appended to the photo base path; an empty value keeps
			// the default logo image.
			if (!StringUtil.isEmpty(url)) {
				bitmapUtils.display((ImageView) findViewById(R.id.civ_user_logo), "http://engineer-service.example/api/engineerphoto/" + url, bitmapDisplayConfig, new XUtilBitmapCallBack());
			}
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_name), JsonUtil.getString(jsonObject, "FullName"));
			/*tg, tp, jp, jg, yp, yg, zj*/
			String level = JsonUtil.getString(jsonObject, "LevelName");
			ImageView ivLevel = (ImageView) findViewById(R.id.iv_user_level);
			// Level names are matched to badge drawables regardless of letter case; an unknown or
			// missing level leaves the image from the layout.
			if ("tp".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_tp);
			} else if ("jp".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_jp);
			} else if ("yp".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_yp);
			} else if ("tg".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_tg);
			} else if ("jg".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_jg);
			} else if ("yg".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_yg);
			} else if ("zj".equalsIgnoreCase(level)) {
				ivLevel.setImageResource(R.drawable.ic_user_level_zj);
			}
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_dec), JsonUtil.getString(jsonObject, "SimpleDesc"));
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_phone_num), JsonUtil.getString(jsonObject, "Mobbile"));
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_service_good), JsonUtil.getString(jsonObject, "GoodRecieved"));
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_good_num), JsonUtil.getString(jsonObject, "Gcount"));
			ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_user_order_count), JsonUtil.getString(jsonObject, "orderCount"));
		}
	}

	/** 登录的网络请求 */
	private final class LoginCallBack extends RequestCallBack <String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialogLoading.dismiss();
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}

		@Override
		public void onSuccess(ResponseInfo <String> responseInfo) {
			dialogLoading.dismiss();
			String json = responseInfo.result;
			// A non-null "code" field marks a failed login: its tip is shown and the user goes to
			// LoginActivity. A reply without that field is treated as success.
			if (JsonUtil.isNotNull(json, "code")) {
				ToastUtil.longAtCenterInThread(context, JsonUtil.getString(json, "tip"));
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			} else {
				String userName = JsonUtil.getString(json, "FullName");
				String userToken = JsonUtil.getString(json, "Token");
				String engineerNo = JsonUtil.getString(json, "EngineerNo");
				String userId = JsonUtil.getString(json, "ID");
				// The new token, id and engineer number are saved before requestGetUserInfo, which
				// reads the id back through User.getUserId.
				User.setUserName(context, userName);
				User.setUserToken(context, userToken);
				User.setUserId(context, userId);
				User.setEngineerNo(context, engineerNo);
				User.setIsOnline(context, true);
				requestGetUserInfo();
			}
		}
	}

	//检测APP是否能用
	private final class AppCanRunCallBack extends RequestCallBack <String> {

		@Override
		public void onFailure(HttpException exception, String msg) {
		}

		@Override
		public void onSuccess(ResponseInfo <String> responseInfo) {
			String result = responseInfo.result;
			if (!"200".equalsIgnoreCase(JsonUtil.getString(result, "code"))) {
				SystemClock.sleep(3000);
			}
		}

	}

}
