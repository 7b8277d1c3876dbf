/*
 * Drives the messages tab of IndexActivity under Robolectric against a local WebService from
 * TestService, and checks paging, unread dots, the footer badge, what each row opens and
 * long-press deletion. setUp signs in, builds IndexActivity with cannotRequestLogin set, and waits
 * until iv_welcome is GONE before any test acts. openTab clicks the fourth footer item and waits
 * for rows. The row helpers read the adapter that the XListView wraps, so their positions leave
 * out the header view. message() reads the service's messages table, so server-side effects such
 * as IsRead can be checked. tearDown resets the static Url.rows, which some tests lower.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.activity.TextActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.server.WebService;

import subzero.maxwin.XListView;

/**
 * The messages tab (fourth bottom tab of IndexActivity). E1's messages, newest first: N1 unread notice, N5 unread
 * ask-price A2, N6 read ask-price A5, N2 read notice, N3 unread order O18 (type 55), N4 read order O21 (type 57).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
	/**
	 * The in-process service. Tests change its tables directly, which changes what it replies to
	 * the app in the middle of a test.
	 */
	private WebService service;
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		Application app = RuntimeEnvironment.getApplication();
		// Sign-in runs before IndexActivity is built, so the account is in place when the activity
		// starts.
		TestService.signIn();
		index = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("cannotRequestLogin", true))
				.setup().get();
		// Tests act only once the welcome image is hidden. The await labels this the profile load.
		TestService.await("profile", () -> index.findViewById(R.id.iv_welcome).getVisibility() == View.GONE);
	}

	@After
	public void tearDown() {
		// Url.rows is a static page size shared by every test. Resetting it stops a lowered value
		// from changing the paging of the next test.
		Url.rows = 10;
		service.stop();
	}

	/**
	 * Finds the fragment by its "messageFragment" tag. It is called only after openTab has shown
	 * the tab.
	 */
	private XListView list() {
		return (XListView) index.getSupportFragmentManager().findFragmentByTag("messageFragment").getView().findViewById(R.id.xlv);
	}

	/**
	 * Counts the wrapped adapter, so the XListView's header and footer are not included. With the
	 * six seeded messages and Url.rows = 4, the first page gives 4.
	 */
	private int rows() {
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Data row i is position i + 1 because position 0 is the header. Passing a null convertView
	 * inflates a fresh view, so each call shows the adapter's current data.
	 */
	private View row(int i) {
		return list().getAdapter().getView(i + 1, null, list());
	}

	/**
	 * Clicks the fourth footer item, then waits until the list has at least one data row.
	 */
	private void openTab() throws Exception {
		index.findViewById(R.id.ll_activity_index_foot_4).performClick();
		TestService.await("messages", () -> rows() > 0);
	}

	/**
	 * The badge is the second child of the fourth footer icon's parent. In the seeded data it
	 * reads "2", and it drops to "1" once N5 is read.
	 */
	private TextView badge() {
		return (TextView) ((ViewGroup) index.findViewById(R.id.iv_activity_index_foot_4).getParent()).getChildAt(1);
	}

	/**
	 * Polls until IndexActivity has started another activity. The one-element array lets the
	 * lambda hand back the Intent it found, because a lambda can only capture effectively final
	 * locals. getNextStartedActivity removes the intent it returns, so the stored one is the only
	 * copy.
	 */
	private Intent awaitNext() throws Exception {
		Intent[] next = new Intent[1];
		TestService.await("next screen", () -> (next[0] = shadowOf(index).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Linear search of the messages table by NewsID. It returns null when nothing matches, which
	 * the delete test uses to show N2 is gone.
	 */
	private JSONObject message(String newsID) throws Exception {
		JSONArray messages = service.table("messages");
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getString("NewsID").equals(newsID)) {
				return messages.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * VISIBLE marks an unread row with a dot. The unread notice N1 still reads INVISIBLE, so the
	 * dot is not simply the unread flag.
	 */
	private static int dot(View row) {
		return row.findViewById(R.id.v_circle_red).getVisibility();
	}

	@Test
	public void fourthTabLoadsTheListWithDotsOnUnreadMessagesPagesAndRefreshes() throws Exception {
		// With pages of 4, the six messages arrive as 4 and then 2. A third request only gives the
		// end toast.
		Url.rows = 4;
		openTab();
		assertEquals(4, rows());
		assertEquals("系统公告", ((TextView) row(0).findViewById(R.id.tv_servicer_type)).getText().toString());
		assertEquals("有新的询价：安装调试", ((TextView) row(1).findViewById(R.id.tv_service_content)).getText().toString());
		assertEquals(View.INVISIBLE, dot(row(0)));// 未读的公告没有红点
		assertEquals(View.VISIBLE, dot(row(1)));
		assertEquals(View.INVISIBLE, dot(row(2)));

		// failLoadMore is set up before the first loadMore, and the await still requires the count
		// to reach 6. Two more rows on top of page one make 6.
		TestService.failLoadMore(service, list());
		TestService.loadMore(list());
		TestService.await("page 2", () -> rows() == 6);
		assertEquals(View.VISIBLE, dot(row(4)));
		TestService.loadMore(list());
		TestService.await("end", () -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, rows());

		// A pull-down reloads page one in place of what is listed, so the count goes from 6 back
		// to 4.
		TestService.pullDown(list());
		TestService.await("refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows());
	}

	@Test
	public void unreadNoticeOpensTitleAndTextFromTheService() throws Exception {
		openTab();
		row(0).findViewById(R.id.ll_root).performClick();
		Intent next = awaitNext();
		assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
		Activity text = Robolectric.buildActivity(TextActivity.class, next).setup().get();
		assertEquals("系统升级公告", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("平台将于6月30日22:00至24:00升级维护，期间暂停服务。", ((TextView) text.findViewById(R.id.et_text)).getText().toString());
		// Opening the notice reaches the service: N1 is now read there, even though its row never
		// showed a dot.
		assertTrue(message("N1").getBoolean("IsRead"));
	}

	@Test
	public void unreadMessageIsMarkedReadCountedDownAndOpensItsAskPrice() throws Exception {
		openTab();
		assertEquals("2", badge().getText().toString());
		row(1).findViewById(R.id.ll_root).performClick();
		Intent next = awaitNext();
		assertEquals(HomepagerDetailActivity.class.getName(), next.getComponent().getClassName());
		// An ask-price message opens HomepagerDetailActivity in "主页" mode, carrying the AskPriceID
		// from the message (A2 for N5).
		assertEquals("主页", next.getStringExtra("detailType"));
		assertEquals("A2", next.getStringExtra("AskPriceID"));
		// After the click, the row's dot hides and the badge goes from 2 to 1. The badge stays
		// visible because the count is still nonzero.
		assertEquals(View.INVISIBLE, dot(row(1)));
		assertEquals("1", badge().getText().toString());
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertTrue(message("N5").getBoolean("IsRead"));
	}

	@Test
	public void ordersOpenAsOrdersReadOnesOpenWithoutTheServiceAndARefusalShowsTheTip() throws Exception {
		openTab();
		row(4).findViewById(R.id.ll_root).performClick();// N3 未读，类型 55
		Intent next = awaitNext();
		assertEquals("订单", next.getStringExtra("detailType"));
		assertEquals("O18", next.getStringExtra("orderID"));
		assertTrue(message("N3").getBoolean("IsRead"));

		row(5).findViewById(R.id.ll_root).performClick();// N4 已读，类型 57：不等回复就打开
		// This is read directly, not through awaitNext, so the intent must already exist as soon
		// as the click returns.
		next = shadowOf(index).getNextStartedActivity();
		assertEquals("订单", next.getStringExtra("detailType"));
		assertEquals("O21", next.getStringExtra("orderID"));
		row(3).findViewById(R.id.ll_root).performClick();// N2 已读公告
		next = shadowOf(index).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
		// A read notice hands its text to TextActivity in the "mark" extra.
		assertEquals("请工程师按时到场并在完工后及时确认。", next.getStringExtra("mark"));

		// Index 2 relies on the seeded table order, in which N5 is the third entry.
		service.table("messages").remove(2);// N5 已在服务端删除
		row(1).findViewById(R.id.ll_root).performClick();
		TestService.await("tip", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal starts no screen and leaves N5 unread. Its dot stays and the badge stays at
		// "1", because N3 was already read earlier in this test.
		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals(View.VISIBLE, dot(row(1)));
		assertEquals("1", badge().getText().toString());
	}

	@Test
	public void longPressAsksThenDeletesTheMessage() throws Exception {
		openTab();
		// performLongClick returns true only when a listener consumed the press, so the assert
		// shows the row handles long presses.
		assertTrue(row(2).findViewById(R.id.ll_root).performLongClick());// N6
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除消息", ((TextView) dialog.findViewById(R.id.tv_resp_tip)).getText().toString());
		// bt_resp_right closes the dialog without deleting. The final check that N6 is still in
		// the table confirms this.
		dialog.findViewById(R.id.bt_resp_right).performClick();
		assertFalse(dialog.isShowing());

		row(3).findViewById(R.id.ll_root).performLongClick();// N2
		// bt_resp_left confirms the delete. The list drops from 6 to 5 and later rows move up: the
		// order message that was at index 4 is now at 3.
		dialog.findViewById(R.id.bt_resp_left).performClick();
		TestService.await("delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, rows());
		assertEquals("有新的询价：安装调试", ((TextView) row(1).findViewById(R.id.tv_service_content)).getText().toString());
		assertEquals("您有新的订单待出发", ((TextView) row(3).findViewById(R.id.tv_service_content)).getText().toString());
		assertNull(message("N2"));
		assertNotNull(message("N6"));
	}
}
