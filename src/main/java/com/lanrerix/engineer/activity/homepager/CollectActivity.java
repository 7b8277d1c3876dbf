/*
 * Shows the HomepagerListBean rows stored in the local database and lets the user delete some or
 * all of them. Turning on edit mode sets canEdit on every row and shows the foot bar. "Delete one"
 * removes the marked rows from the database and the adapter, and "delete all" first asks for
 * confirmation in dialogDelete. onResume also drops one row when another screen has set
 * BaseEvent.position.
 */
package com.lanrerix.engineer.activity.homepager;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.common.view.CheckTextView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.adapter.baseadapter.homapager.CollectAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseAcvtivity {
	protected long tableCountOld = 0;
	private ListView listView;
	private CollectAdapter adapter;
	protected Dialog dialogDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		tableCountOld = XUtil.count(dbUtils, HomepagerListBean.class);

		initView();
		// Must run in onCreate, because the delete-all click and onDestroy both use dialogDelete
		// without a null check.
		initDialogDelete();
	}

	@Override
	public void initView() {
		CheckImageView civBack = (CheckImageView) findViewById(R.id.view_back);
		civBack.setOnCheckedClickFinish(context,
				CheckImageView.CheckClickType.back);

		((CheckTextView) findViewById(R.id.ctv_edit))
				.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		((CheckTextView) findViewById(R.id.ctv_delete_all))
				.setOnCheckedClickListener(new MyOnCheckedClickListener());
		((CheckTextView) findViewById(R.id.ctv_delete_one))
				.setOnCheckedClickListener(new MyOnCheckedClickListener());

		listView = (ListView) findViewById(R.id.lv);
		adapter = new CollectAdapter(context);
		listView.setAdapter(adapter);
		setupAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		tableCountOld = XUtil.count(dbUtils, HomepagerListBean.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BaseEvent.position is set by HomepagerDetailActivity (an un-collect or a successful price)
		// or ExtraAdditionActivity (a successful submit). That row is removed once, and the value is
		// reset to -1 so a later resume does not remove another row.
		if (BaseEvent.position != -1) {
			adapter.removeItem(BaseEvent.position);
			BaseEvent.position = -1;
		}
	}

	private void toggleFootNavi(boolean show) {
		if (show) {
			findViewById(R.id.rl_foot_navi).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_foot_navi).setVisibility(View.GONE);
		}
	}

	private void setupAdapter() {
		List<HomepagerListBean> list = XUtil.findAll(dbUtils,
				HomepagerListBean.class, "id", true);
		// When the query returns nothing, the adapter stays empty.
		if (!ObjUtil.isListEmpty(list)) {
			adapter.addItem(list);
		}
	}

	private final class MyOnCheckedChangeListener implements
			CheckTextView.OnCheckedChangeListener {
		@Override
		public void onCheckChange(View v, boolean isChecked) {
			switch (v.getId()) {
			case R.id.ctv_edit:
				List<HomepagerListBean> list = adapter.getList();
				// Sets canEdit on every row to the new check state, then pushes the whole list
				// back with updateItem.
				for (int i = 0; !ObjUtil.isListEmpty(list)
						&& i < list.size(); i++) {
					HomepagerListBean bean = list.get(i);
					bean.canEdit = isChecked;
					list.set(i, bean);
				}
				adapter.updateItem(list);
				toggleFootNavi(isChecked);
				break;
			}
		}
	}

	private final class MyOnCheckedClickListener implements
			CheckTextView.OnCheckedClickListener {
		@Override
		public void onCheckClick(View v) {
			switch (v.getId()) {
			case R.id.ctv_delete_all:
				dialogDelete.show();
				break;
			case R.id.ctv_delete_one:
				List<HomepagerListBean> list = adapter.getList();
				List<HomepagerListBean> listSub = new ArrayList<HomepagerListBean>();
				boolean hasDeleted = false;
				// Splits the rows in one pass. Example: with three rows and only the middle one
				// marked, that row is deleted from the database by its AskPriceID and has isEdited
				// cleared. listSub keeps the other two, and the adapter is refreshed with them.
				for (int i = 0; i < list.size(); i++) {
					HomepagerListBean bean = list.get(i);
					if (bean.isEdited) {
						hasDeleted = true;
						bean.isEdited = false;
						XUtil.deleteById(dbUtils, HomepagerListBean.class,
								bean.AskPriceID);
					} else {
						listSub.add(bean);
					}
				}
				// If no row was marked, the user gets a toast and the adapter and database stay as
				// they were.
				if (!hasDeleted) {
					ToastUtil.shortAtCenter(context, "先选中，再删除！");
					return;
				}
				adapter.refreshItem(listSub);
				break;
			}
		}
	}

	private void initDialogDelete() {
		dialogDelete = new Dialog(context, R.style.dialog_engineer_response);
		View viewRightCommon = LayoutInflater.from(context).inflate(
				R.layout.dialog_engineer_resp_right_common, null);
		viewRightCommon.findViewById(R.id.bt_resp_left).setOnClickListener(
				new RightDialogClickListener());
		viewRightCommon.findViewById(R.id.bt_resp_right).setOnClickListener(
				new RightDialogClickListener());
		((TextView) viewRightCommon.findViewById(R.id.tv_resp_tip)).setText("确定全部删除吗");
		dialogDelete.setContentView(viewRightCommon);
	}

	private final class RightDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The left button confirms: it empties the adapter and deletes every row of the table.
			case R.id.bt_resp_left:
				adapter.clearItem();
				XUtil.deleteAll(dbUtils, HomepagerListBean.class);
				dialogDelete.dismiss();
				break;
			// The right button cancels: it clears isEdited on every row and updates each one in
			// place, so no row is removed.
			case R.id.bt_resp_right:
				List<HomepagerListBean> list = adapter.getList();
				for (int i = 0; i < list.size(); i++) {
					HomepagerListBean bean = list.get(i);
					bean.isEdited = false;
					adapter.updateItem(i, bean);
				}
				dialogDelete.dismiss();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not stay attached to the window of the destroyed
		// activity.
		dialogDelete.dismiss();
	}
}
