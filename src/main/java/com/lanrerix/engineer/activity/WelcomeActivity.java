/*
 * Welcome screen: onCreate sets the layout and then wires the start button in initView; a click
 * opens LoginActivity and finishes this activity.
 */
package com.lanrerix.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrerix.engineer.R;
import com.lanrerix.userman.LoginActivity;

/**
 * 欢迎页，只在第一次启动时由MainActivity打开
 * The start button leads on to the login screen and closes this one, so it never stays on the
 * back stack.
 */
public class WelcomeActivity extends BaseAcvtivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, or findViewById finds no button.
		setContentView(R.layout.activity_welcome);
		initView();
	}

	@Override
	public void initView() {
		findViewById(R.id.bt_start).setOnClickListener(new MyOnClickListener());
	}

	protected final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The id check lets the same listener serve other views without acting on them.
			if (v.getId() == R.id.bt_start) {
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		}

	}

}
