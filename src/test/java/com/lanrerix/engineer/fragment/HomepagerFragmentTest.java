/*
 * Tests the home list inside IndexActivity against the test web service. setUp opens IndexActivity
 * the way the login screen does, finds the fragment by its tag, unwraps the HomepagerAdapter from
 * the XListView and waits for the first page. text and click build row views through the list's
 * own adapter, while id reads the bean list directly. The tests cover paging and refresh,
 * collecting against the local table, quoting from a row and the travel-fee question.
 */
package com.lanrerix.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.ExtraAdditionActivity;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.activity.homepager.CollectActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.adapter.baseadapter.HomepagerAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.server.WebService;

import subzero.maxwin.XListView;

/** The home list of open ask-prices (HomepagerFragment + HomepagerAdapter) inside the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomepagerFragmentTest {
	private WebService service;
	private ActivityController<IndexActivity> controller;
	private XListView xlv;
	private HomepagerAdapter adapter;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
		// as the login screen opens it
		controller = Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("cannotRequestLogin", true)).setup();
		// The fragment's view only exists after setup, so the list is looked up after the
		// controller is built.
		xlv = (XListView) controller.get().getSupportFragmentManager().findFragmentByTag("homepagerFragment").getView().findViewById(R.id.xlv);
		adapter = (HomepagerAdapter) ((HeaderViewListAdapter) xlv.getAdapter()).getWrappedAdapter();
		TestService.await("the first page", () -> adapter.getCount() > 0);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private String text(int row, int id) {
		// Position row + 1 skips the header the wrapping adapter puts first, so row 0 is the first
		// bean.
		return ((TextView) xlv.getAdapter().getView(row + 1, null, xlv).findViewById(id)).getText().toString();
	}

	private void click(int row, int id) {
		xlv.getAdapter().getView(row + 1, null, xlv).findViewById(id).performClick();
	}

	private String id(int row) {
		return adapter.getList().get(row).AskPriceID;
	}

	/** The dialog on screen that holds the view id. */
	private static Dialog showing(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Formats the newest offer as AskPriceID, EngineerID and price, such as A2 E1 3000 after the
	 * accepted quote.
	 */
	private static String lastOffer(WebService service) throws Exception {
		JSONArray offers = service.table("offers");
		JSONObject last = offers.getJSONObject(offers.length() - 1);
		return last.getString("AskPriceID") + " " + last.getString("EngineerID") + " " + last.getString("offerPrice");
	}

	@Test
	public void firstPageLoadMoreEndToastPullDownRefreshAndRowTap() throws Exception {
		// 12 open ask-prices without E1's quote, newest first, 10 a page
		assertEquals(10, adapter.getCount());
		assertEquals("A1", id(0));
		assertEquals("北京 付费服务 ¥4800", text(0, R.id.tv_service_city) + " " + text(0, R.id.tv_service_has_fee) + " "
				+ text(0, R.id.tv_service_price_lowest_current));

		// After failLoadMore, load-more still reaches page 2, giving 12 rows with F9 last; the
		// next load-more only shows the end toast.
		TestService.failLoadMore(service, xlv);
		TestService.loadMore(xlv);
		TestService.await("page 2", () -> adapter.getCount() == 12);
		assertEquals("F9", id(11));
		TestService.loadMore(xlv);
		TestService.await("the end toast", () -> ShadowToast.showedToast("没有更多数据了！"));
		assertEquals(12, adapter.getCount());

		// another engineer's lower quote on A1 shows after a pull-down refresh of page 1
		service.table("offers").put(new JSONObject().put("AskPriceID", "A1").put("EngineerID", "E2").put("offerPrice", "4500")
				.put("AddDate", "2015-06-21 10:00:00.000"));
		// The added E2 offer of 4500 is below A1's ¥4800. The refresh reloads page 1 as 10 rows
		// showing the new lowest price.
		TestService.pullDown(xlv);
		TestService.await("the refresh", () -> ShadowToast.showedToast("刷新成功"));
		assertEquals(10, adapter.getCount());
		assertEquals("¥4500", text(0, R.id.tv_service_price_lowest_current));

		// Clicking row 2 gives its root the selected background, then opens the detail for A3 in
		// home mode with position 2 and GoodsID G3.
		click(2, R.id.rl_root);
		assertEquals(R.drawable.shape_group_rect_no_bottom_selected,
				shadowOf(xlv.getAdapter().getView(3, null, xlv).findViewById(R.id.rl_root).getBackground()).getCreatedFromResId());
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(HomepagerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A3 主页 2 G3", detail.getStringExtra("AskPriceID") + " " + detail.getStringExtra("detailType") + " "
				+ detail.getIntExtra("position", -1) + " " + detail.getStringExtra("GoodsID"));
	}

	@Test
	public void collectAndUncollectKeepTheRowInTheLocalTableAlsoFromMyCollections() throws Exception {
		// Collect stores the row's bean with isCollected set and its goods name, and the button
		// turns to 取消收藏. A second click deletes it and restores 收    藏.
		click(1, R.id.bt_collect);
		HomepagerListBean saved = XUtil.findById(XUtil.getDbUtilsInstance(controller.get()), HomepagerListBean.class, "A2");
		assertTrue(saved.isCollected);
		assertEquals("安装调试", saved.Goodsname);
		assertEquals("取消收藏", text(1, R.id.bt_collect));
		click(1, R.id.bt_collect);
		assertNull(XUtil.findById(XUtil.getDbUtilsInstance(controller.get()), HomepagerListBean.class, "A2"));
		assertEquals("收    藏", text(1, R.id.bt_collect));

		// collected again, then uncollected in my collections: the home row shows it on return
		click(1, R.id.bt_collect);
		// IndexActivity is paused while CollectActivity uncollects A2. The check after resume
		// shows the home row picked up the change.
		controller.pause();
		ListView collected = (ListView) Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.lv);
		collected.getAdapter().getView(0, null, collected).findViewById(R.id.bt_collect).performClick();
		controller.resume();
		assertEquals("收    藏", text(1, R.id.bt_collect));
	}

	@Test
	public void quoteFromARowEmptyAndServiceRefusedKeepTheRowAcceptedRemovesIt() throws Exception {
		click(1, R.id.bt_price);
		Dialog price = showing(R.id.et_resp_price);
		price.findViewById(R.id.bt_resp_left).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		assertTrue(price.isShowing());
		// a price the service refuses keeps the row
		((EditText) price.findViewById(R.id.et_resp_price)).setText("0");
		price.findViewById(R.id.bt_resp_left).performClick();
		// 0 reaches the service, which refuses it with a toast, and the list keeps its 10 rows.
		TestService.await("the refusal", () -> ShadowToast.showedToast("请输入正确的报价"));
		assertEquals(10, adapter.getCount());

		// After the second tap the first dialog reference is used again and 3000 closes it.
		// Acceptance drops A2, so A3 moves up to row 1 and nine rows remain.
		click(1, R.id.bt_price);
		((EditText) price.findViewById(R.id.et_resp_price)).setText("3000");
		price.findViewById(R.id.bt_resp_left).performClick();
		assertFalse(price.isShowing());
		TestService.await("the quote", () -> ShadowToast.showedToast("报价成功"));
		assertEquals(9, adapter.getCount());
		assertEquals("A3", id(1));
		assertEquals("A2 E1 3000", lastOffer(service));
	}

	@Test
	public void faultAndMaintenanceGoodsFirstAskTheTravelFee() throws Exception {
		// Row 0 carries the same goods id as the detail test's FAULT, so its price tap shows the
		// travel-fee question and no price dialog.
		assertEquals("1dc8b16a1f97465a9ece37e8b88216fb", adapter.getList().get(0).GoodsID);
		click(0, R.id.bt_price);
		assertNull(showing(R.id.et_resp_price));
		Dialog question = showing(R.id.tv_resp_tip);
		assertEquals("是否需要客户提供差旅费", ((TextView) question.findViewById(R.id.tv_resp_tip)).getText().toString());
		// The left button opens ExtraAdditionActivity for A1 at position 0. On a second tap, the
		// right button closes the question and opens the price dialog.
		question.findViewById(R.id.bt_resp_left).performClick();
		Intent extra = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ExtraAdditionActivity.class.getName(), extra.getComponent().getClassName());
		assertEquals("A1", extra.getStringExtra("AskPriceID"));
		assertEquals(0, extra.getIntExtra("position", -1));

		click(0, R.id.bt_price);
		showing(R.id.tv_resp_tip).findViewById(R.id.bt_resp_right).performClick();
		assertNull(showing(R.id.tv_resp_tip));
		assertNotNull(showing(R.id.et_resp_price));
	}
}
