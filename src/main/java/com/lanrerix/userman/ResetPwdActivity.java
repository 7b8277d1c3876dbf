/*
 * Runs the second step of password recovery. It takes the phone number and verification code from
 * ForgetPwdActivity, shows the number in a read-only field, and asks for the new password twice.
 * Submitting posts the phone, new password and code to Url.resetPwdApi. When the response "code"
 * is 1, ResetCallBack logs in with the new password through LoginCallBack, which stores the user
 * through User and opens IndexActivity. hasReset records whether that login succeeded and decides
 * the argument onDestroy passes to ActivityUtil.clearAllActivity.
 */
package com.lanrerix.userman;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;

public class ResetPwdActivity extends BaseAcvtivity {
	private String phoneNum;
	private String code;// 上一步输入的验证码
	private EditText etPhoneNum;
	private EditText etPwd;
	private EditText etPwd2;
	/**
	 * Set on the submit click and reused both by the follow-up login request and by User.setPwd.
	 */
	private String pwd;
	/**
	 * Becomes true only after the follow-up login succeeds, not after the reset alone.
	 */
	private boolean hasReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		phoneNum = getIntent().getStringExtra("phoneNum");
		code = getIntent().getStringExtra("code");
		hasReset = false;
		initView();
	}

	@Override
	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		findViewById(R.id.bt_cancle).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		findViewById(R.id.bt_next).setOnClickListener(new MyOnClickListener());
		etPhoneNum = (EditText) findViewById(R.id.et_phoneNum);
		etPhoneNum.setText(phoneNum);
		// The field cannot be focused, so the number sent is the one passed in from the previous
		// step.
		etPhoneNum.setFocusable(false);
		etPhoneNum.setFocusableInTouchMode(false);

		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd2 = (EditText) findViewById(R.id.et_pwd2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy passes false when the user leaves without a completed reset and login, and
		// true after success.
		if (!hasReset)
			ActivityUtil.clearAllActivity(false);
		else
			ActivityUtil.clearAllActivity(true);
	}

	// ---------------------------- 内部类--------------
	private final class LoginCallBack extends RequestCallBack<String> {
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
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			dialogLoading.dismiss();
			String result = info.result;
			if (JsonUtil.isNotNull(result, "code")) {
				ToastUtil.longAtCenterInThread(context,
						JsonUtil.getString(result, "tip"));
				return;
			}
			// Set before killAllActivity and finish, so onDestroy sees true and passes it to
			// clearAllActivity.
			hasReset = true;
			ActivityUtil.killAllActivity();

			String userName = JsonUtil.getString(result, "FullName");
			String userToken = JsonUtil.getString(result, "Token");
			String engineerNo = JsonUtil.getString(result, "EngineerNo");
			String userId = JsonUtil.getString(result, "ID");
			User.setUserName(context, userName);
			User.setPhoneNum(context, phoneNum);
			User.setPwd(context, pwd);
			User.setUserToken(context, userToken);
			User.setUserId(context, userId);
			User.setEngineerNo(context, engineerNo);
			User.setIsOnline(context, true);
			startActivity(new Intent(context, IndexActivity.class));
			finish();
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			phoneNum = etPhoneNum.getText().toString();
			pwd = etPwd.getText().toString();
			if (!StringUtil.isPhoneNum(phoneNum))
				ToastUtil.shortAtCenter(context, "手机号码非法！");
			else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.shortAtCenter(context, "请正确输入密码！");
			} else if (!pwd.equals(etPwd2.getText().toString())) {
				ToastUtil.shortAtCenter(context, "两次密码不一致！");
			} else {
				// 直接请求
				RequestParams params = new RequestParams(XUtil.charset);
				params.addBodyParameter("phone", phoneNum);
				params.addBodyParameter("Newpassword", pwd);
				// The code entered in the previous step is sent unchanged; this screen does no
				// check of its own.
				params.addBodyParameter("code", code);
				httpUtils.send(HttpRequest.HttpMethod.POST, Url.resetPwdApi, params,
						new ResetCallBack());
			}
		}
	}

	private final class ResetCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenterInThread(context,
					XUtil.getErrorInfo(error));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			// Only a code of 1 counts as success; any other value dismisses the dialog and shows
			// the tip.
			if (JsonUtil.getInt(result, "code") == 1) {
				// 登录
				// 直接请求
				RequestParams params = new RequestParams(XUtil.charset);
				params.addBodyParameter("account", phoneNum);
				params.addBodyParameter("passWord", pwd);
				// The loading dialog stays up during the chained login; LoginCallBack shows it
				// again and dismisses it when that request finishes.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://service.example/api/Engineer/Login", params,
						new LoginCallBack());
			} else
				dialogLoading.dismiss();
			// The tip is shown after both outcomes, so on success the user sees it while the login
			// request is still running.
			ToastUtil.shortAtCenter(context,
					JsonUtil.getString(result, "tip"));
		}

	}
}
