/*
 * Tests the price tab: the 报价中 page of open quotes and the 报价失败 page of lost ones. Each page is an
 * XListView in a ViewPager page, found by its FragmentPagerAdapter tag. setUp signs in, builds
 * IndexActivity through a kept ActivityController, and waits for the welcome image to hide.
 * openTab then clicks the second footer item and waits for the first page to have rows. Quotes are
 * entered through the latest dialog by quote(). Their effects are checked on the redrawn row, on
 * the service's offer count through TestService.offers, and on the local database through XUtil.
 * tearDown resets the static Url.rows.
 */
package com.lanrerix.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.activity.price.PriceDetailActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.server.WebService;

import subzero.maxwin.XListView;

/** The price tab (second bottom tab of IndexActivity): quoting and failed quotes. Engineer E1 quoted A4, A5 (open) and A6, A7 (lost). */
@RunWith(RobolectricTestRunner.class)
public class PriceTabTest {
	private WebService service;
	/**
	 * Kept so the detail-screen test can stop IndexActivity and later restart and resume it.
	 */
	private ActivityController<IndexActivity> controller;
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		Application app = RuntimeEnvironment.getApplication();
		TestService.signIn();
		controller = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("cannotRequestLogin", true));
		index = controller.setup().get();
		TestService.await("profile", () -> index.findViewById(R.id.iv_welcome).getVisibility() == View.GONE);
	}

	@After
	public void tearDown() {
		Url.rows = 10;
		service.stop();
	}

	private XListView list(int page) {
		Fragment price = index.getSupportFragmentManager().findFragmentByTag("priceFragment");
		Fragment sub = price.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
		// Returns null while the page fragment has not been created. rows turns that null into -1
		// so awaits can poll it.
		return sub == null ? null : (XListView) sub.getView().findViewById(R.id.xlv);
	}

	private int rows(int page) {
		// Counts the wrapped adapter, so the header and footer are left out.
		return list(page) == null ? -1 : ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter().getCount();
	}

	private View row(int page, int i) {
		// Data row i is position i + 1 because position 0 is the header. A null convertView gives
		// a fresh view of the current data.
		return list(page).getAdapter().getView(i + 1, null, list(page));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void openTab() throws Exception {
		index.findViewById(R.id.ll_activity_index_foot_2).performClick();
		TestService.await("quoting list", () -> rows(0) > 0);
	}

	private void selectPage(int page) {
		// The strip's first child holds one title view per page, so child index page selects that
		// page.
		View strip = index.findViewById(R.id.psts);
		((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(page).performClick();
	}

	/**
	 * Asserts a dialog is open, types the price and confirms with bt_resp_left. It does not wait
	 * for the reply, so callers await the toast themselves.
	 */
	private static void quote(String price) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_resp_price)).setText(price);
		dialog.findViewById(R.id.bt_resp_left).performClick();
	}

	@Test
	public void secondBottomTabShowsTwoPagesAndTheQuotedOpenAskPrices() throws Exception {
		openTab();
		assertEquals("报价", ((TextView) index.findViewById(R.id.tv_top_title)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) index.findViewById(R.id.psts)).getChildAt(0);
		assertEquals("报价中", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("报价失败", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(2, rows(0));
		View a4 = row(0, 0);
		assertEquals("深圳政通系统集成公司", text(a4, R.id.tv_service_username));
		// For A4 the engineer's own quote is also the current lowest, ¥5500. For A5 they differ:
		// own ¥3000, lowest ¥2800.
		assertEquals("¥5500", text(a4, R.id.tv_service_money_my));
		assertEquals("¥5500", text(a4, R.id.tv_service_price_lowest_current));
		assertEquals("¥3000", text(row(0, 1), R.id.tv_service_money_my));
		assertEquals("¥2800", text(row(0, 1), R.id.tv_service_price_lowest_current));
	}

	@Test
	public void quotingListLoadsMoreUntilTheEndAndRefreshes() throws Exception {
		// The two open quotes arrive one per page, followed by the end toast on a third request.
		Url.rows = 1;
		openTab();
		assertEquals(1, rows(0));
		TestService.failLoadMore(service, list(0));
		TestService.loadMore(list(0));
		TestService.await("page 2", () -> rows(0) == 2);
		assertEquals("杭州金盾科技有限公司", text(row(0, 1), R.id.tv_service_username));
		TestService.loadMore(list(0));
		TestService.await("end", () -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(0));
		TestService.pullDown(list(0));
		TestService.await("refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(0));
	}

	@Test
	public void quoteAgainUpdatesTheRowFromTheReply() throws Exception {
		openTab();
		row(0, 0).findViewById(R.id.bt_price).performClick();
		quote("5000");
		TestService.await("quote", () -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("¥5000", text(row(0, 0), R.id.tv_service_money_my));
		assertEquals("¥5000", text(row(0, 0), R.id.tv_service_price_lowest_current));
		// The successful quote adds an offer, taking E1's count on A4 from 2 to 3. The
		// refused-quote test shows 2 as the seeded count.
		assertEquals(3, TestService.offers(service, "A4", "E1"));
	}

	@Test
	public void emptyPriceIsRefusedAndARefusedQuoteLeavesTheRow() throws Exception {
		openTab();
		row(0, 0).findViewById(R.id.bt_price).performClick();
		quote("");
		// An empty price is rejected locally and the dialog stays open, so the next quote() reuses
		// the same dialog.
		assertEquals(index.getString(R.string.please_input_price), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Index 3 relies on the seeded table order, in which A4 is the fourth ask-price.
		service.table("askPrices").getJSONObject(3).put("Status", "closed");// A4 已结束
		quote("5000");
		TestService.await("tip", () -> "该询价已结束，不能报价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("¥5500", text(row(0, 0), R.id.tv_service_money_my));
		// After the refusal the row keeps ¥5500 and no offer is added.
		assertEquals(2, TestService.offers(service, "A4", "E1"));
	}

	@Test
	public void collectAndUncollectARow() throws Exception {
		openTab();
		row(0, 1).findViewById(R.id.bt_collect).performClick();
		assertEquals("取消收藏", text(row(0, 1), R.id.bt_collect));
		// Collecting writes a HomepagerListBean under id A5 to the local database. Uncollecting
		// removes it, as the null lookup further down shows.
		assertNotNull(XUtil.findById(XUtil.getDbUtilsInstance(index), HomepagerListBean.class, "A5"));
		TestService.pullDown(list(0));
		TestService.await("refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消收藏", text(row(0, 1), R.id.bt_collect));// 重新加载后仍是收藏

		row(0, 1).findViewById(R.id.bt_collect).performClick();
		assertEquals("收    藏", text(row(0, 1), R.id.bt_collect));
		assertNull(XUtil.findById(XUtil.getDbUtilsInstance(index), HomepagerListBean.class, "A5"));
	}

	@Test
	public void rowOpensTheDetailAndAnAcceptedQuoteThereReloadsTheListOnce() throws Exception {
		openTab();
		row(0, 0).findViewById(R.id.rl_root).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(HomepagerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("报价", next.getStringExtra("detailType"));
		assertEquals("A4", next.getStringExtra("AskPriceID"));

		// IndexActivity is stopped while the detail screen quotes, then restarted so its resume
		// path runs. The await for ¥4000 shows the list was reloaded. canRefreshPrice being false
		// afterwards shows the flag was cleared, which is what keeps it to a single reload.
		controller.pause().stop();
		ActivityController<HomepagerDetailActivity> detail = Robolectric.buildActivity(HomepagerDetailActivity.class, next).setup();
		TextView submit = (TextView) detail.get().findViewById(R.id.tv_submit);
		// The submit button reads 修改报价 only once the detail has loaded for an ask-price that
		// already has a quote.
		TestService.await("detail", () -> "修改报价".equals(submit.getText().toString()));
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		quote("4000");
		TestService.await("quote", () -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.pause().stop().destroy();

		controller.restart().resume();
		TestService.await("reload", () -> "¥4000".equals(text(row(0, 0), R.id.tv_service_money_my)));
		assertFalse(BaseEvent.canRefreshPrice);
	}

	@Test
	public void failedPageLoadsWhenFirstSelectedAndItsRowsCannotBeQuoted() throws Exception {
		Url.rows = 1;
		// The orders tab is opened first so that its page 1 exists. Price page 1 uses the same
		// "android:switcher" tag under a different child manager, and the checks below show
		// selecting it leaves the orders page empty and BaseEvent.indexOrder at 0.
		index.findViewById(R.id.ll_activity_index_foot_3).performClick();
		FragmentManager orders = index.getSupportFragmentManager().findFragmentByTag("orderFragment").getChildFragmentManager();
		TestService.await("order pages", () -> orders.findFragmentByTag("android:switcher:" + R.id.vp + ":1") != null);
		openTab();
		selectPage(1);
		TestService.await("failed list", () -> rows(1) == 1);
		// choosing 报价失败 leaves the orders tab's 待出发 page alone
		View gotoPage = orders.findFragmentByTag("android:switcher:" + R.id.vp + ":1").getView();
		assertEquals(0, ((HeaderViewListAdapter) ((XListView) gotoPage.findViewById(R.id.xlv)).getAdapter()).getWrappedAdapter().getCount());
		assertEquals(0, BaseEvent.indexOrder);
		View a6 = row(1, 0);
		assertEquals("南京电力信息公司", text(a6, R.id.tv_service_username));
		// A lost quote hides the price block and shows bt_collect_2 in place of the quote
		// controls.
		assertEquals(View.GONE, a6.findViewById(R.id.ll_service_price).getVisibility());
		assertEquals(View.VISIBLE, a6.findViewById(R.id.bt_collect_2).getVisibility());
		TestService.failLoadMore(service, list(1));
		TestService.loadMore(list(1));
		TestService.await("page 2", () -> rows(1) == 2);
		assertEquals("成都天府医院信息科", text(row(1, 1), R.id.tv_service_username));
		TestService.loadMore(list(1));
		TestService.await("end", () -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		TestService.pullDown(list(1));
		TestService.await("refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(1));

		row(1, 0).findViewById(R.id.rl_root).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals("A6", next.getStringExtra("AskPriceID"));
		HomepagerDetailActivity detail = Robolectric.buildActivity(HomepagerDetailActivity.class, next).setup().get();
		// For a lost quote the detail shows the final price, 4000 for A6, and hides the submit
		// button.
		TestService.await("detail", () -> "4000".equals(text(detail.getWindow().getDecorView(), R.id.tv_service_price_final)));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_submit).getVisibility());
	}

	@Test
	public void priceDetailScreenOpensAndGoesBack() {
		// Built with no extras. Clicking iv_back must finish the screen.
		Activity detail = Robolectric.buildActivity(PriceDetailActivity.class).setup().get();
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}
}
