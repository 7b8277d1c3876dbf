/*
 * Runs the first step of password recovery. The user asks for an SMS verification code for a phone
 * number, waits out a 60-second resend cooldown shown on the button, then enters the code and goes
 * on to ResetPwdActivity with the number and code as extras. The click listener sends a GET
 * request. On success, its callback sets hasCode and isLoadCode and starts TimeThread. TimeThread
 * counts down once a second, posts each label change to the UI thread, and clears isLoadCode when
 * it ends. codePhone remembers which number the code was sent to, so Next is refused if the number
 * is edited afterwards.
 */
package com.lanrerix.userman;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.listener.CommonClickListener;
import com.lanrerix.common.listener.clickcore.ClickType;
import com.lanrerix.common.utils.ActivityUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.config.User;

public class ForgetPwdActivity extends BaseAcvtivity {
	private String codePhone;// 验证码发往的手机号
	/**
	 * Starts as the "phoneNum" extra and is overwritten with the field text on every click.
	 */
	private String phoneNum;
	/**
	 * Set only in GetCodeCallBack.onSuccess and never cleared, so after one successful request it
	 * stays true for this activity instance.
	 */
	private boolean hasCode;
	/**
	 * True while a cooldown runs, which blocks new code requests; TimeThread sets it back to false
	 * when the count ends.
	 */
	private boolean isLoadCode;
	private EditText etPhoneNum;
	private EditText etCode;
	private TextView tvGetCode;
	private String modlueName;
	/**
	 * Seconds left in the cooldown. TimeThread writes it and the UI thread reads it for the "try
	 * later" toast, so the toast shows roughly the seconds left.
	 */
	private int count = 60;
	private boolean canLoop;// 是否可以继续使用线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		modlueName = getIntent().getStringExtra("modlueName");
		phoneNum = getIntent().getStringExtra("phoneNum");
		hasCode = false;
		isLoadCode = false;
		canLoop = true;
		ActivityUtil.pushActivity(activity);
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityUtil.pushActivity(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing canLoop makes TimeThread leave its loop at its next check, at most about one
		// second later.
		canLoop = false;
	}

	@Override
	public void initView() {
		etPhoneNum = (EditText) findViewById(R.id.et_phoneNum);
		// The field is filled from the stored User number when opened from IndexActivity, or from
		// the extra when opened from LoginActivity; any other modlueName leaves it empty.
		if (IndexActivity.class.getSimpleName().equalsIgnoreCase(modlueName))
			etPhoneNum.setText(User.getPhoneNum(context));
		else if (LoginActivity.class.getSimpleName().equalsIgnoreCase(
				modlueName))
			etPhoneNum.setText(phoneNum);
		etCode = (EditText) findViewById(R.id.et_code);
		tvGetCode = (TextView) findViewById(R.id.bt_getCode);

		findViewById(R.id.iv_back).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		findViewById(R.id.bt_cancle).setOnClickListener(
				new CommonClickListener(context, ClickType.back));
		// The get-code and next buttons share one listener class, which branches on the view id.
		tvGetCode.setOnClickListener(new MyOnClickListener());
		findViewById(R.id.bt_next).setOnClickListener(new MyOnClickListener());
	}

	// -----------------------------内部类---------------------------
	private final class GetCodeCallBack extends RequestCallBack<String> {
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
			hasCode = true;
			isLoadCode = true;
			// Each successful request starts a new TimeThread, and that thread resets count to 60.
			new TimeThread().start();
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The field is re-read on each click, so the codePhone check below compares against
			// the current text.
			phoneNum = etPhoneNum.getText().toString();
			String code = etCode.getText().toString();
			if (R.id.bt_next == v.getId()) {
				// Example: a code is requested for number A and the field is then edited to B;
				// phoneNum differs from codePhone, so the user is told to get a code first.
				if (!hasCode || !phoneNum.equals(codePhone)) {
					ToastUtil.shortAtCenter(context, "先获取验证码！");
					return;
				} else if (!TextUtils.isEmpty(code)) {
					// 验证码由服务端在重置密码时核对
					Intent intent = new Intent(context, ResetPwdActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("code", code);
					startActivity(intent);
					return;
				} else {
					ToastUtil.shortAtCenter(context, "验证码为空");
					return;
				}
			}

			if (R.id.bt_getCode == v.getId()) {
				if (!StringUtil.isPhoneNum(phoneNum)) {
					ToastUtil.shortAtCenter(context, "手机号码非法");
				} else {
					// 发送请求
					if (isLoadCode)
						ToastUtil.shortAtCenter(context, count + "秒之后再试");
					else {
						String url = "http://service.example/api/Engineer/GetVerifyCode";
						RequestParams params = new RequestParams(XUtil.charset);
						params.addQueryStringParameter("phone", phoneNum);
						// codePhone is recorded before the response arrives, but hasCode only
						// turns true on success, so a failed request still blocks Next.
						codePhone = phoneNum;
						httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
								new GetCodeCallBack());
					}
				}
				return;
			}
		}
	}// end MyOnClickListener

	private final class TimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Resets the countdown so every started thread shows a full 60 seconds.
			count = 60;
			while (count > 0 && canLoop) {
				// The value is copied into a final local because count keeps dropping on this
				// thread before the posted runnable runs; the first label shows 60 and the last
				// shows 1.
				final int left = count;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLoadCode = true;
						tvGetCode
								.setBackgroundResource(R.drawable.shape_view_login_normal);
						tvGetCode.setText("剩余" + left + "秒");
					}
				});
				// get the code again after 60 seconds
				count--;
				SystemClock.sleep(1000);
			}

			// Reached both when the countdown ends and when canLoop was cleared, and in either
			// case it restores the button label.
			isLoadCode = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvGetCode
							.setBackgroundResource(R.drawable.selector_view_login);
					tvGetCode.setText("获取验证码");
				}
			});
		}
	}// end TimeThread
}
