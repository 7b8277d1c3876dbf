/*
 * Logs an engineer in by posting the phone number and password to the login endpoint. If the
 * response has no "code" field, the name, token, engineer number, id, phone, password and online
 * flag are stored through User and IndexActivity opens; otherwise the response "tip" text is
 * shown. The forgot-password link opens ForgetPwdActivity with this class's simple name and the
 * typed number, so that screen can prefill its field. A focus listener and a global-layout
 * listener work together to keep the form visible above the soft keyboard: focus chooses a target
 * scroll offset, and the layout listener scrolls to it when the layout shrinks.
 */
package com.lanrerix.userman;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.listener.CommonClickListener;
import com.lanrerix.common.listener.clickcore.ClickType;
import com.lanrerix.common.utils.ActivityUtil;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.config.User;

public class LoginActivity extends BaseAcvtivity {

	private EditText etPhoneNum;
	private EditText etPwd;
	private String phoneNum;
	private String pwd;
	private LinearLayout llRoot;
	protected boolean canScroll;
	/**
	 * Scroll target chosen by whichever field last gained focus; it stays 0 until one does, so a
	 * keyboard shown before any focus scrolls to the top.
	 */
	private int scrollHeight;
	/**
	 * Pixel offset passed to smoothScrollTo when the phone field has focus; it is larger than the
	 * password offset of 520.
	 */
	private int scrollHeightXL = 560;
	private int scrollHeightL = 520;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		scrollHeight = 0;
		ActivityUtil.pushActivity(activity);
		canScroll = true;
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityUtil.pushActivity(activity);
	}

	@Override
	public void initView() {

		etPhoneNum = (EditText) findViewById(R.id.et_phoneNum);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPhoneNum.setOnFocusChangeListener(new MyOnFocusChangeListener());
		etPwd.setOnFocusChangeListener(new MyOnFocusChangeListener());
		llRoot = (LinearLayout) findViewById(R.id.ll_root);
		llRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new MyOnGlobalLayoutListener());
		findViewById(R.id.iv_back).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		findViewById(R.id.bt_login).setOnClickListener(
				new MyOnClickListener());
		findViewById(R.id.tv_forget_pwd).setOnClickListener(
				new MyOnClickListener());
	}

	// ----------------------------内部类--------------------------
	private final class LoginCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil
					.longAtCenterInThread(context, XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			dialogLoading.dismiss();
			String result = info.result;
			// A response carrying a "code" field is treated as a failure, and its "tip" text is
			// shown instead of logging in.
			if (JsonUtil.isNotNull(result, "code")) {
				ToastUtil.longAtCenterInThread(context,
						JsonUtil.getString(result, "tip"));
				return;
			}else{
				String userName = JsonUtil.getString(result, "FullName");
				String userToken = JsonUtil.getString(result, "Token");
				String engineerNo = JsonUtil.getString(result, "EngineerNo");
				String userId = JsonUtil.getString(result, "ID");
				User.setUserName(context, userName);
				// phoneNum and pwd hold the field text read on the Login click, so the stored
				// values are exactly what was submitted.
				User.setPhoneNum(context, phoneNum);
				User.setPwd(context, pwd);
				User.setUserToken(context, userToken);
				User.setUserId(context, userId);
				User.setEngineerNo(context, engineerNo);
				User.setIsOnline(context, true);
				Intent intent = new Intent(context, IndexActivity.class);
				intent.putExtra("cannotRequestLogin", true);
				startActivity(intent);
				// finish removes this screen, so pressing back from IndexActivity does not return
				// to the login form.
				finish();
			}
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including the forgot-password link, which
			// forwards whatever number text is present without checking it.
			phoneNum = etPhoneNum.getText().toString();
			pwd = etPwd.getText().toString();

			if (R.id.bt_login == v.getId()) {
				// The phone check runs first, then the empty-password check; the request is sent
				// only when both pass.
				if (!StringUtil.isPhoneNum(phoneNum)) {
					ToastUtil.shortAtCenter(context, "手机号码非法");
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.shortAtCenter(context, "请正确输入密码！");
				} else {
					// 开始连接
					RequestParams params = new RequestParams(XUtil.charset);
					params.addBodyParameter("account", phoneNum);
					params.addBodyParameter("passWord", pwd);

					String url = "http://service.example/api/Engineer/Login";
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
							new LoginCallBack());
				}
				return;
			}// end if bt
			// 忘记密码
			if (R.id.tv_forget_pwd == v.getId()) {
				Intent intent = new Intent(context, ForgetPwdActivity.class);
				intent.putExtra("modlueName", LoginActivity.class
						.getSimpleName());
				// The number is passed through unvalidated; ForgetPwdActivity shows it only when
				// modlueName matches this class's simple name.
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				return;
			}

		}// onClick
	}// MyOnClickListener

	private final class MyOnFocusChangeListener implements
			View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus changes scrollHeight; losing focus keeps the last value.
			if (R.id.et_pwd == v.getId() && hasFocus) {
				scrollHeight = scrollHeightL;
				return;
			}
			if (R.id.et_phoneNum == v.getId() && hasFocus) {
				scrollHeight = scrollHeightXL;
				return;
			}
		}
	}

	private final class MyOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			// Example: a root view of 1920 and a layout of 1100 give a difference of 820, which is
			// over 100 and is treated as the keyboard being shown.
			int heightDiff = llRoot.getRootView().getHeight()
					- llRoot.getHeight();
			// Every layout pass that passes this threshold scrolls again, so the form keeps
			// following the focused field while the keyboard is up.
			if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件

				canScroll = false;
				final ScrollView scrollView = (ScrollView) findViewById(R.id.sv);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, scrollHeight);
					}
				});
			}
		}
	}
}
