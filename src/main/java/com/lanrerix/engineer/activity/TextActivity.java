/*
 * Lets the user edit a text remark that arrives prefilled from the "mark" extra, under a title
 * from "titleName". Pressing the button trims the text and, only when "moduleName" names
 * HomepagerDetailActivity, returns it as an OK result with the "mark", "transID" and "hotelID"
 * extras and finishes.
 */
package com.lanrerix.engineer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrerix.common.listener.CommonClickListener;
import com.lanrerix.common.listener.clickcore.ClickType;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;

public class TextActivity extends BaseAcvtivity {
	private Button bt_remark;
	private EditText et_text;
	private String mark;
	private String titleName;
	private String moduleName;// 哪个模块跳转过来的
	private String transID,hotelID;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		mark = this.getIntent().getStringExtra("mark");
		titleName = this.getIntent().getStringExtra("titleName");
		moduleName = this.getIntent().getStringExtra("moduleName");

		// Must be assigned before initView, because the back-button listener and the result Intent
		// both use it.
		context = this;

		initView();
	}

	@Override
	public void initView() {
		bt_remark = (Button) this.findViewById(R.id.bt_remark);
		et_text = (EditText) this.findViewById(R.id.et_text);

		bt_remark.setOnClickListener(new MyOnClickListener());
		this.findViewById(R.id.iv_back).setOnClickListener(
				new CommonClickListener(context, ClickType.back));

		ViewUtil.setText2TextView(et_text, mark);
		ViewUtil.setText2TextView((TextView) findViewById(R.id.tv_title),
				titleName);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String remark = et_text.getText().toString().trim();
			// Compared against the simple class name without regard to case; a null or different
			// moduleName makes the click do nothing, and the screen stays open.
			if (HomepagerDetailActivity.class.getSimpleName()
					.equalsIgnoreCase(moduleName)) {
				Intent data = new Intent(context, HomepagerDetailActivity.class);
				data.putExtra("mark", remark);
				data.putExtra("transID", transID);
				data.putExtra("hotelID", hotelID);
				// Sets the result before finish, so the caller's onActivityResult receives
				// RESULT_OK with these extras.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
