/*
 * Exercises the order tab of IndexActivity: its six ViewPager pages, the paging of each page, and
 * the row buttons that move an order to its next state, apply for compensation or cancel service.
 * Results are checked against the orders table of the local WebService. Here setUp only starts the
 * service and signs in, and each test calls openOrderTab itself. The ActivityController is kept so
 * that runLocation can stop IndexActivity, run LocationActivity until it finishes, and bring
 * IndexActivity back. Pages are found by the "android:switcher:<vp id>:<index>" tag that
 * FragmentPagerAdapter gives them, and rows are found by OrderID through the adapter's items.
 */
package com.lanrerix.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.activity.LocationActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.activity.order.OrderDetailActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.server.WebService;

import subzero.maxwin.XListView;

/** The order tab (OrderFragment in IndexActivity) with its six pages and their row actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
	private WebService service;
	/**
	 * Kept so that runLocation can pause, stop, restart and resume IndexActivity around
	 * LocationActivity.
	 */
	private ActivityController<IndexActivity> controller;
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
	}

	@After
	public void tearDown() {
		Url.rows = 10;
		service.stop();
	}

	/** The main screen as the app opens it with a stored account, then its third bottom tab. */
	private void openOrderTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		intent.putExtra("cannotRequestLogin", true);
		controller = Robolectric.buildActivity(IndexActivity.class, intent).setup();
		index = controller.get();
		index.findViewById(R.id.ll_activity_index_foot_3).performClick();
		// rows returns -1 until page 0 has a view, so the "> 0" check waits for both the page's
		// creation and its first load.
		TestService.await("the first page", () -> rows(0) > 0);
	}

	private View orderView() {
		return index.getSupportFragmentManager().findFragmentByTag("orderFragment").getView();
	}

	private XListView list(int tab) {
		Fragment order = index.getSupportFragmentManager().findFragmentByTag("orderFragment");
		// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position. A
		// page that has not been created yet gives null here.
		Fragment page = order.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab);
		return page == null || page.getView() == null ? null : (XListView) page.getView().findViewById(R.id.xlv);
	}

	/** Rows of a page (the XListView adds a header and a footer); -1 while the page has no view. */
	private int rows(int tab) {
		XListView xlv = list(tab);
		// For example, the 8 seeded orders on 全部订单 give an adapter count of 10, so this returns 8.
		return xlv == null ? -1 : xlv.getAdapter().getCount() - 2;
	}

	private void selectTab(int tab) throws Exception {
		ViewGroup strip = (ViewGroup) orderView().findViewById(R.id.psts);
		((ViewGroup) strip.getChildAt(0)).getChildAt(tab).performClick();
		// The strip's first child holds one view per page, so child index tab is that page's
		// title. The await covers the page not existing yet (-1) as well as being empty (0).
		TestService.await("tab " + tab, () -> rows(tab) > 0);
	}

	/** The row of the order as the page's adapter draws it, or null. */
	private View row(int tab, String orderID) {
		XListView xlv = list(tab);
		ListAdapter a = xlv.getAdapter();
		// Positions 1 to count - 2 skip the header and footer. Each item is cast to
		// HomepagerListBean and matched by OrderID, so a missing order returns null, which the
		// tests assert on.
		for (int p = 1; p < a.getCount() - 1; p++) {
			if (orderID.equals(((HomepagerListBean) a.getItem(p)).OrderID)) {
				return a.getView(p, null, xlv);
			}
		}
		return null;
	}

	private static boolean shown(View row, int id) {
		View v = row.findViewById(id);
		// A control counts as shown only if it and its direct parent are both VISIBLE, because a
		// row may hide a button through its container. Views above the parent are not checked.
		return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE;
	}

	private JSONObject order(String orderID) throws Exception {
		// Returns the JSONObject stored in the table itself, so a put() on the result changes what
		// the service replies afterwards. The tests rely on this to change state in the middle of
		// a test.
		for (int i = 0; i < service.table("orders").length(); i++) {
			JSONObject o = service.table("orders").getJSONObject(i);
			if (orderID.equals(o.getString("OrderID"))) {
				return o;
			}
		}
		return null;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Follows the app into LocationActivity and back to the main screen. */
	private Activity runLocation() throws Exception {
		// The confirmed action must have started LocationActivity.
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		// IndexActivity is stopped as it would be when covered by another screen, and
		// LocationActivity runs with the Intent the app built.
		controller.pause().stop();
		Activity location = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
		// The test waits until LocationActivity finishes itself. The await labels this as the
		// state change request being done.
		TestService.await("the state change", () -> location.isFinishing());
		// Bringing IndexActivity back and then idling the main looper runs its queued work, so the
		// list reflects the new state before the caller checks it.
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		return location;
	}

	@Test
	public void sixTabsListTheEngineersOrdersOfTheirState() throws Exception {
		openOrderTab();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) orderView().findViewById(R.id.psts)).getChildAt(0);
		String[] titles = { "全部订单", "待出发", "待实施", "待完工", "已完工", "其他" };
		for (int i = 0; i < 6; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(8, rows(0));
		assertEquals("出    发", ((TextView) row(0, "O18").findViewById(R.id.bt_service_common)).getText().toString());
		// Index 0 of counts, orders and labels is never read by the loop, which starts at page 1.
		// Page 0's count of 8 is asserted above.
		int[] counts = { 8, 1, 1, 1, 1, 3 };
		String[] orders = { "O17", "O18", "O19", "O20", "O21", "O22a" };
		String[] labels = { "待报价", "待出发", "待实施", "待完工", "已完工", "已取消" };
		for (int i = 1; i < 6; i++) {
			selectTab(i);
			assertEquals(counts[i], rows(i));
			TextView label = (TextView) row(i, orders[i]).findViewById(R.id.tv_service_username_lable);
			assertEquals(labels[i], label.getText().toString());
		}
		// 已完工: no buttons
		View done = row(4, "O21");
		assertFalse(shown(done, R.id.bt_service_common));
		assertFalse(shown(done, R.id.bt_service_apply));
	}

	@Test
	public void firstPageLoadMoreEndToastAndRefresh() throws Exception {
		// three more orders, so that the 全部订单 page (10 rows a page) has a second page
		for (int i = 0; i < 3; i++) {
			// Each copy comes from a toString round trip, so it is an independent object. 8 + 3 =
			// 11 orders at 10 a page leave one row on page two. That row is OX0, the copy with the
			// earliest AddDate.
			JSONObject o = new JSONObject(order("O21").toString());
			service.table("orders").put(o.put("OrderID", "OX" + i).put("OrderNo", "DX" + i).put("AddDate", "2015-05-0" + (i + 1) + " 09:00:00.000"));
		}
		openOrderTab();
		XListView xlv = list(0);
		assertEquals(10, rows(0));

		TestService.failLoadMore(service, xlv);
		TestService.loadMore(xlv);
		TestService.await("page 2", () -> rows(0) == 11);
		assertNotNull(row(0, "OX0"));

		TestService.loadMore(xlv);
		TestService.await("the end toast", () -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(0));

		TestService.pullDown(xlv);
		TestService.await("the refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(0));
	}

	@Test
	public void eachStatePageBringsItsSecondPageAfterAFailedLoadMore() throws Exception {
		// One order a page. Each state page therefore lists one order first and its second order
		// only after a load-more.
		Url.rows = 1;
		// a second, older order in each of the states 18..21; 其他 has O22a, O22b, O22c
		for (int state = 18; state <= 21; state++) {
			// Each copy takes an older AddDate than its source, so it is the row on the second
			// page. 其他 already holds O22a, O22b and O22c.
			service.table("orders").put(new JSONObject(order("O" + state).toString()).put("OrderID", "OY" + state).put("AddDate", "2015-01-01 09:00:00.000"));
		}
		openOrderTab();
		String[] second = { null, "OY18", "OY19", "OY20", "OY21", "O22b" };
		for (int tab = 1; tab < 6; tab++) {
			// The lambda below needs an effectively final copy of the loop variable.
			int t = tab;
			selectTab(tab);
			TestService.failLoadMore(service, list(tab));
			TestService.loadMore(list(tab));
			TestService.await("page 2 of tab " + tab, () -> rows(t) == 2);
			assertNotNull(row(tab, second[tab]));
		}
	}

	@Test
	public void departImplementFinishAreConfirmedPostedAndLeaveTheList() throws Exception {
		openOrderTab();
		String[] orders = { "O18", "O19", "O20" };
		String[] tips = { "是否确定需要出发", "是否确定需要实施", "是否已完工" };
		// Page tab lists state 17 + tab, and confirming moves the order to 18 + tab. For example,
		// O18 on page 1 becomes 19 and leaves that page.
		for (int tab = 1; tab <= 3; tab++) {
			String id = orders[tab - 1];
			selectTab(tab);
			row(tab, id).findViewById(R.id.bt_service_common).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals(tips[tab - 1], ((TextView) confirm.findViewById(R.id.tv_resp_tip)).getText().toString());
			click(confirm, R.id.bt_resp_left);
			runLocation();
			assertEquals(18 + tab, order(id).getInt("OrderStateID"));
			assertNull(row(tab, id));
		}
		// The depart and implement steps each store an address on the order. Here both read "未获取".
		assertEquals("未获取", order("O18").getString("LeaveAddress"));
		assertEquals("未获取", order("O19").getString("WorkAddress"));
	}

	@Test
	public void applyForCompensationNeedsAnAmount() throws Exception {
		openOrderTab();
		selectTab(5);
		// state 22: the pair only while IsLeave and not IsAgreeRefund
		assertFalse(shown(row(5, "O22b"), R.id.bt_service_apply));
		assertFalse(shown(row(5, "O22c"), R.id.bt_service_apply));
		assertFalse(shown(row(5, "O22a"), R.id.bt_service_common));
		View row = row(5, "O22a");
		assertTrue(shown(row, R.id.bt_service_apply));
		assertTrue(shown(row, R.id.bt_service_cancle));

		row.findViewById(R.id.bt_service_apply).performClick();
		Dialog apply = ShadowDialog.getLatestDialog();
		// Confirming with no amount only shows a toast. The dialog stays open so the amount can be
		// typed into it.
		click(apply, R.id.bt_resp_left);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isShowing());

		((EditText) apply.findViewById(R.id.et_resp_money)).setText("300");
		((EditText) apply.findViewById(R.id.et_resp_reason)).setText("路费");
		click(apply, R.id.bt_resp_left);
		// The test waits until the 其他 page goes from 3 rows to 2 after the application is sent.
		TestService.await("the application", () -> rows(5) == 2);
		assertEquals("补偿申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("300", order("O22a").getString("RefundPrice"));
		assertEquals("路费", order("O22a").getString("Reason"));
		assertTrue(order("O22a").getBoolean("IsAgreeRefund"));
	}

	@Test
	public void cancelServiceIsConfirmedAndLeavesTheList() throws Exception {
		openOrderTab();
		// refused by the service (already agreed meanwhile): the row stays
		order("O22a").put("IsAgreeRefund", true);
		row(0, "O22a").findViewById(R.id.bt_service_cancle).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.bt_resp_left);
		TestService.await("the refusal", () -> "该订单不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		// The refused cancel leaves page 0 at its 8 rows.
		assertEquals(8, rows(0));

		order("O22a").put("IsAgreeRefund", false);
		row(0, "O22a").findViewById(R.id.bt_service_cancle).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确定取消服务", ((TextView) confirm.findViewById(R.id.tv_resp_tip)).getText().toString());
		click(confirm, R.id.bt_resp_left);
		TestService.await("the cancel", () -> rows(0) == 7);
		assertNull(row(0, "O22a"));
		assertEquals("已同意退单", ShadowToast.getTextOfLatestToast());
		assertTrue(order("O22a").getBoolean("IsAgreeRefund"));
		// An accepted cancel stores an empty RefundPrice, unlike a compensation application, which
		// stores the typed amount.
		assertEquals("", order("O22a").getString("RefundPrice"));
	}

	@Test
	public void aRowOpensTheDetailInOrderMode() throws Exception {
		openOrderTab();
		row(0, "O19").findViewById(R.id.rl_root).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(HomepagerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("订单", next.getStringExtra("detailType"));
		assertEquals("O19", next.getStringExtra("orderID"));
		// The row passes its state (19 for O19) and the label of its next action as extras.
		assertEquals(19, next.getIntExtra("orderStateID", 0));
		assertEquals("实  施", next.getStringExtra("actionType"));
	}

	@Test
	public void aStateChangedMeanwhileIsRefusedAndTheRowStays() throws Exception {
		openOrderTab();
		selectTab(1);
		// the dialog's 取消 sends nothing
		row(1, "O18").findViewById(R.id.bt_service_common).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.bt_resp_right);
		assertNull(shadowOf(index).getNextStartedActivity());

		// The service now holds state 19 while the row still shows 18. The service's reply after
		// LocationActivity is a toast, the row stays on page 1, and the state is left at 19.
		order("O18").put("OrderStateID", 19);
		row(1, "O18").findViewById(R.id.bt_service_common).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.bt_resp_left);
		runLocation();
		assertEquals("订单状态已变更", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(1));
		assertEquals(19, order("O18").getInt("OrderStateID"));
	}

	@Test
	public void orderDetailScreenOpens() {
		// Built with no extras at all. Clicking iv_back must finish the screen.
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}
}
