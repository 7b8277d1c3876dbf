/*
 * Exercises the collections screen over the local table that XUtil writes. setUp stores three
 * collected HomepagerListBean rows, two as the home list would and one as the price list would,
 * and only then builds CollectActivity. Helpers read rows through the list's adapter, count stored
 * beans and find the showing dialog that holds a view. The tests check edit-mode deletion against
 * both list and table, and the row actions: quoting through the service, opening the detail and
 * uncollecting.
 */
package com.lanrerix.engineer.activity.homepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.server.WebService;

/** My collections (CollectActivity + CollectAdapter) over the local table. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
	private WebService service;
	private Application app;
	private CollectActivity collect;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		app = RuntimeEnvironment.getApplication();
		TestService.signIn();
		// as the home list and the price list store a collected row
		for (String id : new String[] { "A1:HomepagerFragment", "A3:HomepagerFragment", "A5:PriceingFragment" }) {
			// Each entry is id:moduleName. The id doubles as AskPriceID, the key findById looks up
			// later, and the module decides whether a row shows its own price and which detailType
			// it opens.
			HomepagerListBean bean = new HomepagerListBean();
			bean.id = bean.AskPriceID = id.split(":")[0];
			bean.moduleName = id.split(":")[1];
			bean.Goodsname = "服务" + bean.id;
			bean.LastPrice = "3000";
			bean.isCollected = true;
			XUtil.save(XUtil.getDbUtilsInstance(app), bean);
		}
		// The activity is built after the rows are saved, so its first load reads all three.
		collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		list = (ListView) collect.findViewById(R.id.lv);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/**
	 * Builds a fresh view for position i with no recycled view, so each call reflects the
	 * adapter's current state, such as the pen icon after a click.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Joins the listed AskPriceIDs with spaces; an empty list gives an empty string, which the
	 * delete-all check relies on.
	 */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((HomepagerListBean) list.getAdapter().getItem(i)).AskPriceID).append(' ');
		}
		return sb.toString().trim();
	}

	private long stored() {
		return XUtil.count(XUtil.getDbUtilsInstance(app), HomepagerListBean.class);
	}

	/**
	 * Picks a dialog that is still showing and contains the id, since ShadowDialog also returns
	 * dialogs already dismissed during the test; returns null when none matches.
	 */
	private static Dialog showing(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void editModeDeleteSelectedAndDeleteAll() throws Exception {
		// Rows come back in the reverse of saving order: A5 was saved last and is listed first.
		assertEquals("A5 A3 A1", rows());
		assertEquals("服务A5", ((TextView) row(0).findViewById(R.id.tv_service_goods_name)).getText().toString());
		assertEquals(View.GONE, row(0).findViewById(R.id.iv_collection_pen).getVisibility());

		collect.findViewById(R.id.ctv_edit).performClick();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.rl_foot_navi).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_collection_pen).getVisibility());
		collect.findViewById(R.id.ctv_delete_one).performClick();
		assertEquals("先选中，再删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored());

		// Row 1 is A3. Tapping its pen selects it, as the selected pen drawable shows, and
		// delete-one then removes only A3 from both the list and the table.
		row(1).findViewById(R.id.iv_collection_pen).performClick();
		assertEquals(R.drawable.ic_activity_collect_pen_selected,
				shadowOf(((ImageView) row(1).findViewById(R.id.iv_collection_pen)).getDrawable()).getCreatedFromResId());
		collect.findViewById(R.id.ctv_delete_one).performClick();
		assertEquals("A5 A1", rows());
		assertNull(XUtil.findById(XUtil.getDbUtilsInstance(app), HomepagerListBean.class, "A3"));

		// delete all: cancelled keeps the rows, confirmed empties list and table
		collect.findViewById(R.id.ctv_delete_all).performClick();
		Dialog confirm = showing(R.id.tv_resp_tip);
		assertEquals("确定全部删除吗", ((TextView) confirm.findViewById(R.id.tv_resp_tip)).getText().toString());
		// On this dialog bt_resp_right is the cancel and bt_resp_left the confirm.
		confirm.findViewById(R.id.bt_resp_right).performClick();
		assertEquals("A5 A1", rows());
		collect.findViewById(R.id.ctv_delete_all).performClick();
		showing(R.id.tv_resp_tip).findViewById(R.id.bt_resp_left).performClick();
		assertEquals("", rows());
		assertEquals(0, stored());

		collect.findViewById(R.id.ctv_edit).performClick();
		assertEquals(View.GONE, collect.findViewById(R.id.rl_foot_navi).getVisibility());
	}

	@Test
	public void rowActionsQuoteDetailAndUncollect() throws Exception {
		// my own price shows only for a row collected from the price list
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_service_money_my).getVisibility());
		assertEquals("¥3000", ((TextView) row(0).findViewById(R.id.tv_service_money_my)).getText().toString());
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_service_money_my).getVisibility());

		// A3 is a home-module row. An empty price only toasts, while 2500 closes the dialog and
		// becomes the last row of the service's offers table under engineer E1.
		row(1).findViewById(R.id.bt_price).performClick();
		Dialog price = showing(R.id.et_resp_price);
		price.findViewById(R.id.bt_resp_left).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		((EditText) price.findViewById(R.id.et_resp_price)).setText("2500");
		price.findViewById(R.id.bt_resp_left).performClick();
		assertFalse(price.isShowing());
		TestService.await("the quote", () -> ShadowToast.showedToast("报价成功"));
		JSONArray offers = service.table("offers");
		JSONObject last = offers.getJSONObject(offers.length() - 1);
		assertEquals("A3 E1 2500", last.getString("AskPriceID") + " " + last.getString("EngineerID") + " " + last.getString("offerPrice"));

		// detailType follows the row's module: the home row A3 opens as 主页 and the price-list row
		// A5 as 报价.
		row(1).findViewById(R.id.rl_root).performClick();
		android.content.Intent detail = shadowOf(collect).getNextStartedActivity();
		assertEquals(HomepagerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A3 主页", detail.getStringExtra("AskPriceID") + " " + detail.getStringExtra("detailType"));
		row(0).findViewById(R.id.rl_root).performClick();
		assertEquals("报价", shadowOf(collect).getNextStartedActivity().getStringExtra("detailType"));

		// Uncollecting from a row drops it from the list and deletes its bean, leaving two stored.
		row(1).findViewById(R.id.bt_collect).performClick();
		assertEquals("A5 A1", rows());
		assertNull(XUtil.findById(XUtil.getDbUtilsInstance(app), HomepagerListBean.class, "A3"));
		assertEquals(2, stored());
	}
}
