/*
 * Routes the app's launch to a single next screen and then closes itself. A shared-preference flag
 * that defaults to true marks the first run: that run clears the flag and opens WelcomeActivity.
 * Later runs open IndexActivity when the user is online and LoginActivity otherwise.
 */
package com.lanrerix.engineer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanrerix.common.utils.SPUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.config.User;
import com.lanrerix.userman.LoginActivity;

public class MainActivity extends BaseAcvtivity {
	private static final String appIsFirst = "appIsFirstRunning";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		boolean isFirst = SPUtil.getBoolean(context, appIsFirst, true);
		if (isFirst) {
			// The flag is cleared before the welcome screen starts, so every later launch skips
			// it.
			SPUtil.putBoolean(context, appIsFirst, false);
			startActivity(new Intent(context, WelcomeActivity.class));
			finish();
		} else {
			boolean online = User.getIsOnline(context);
			if (online) {
				startActivity(new Intent(context, IndexActivity.class));
				finish();
			} else {
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		}
	}

	@Override
	public void initView() {
	}
}
