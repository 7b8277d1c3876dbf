/*
 * Tests SearchActivity against the test web service. setUp builds the screen, unwraps the
 * HomepagerAdapter from the XListView's header wrapper, and waits until the four chip rows hold 4,
 * 4, 3 and 3 chips. searchFor types a keyword, taps search and waits for the progress widget to
 * go; ids reads the adapter's AskPriceIDs in order. Selected chips narrow the search the service
 * computes, the filter panel and the result list swap visibility, and paging stops at 12 results.
 */
package com.lanrerix.engineer.activity.homepager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.adapter.baseadapter.HomepagerAdapter;
import com.lanrerix.server.WebService;

import subzero.maxwin.XListView;

/** The search screen: filter chips from the service, search computed by the service, results with load more. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Chip containers in row order; chips(i) and chip(i, j) index into these.
	 */
	private static final int[] FLOWS = { R.id.fl_activity_search_item_1, R.id.fl_activity_search_item_2, R.id.fl_activity_search_item_3,
			R.id.fl_activity_search_item_4 };

	private WebService service;
	private SearchActivity search;
	private XListView xlv;
	private HomepagerAdapter adapter;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		xlv = (XListView) search.findViewById(R.id.xlv);
		// The list's adapter is a HeaderViewListAdapter, so counts and beans are read from the
		// wrapped HomepagerAdapter.
		adapter = (HomepagerAdapter) ((HeaderViewListAdapter) xlv.getAdapter()).getWrappedAdapter();
		TestService.await("the chips", () -> chips(0) == 4 && chips(1) == 4 && chips(2) == 3 && chips(3) == 3);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private int chips(int flow) {
		return ((ViewGroup) search.findViewById(FLOWS[flow])).getChildCount();
	}

	private TextView chip(int flow, int i) {
		return (TextView) ((ViewGroup) search.findViewById(FLOWS[flow])).getChildAt(i);
	}

	private String ids() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The separator goes before every id but the first, so an empty adapter gives an empty
			// string.
			sb.append(i == 0 ? "" : " ").append(adapter.getList().get(i).AskPriceID);
		}
		return sb.toString();
	}

	private void searchFor(String keyword) throws Exception {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.tv_search).performClick();
		// pw going GONE is the sign that the search reply has been handled.
		TestService.await("the results", () -> search.findViewById(R.id.pw).getVisibility() == View.GONE);
	}

	private void loadMore() throws Exception {
		TestService.loadMore(xlv);
		TestService.await("more results", () -> search.findViewById(R.id.pw).getVisibility() == View.GONE);
	}

	@Test
	public void chipsSelectAndDeselect() throws Exception {
		assertEquals("故障及维护 金融 思科 交换机", chip(0, 0).getText() + " " + chip(1, 0).getText() + " " + chip(2, 0).getText() + " "
				+ chip(3, 0).getText());
		int selected = search.getResources().getColor(R.color.text_color_activity_search_selected);
		int normal = search.getResources().getColor(R.color.text_color_activity_search_normal);

		// Chips in one row act as a single choice. Selecting chip 1 unselects chip 0, selecting
		// chip 0 again unselects chip 1, and tapping the selected chip clears it.
		chip(1, 1).performClick();
		assertEquals(selected, chip(1, 1).getCurrentTextColor());
		assertEquals(normal, chip(1, 0).getCurrentTextColor());
		chip(1, 0).performClick();
		assertEquals(selected, chip(1, 0).getCurrentTextColor());
		assertEquals(normal, chip(1, 1).getCurrentTextColor());
		chip(1, 0).performClick();
		assertEquals(normal, chip(1, 0).getCurrentTextColor());
	}

	@Test
	public void searchWithKeywordAndFiltersIsComputedByTheService() throws Exception {
		chip(1, 0).performClick(); // 金融
		chip(2, 0).performClick(); // 思科
		// An empty keyword with 金融 and 思科 selected returns A1 and F1; adding 路由器 narrows the
		// result to A1.
		searchFor("");
		assertEquals("A1 F1", ids());
		assertEquals(View.VISIBLE, xlv.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.sv).getVisibility());

		// the panel comes back over the list and goes again
		search.findViewById(R.id.ll_search).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.sv).getVisibility());
		assertEquals(View.GONE, xlv.getVisibility());
		chip(3, 1).performClick(); // 路由器
		search.findViewById(R.id.ll_search).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.sv).getVisibility());
		assertEquals(View.VISIBLE, xlv.getVisibility());

		searchFor("");
		assertEquals("A1", ids());
		// Tapping 思科 and 路由器 again clears them, leaving only 巡检服务, which gives F5.
		chip(2, 0).performClick();
		chip(3, 1).performClick();
		chip(0, 2).performClick(); // 巡检服务
		searchFor("");
		assertEquals("F5", ids());
	}

	@Test
	public void aRowCollectedFromTheResultsShowsAndOpensInMyCollectionsAsAHomeRow() throws Exception {
		searchFor("西安");
		assertEquals("F4", ids());
		View row = adapter.getView(0, null, xlv);
		// The row's time is kept when it is collected, and CollectActivity lists it as a home row:
		// no own price shown, and detailType 主页.
		assertEquals("2015-06-07 10:00:00", ((TextView) row.findViewById(R.id.tv_service_time)).getText().toString());
		row.findViewById(R.id.bt_collect).performClick();

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.lv);
		View collected = list.getAdapter().getView(0, null, list);
		assertEquals("2015-06-07 10:00:00", ((TextView) collected.findViewById(R.id.tv_service_time)).getText().toString());
		assertEquals(View.GONE, collected.findViewById(R.id.tv_service_money_my).getVisibility());
		collected.findViewById(R.id.rl_root).performClick();
		assertEquals("主页", shadowOf(collect).getNextStartedActivity().getStringExtra("detailType"));
	}

	@Test
	public void resultsLoadMoreTheEndAndANewSearchAfterRefresh() throws Exception {
		searchFor("");
		// The first page holds 10. After failLoadMore, load-more still ends with 12 rows and F9
		// last, and a further load-more only toasts.
		assertEquals(10, adapter.getCount());
		TestService.failLoadMore(service, xlv);
		loadMore();
		assertEquals(12, adapter.getCount());
		assertEquals("F9", adapter.getList().get(11).AskPriceID);
		loadMore();
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		assertEquals(12, adapter.getCount());
		assertEquals(View.VISIBLE, xlv.getVisibility());

		// a pull-down keeps the results; a new search after it replaces them
		TestService.pullDown(xlv);
		// The pull-down reports the data as already current and keeps the 12 rows. Searching 长沙
		// afterwards replaces them with F5.
		TestService.await("the refresh", () -> ShadowToast.showedToast("已是最新数据！"));
		assertEquals(12, adapter.getCount());
		searchFor("长沙");
		assertEquals("F5", ids());
	}
}
