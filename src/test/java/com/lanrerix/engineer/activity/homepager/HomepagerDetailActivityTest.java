/*
 * Drives HomepagerDetailActivity against the test web service in its home, price and order modes,
 * each opened by an intent built the way its launching screen builds it. open() builds the
 * activity and waits until the customer name is filled, so every later assertion sees a loaded
 * detail. text, shown and click act on the current detail, and row and remark read the service's
 * tables back. Flows that leave the screen, such as the extras page, the remark editor and the
 * location screen, are built as their own activities. Their results reach the detail through
 * receiveResult or by resuming the controller.
 */
package com.lanrerix.engineer.activity.homepager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.ExtraAdditionActivity;
import com.lanrerix.engineer.activity.ExtraAdditionActivityTest;
import com.lanrerix.engineer.activity.LocationActivity;
import com.lanrerix.engineer.activity.TextActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.User;
import com.lanrerix.server.WebService;

/** The detail screen in its three modes: devices, dialling, collecting, quoting, remark, order state, compensation. */
@RunWith(RobolectricTestRunner.class)
public class HomepagerDetailActivityTest {
	/**
	 * The goods id the home intents pass for A1 and A4. With it, submit first asks about the
	 * travel fee; A2's goods id G2 goes straight to the price dialog.
	 */
	private static final String FAULT = "1dc8b16a1f97465a9ece37e8b88216fb";
	private WebService service;
	/**
	 * Kept so a test can pause, stop, restart and resume the same detail around another activity.
	 */
	private ActivityController<HomepagerDetailActivity> controller;
	private Activity detail;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** As HomepagerAdapter opens it. */
	private Intent home(String askPriceID, String goodsID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepagerDetailActivity.class);
		intent.putExtra("AskPriceID", askPriceID);
		intent.putExtra("detailType", "主页");
		intent.putExtra("actionType", "报  价");
		intent.putExtra("position", 0);
		intent.putExtra("GoodsID", goodsID);
		return intent;
	}

	/** As PriceSubAdapter opens it. */
	private Intent price(String askPriceID, int indexPrice) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepagerDetailActivity.class);
		intent.putExtra("AskPriceID", askPriceID);
		intent.putExtra("detailType", "报价");
		intent.putExtra("actionType", "修改报价");
		intent.putExtra("position", 0);
		// indexPrice tells which quote entry opened the screen. A7 shows the submit button at 0
		// and hides it at 1.
		intent.putExtra("indexPrice", indexPrice);
		return intent;
	}

	/** As the order adapters open it (OrderList gives no AskPriceID). */
	private Intent order(String orderID, int state) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepagerDetailActivity.class);
		intent.putExtra("position", 0);
		// The null AskPriceID is passed on purpose, so the detail has to load from orderID and
		// orderStateID alone.
		intent.putExtra("AskPriceID", (String) null);
		intent.putExtra("detailType", "订单");
		intent.putExtra("indexOrder", 0);
		intent.putExtra("orderID", orderID);
		// orderStateID picks the sections and the submit button. 18 shows 出  发 and 21 shows none.
		// Of the state-22 orders, only O22a shows 申请补偿.
		intent.putExtra("orderStateID", state);
		return intent;
	}

	private void open(Intent intent) throws Exception {
		// setup runs create, start and resume, so the first request is already out when the wait
		// begins. Calling open again replaces both controller and detail with a new screen.
		controller = Robolectric.buildActivity(HomepagerDetailActivity.class, intent).setup();
		detail = controller.get();
		// The customer name stays empty until the detail reply is bound, which makes it the
		// readiness signal.
		TestService.await("the detail", () -> text(R.id.tv_service_username).length() > 0);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return detail.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		detail.findViewById(id).performClick();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static void awaitToast(String text) throws Exception {
		TestService.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the last row whose key matches, or null. Later rows win, so with duplicates the most
	 * recently written row is read.
	 */
	private JSONObject row(String table, String key, String value) throws Exception {
		JSONObject found = null;
		JSONArray rows = service.table(table);
		for (int i = 0; i < rows.length(); i++)
			if (value.equals(rows.getJSONObject(i).optString(key))) found = rows.getJSONObject(i);
		return found;
	}

	/**
	 * Finds the remark row for the ask-price under E1, the engineer id the service records for
	 * this test's quotes; returns null when there is none.
	 */
	private JSONObject remark(String askPriceID) throws Exception {
		JSONArray rows = service.table("remarks");
		for (int i = 0; i < rows.length(); i++)
			if (askPriceID.equals(rows.getJSONObject(i).getString("AskPriceID"))
					&& "E1".equals(rows.getJSONObject(i).getString("EngineerID"))) return rows.getJSONObject(i);
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // its window is in touch mode, as a phone's after a tap
	public void homeDetailLoadsMoreDevicesDialsAndCollects() throws Exception {
		open(home("A1", FAULT));
		// Home mode hides all of these quote, order, cost and state sections, leaving the basic
		// detail with the 报  价 submit.
		assertFalse(shown(R.id.ll_service_price_history) || shown(R.id.ll_service_price_final) || shown(R.id.ll_service_mark)
				|| shown(R.id.ll_service_price_order) || shown(R.id.ll_service_evaluation)
				|| shown(R.id.tv_service_username_lable) || shown(R.id.ll_service_price_finish) || shown(R.id.ll_service_travel)
				|| shown(R.id.ll_service_fee) || shown(R.id.ll_service_trans) || shown(R.id.ll_service_hotel));
		assertEquals("报  价", text(R.id.tv_submit));
		assertEquals("故障及维护", text(R.id.tv_service_goods_name));
		assertEquals("付费服务", text(R.id.tv_service_has_fee));

		ListView devices = (ListView) detail.findViewById(R.id.lv);
		// The first device page holds three rows. Page 2 adds one, for four, and a third request
		// gets the no-more toast and hides the load-more arrow.
		assertEquals(3, devices.getAdapter().getCount());
		// 设备到了之后详情仍停在顶部
		assertEquals(0, detail.findViewById(R.id.sv).getScrollY());
		// a page that failed to arrive is asked for again
		System.setProperty("api.host", "127.0.0.1:1");
		click(R.id.iv_load_more);
		TestService.await("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("api.host", service.host());
		click(R.id.iv_load_more);
		TestService.await("page 2", () -> devices.getAdapter().getCount() == 4);
		View fourth = devices.getAdapter().getView(3, null, devices);
		assertEquals("R4900", ((TextView) fourth.findViewById(R.id.tv_dev_type_num)).getText().toString());
		click(R.id.iv_load_more);
		awaitToast("没有更多数据！");
		assertFalse(shown(R.id.iv_load_more));

		// The dial intent carries the customer's number as a tel: URI and uses ACTION_DIAL, which
		// opens the dialer without placing the call.
		click(R.id.iv_tel);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		// The star toggles. The first tap saves the detail as a bean keyed by A1 that carries the
		// customer name, and the second tap deletes it.
		click(R.id.iv_star);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		HomepagerListBean saved = XUtil.findById(XUtil.getDbUtilsInstance(detail), HomepagerListBean.class, "A1");
		assertEquals("北京恒信科技有限公司", saved.UserName);
		click(R.id.iv_star);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertNull(XUtil.findById(XUtil.getDbUtilsInstance(detail), HomepagerListBean.class, "A1"));
	}

	@Test
	public void quoteAndOrderModesShowTheirSections() throws Exception {
		// In price mode the history reads 5500 then 6000, the final price reads 5500, and the
		// remark, transport and hotel come from the stored quote.
		open(price("A4", 0));
		assertTrue(shown(R.id.ll_service_price_history) && shown(R.id.ll_service_price_final) && shown(R.id.ll_service_mark));
		assertFalse(shown(R.id.ll_service_price_order) || shown(R.id.ll_service_evaluation));
		assertEquals("5500", text(R.id.tv_service_price_history_1));
		assertEquals("6000", text(R.id.tv_service_price_history_2));
		assertEquals("5500", text(R.id.tv_service_price_final));
		assertEquals("可提前一天到场", text(R.id.tv_service_mark));
		assertEquals("高铁", text(R.id.tv_service_trans));
		assertEquals("三星级酒店", text(R.id.tv_service_hotel));
		assertTrue(shown(R.id.iv_star) && shown(R.id.tv_submit));
		assertEquals("修改报价", text(R.id.tv_submit));
		// 报价失败的一页没有修改报价
		open(price("A7", 1));
		assertFalse(shown(R.id.tv_submit));

		// Order mode drops the star, remark, time limit and load-more, and adds the order price,
		// the evaluation and the state label, 待出发 for state 18.
		open(order("O18", 18));
		assertFalse(shown(R.id.iv_star) || shown(R.id.ll_service_mark) || shown(R.id.tv_service_limit_time)
				|| shown(R.id.iv_load_more));
		assertTrue(shown(R.id.ll_service_price_order) && shown(R.id.ll_service_evaluation) && shown(R.id.tv_service_username_lable));
		assertEquals("待出发", text(R.id.tv_service_username_lable));
		assertEquals("3500", text(R.id.tv_service_price_order));
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv)).getAdapter().getCount());
		assertEquals("出  发", text(R.id.tv_submit));
		assertTrue(shown(R.id.tv_submit));
		open(order("O21", 21));
		assertFalse(shown(R.id.tv_submit));
		// 状态 22：只有离开了城市且未同意退款时才能申请补偿
		open(order("O22b", 22));
		assertFalse(shown(R.id.tv_submit));
		open(order("O22c", 22));
		assertFalse(shown(R.id.tv_submit));
	}

	@Test
	public void travelFeeQuoteTakesTheExtrasAndRefreshesTheScreen() throws Exception {
		open(home("A1", FAULT));
		// A1 carries FAULT, so submit first asks about the travel fee, and its left button opens
		// ExtraAdditionActivity for A1 instead of the price dialog.
		click(R.id.tv_submit);
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("是否需要客户提供差旅费", ((TextView) question.findViewById(R.id.tv_resp_tip)).getText().toString());
		click(question, R.id.bt_resp_left);
		Intent extra = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExtraAdditionActivity.class.getName(), extra.getComponent().getClassName());
		assertEquals("A1", extra.getStringExtra("AskPriceID"));

		// The extras page is built from the same intent and its picks and price are filled. Its
		// result code and intent are then handed to the detail by hand with receiveResult.
		Activity extras = Robolectric.buildActivity(ExtraAdditionActivity.class, extra).setup().get();
		assertEquals("汽车", ExtraAdditionActivityTest.pick(extras, R.id.tv_addtion_trans_value, 2));
		assertEquals("三星级酒店", ExtraAdditionActivityTest.pick(extras, R.id.tv_addtion_hotel_value, 1));
		((EditText) extras.findViewById(R.id.et_addtion_price_value)).setText("3888");
		extras.findViewById(R.id.bt_submit).performClick();
		assertTrue(extras.isFinishing());
		shadowOf(detail).receiveResult(extra, shadowOf(extras).getResultCode(), shadowOf(extras).getResultIntent());
		awaitToast("报价成功");
		assertEquals("3888", text(R.id.tv_service_price_lowest_current));
		assertEquals("汽车", text(R.id.tv_service_trans));
		assertEquals("三星级酒店", text(R.id.tv_service_hotel));
		assertTrue(shown(R.id.ll_service_trans) && shown(R.id.ll_service_hotel));
		// 报价只发一次，由详情发出
		assertEquals(1, TestService.offers(service, "A1", "E1"));
		// The single E1 offer carries the chosen transport and hotel ids, and the remark row takes
		// the same hotel id.
		JSONObject offer = row("offers", "EngineerID", "E1");
		assertEquals("A1 3888 TR3 HT2", offer.getString("AskPriceID") + " " + offer.getString("offerPrice") + " "
				+ offer.getString("transID") + " " + offer.getString("hotelID"));
		assertEquals("HT2", remark("A1").getString("hotelID"));
	}

	@Test
	public void priceDialogRefusesAnEmptyPriceAndAClosedAskPriceKeepsTheScreen() throws Exception {
		// A2 has no FAULT goods id, so submit opens the price dialog directly, and the travel, fee
		// and finish sections are shown.
		open(home("A2", "G2"));
		assertTrue(shown(R.id.ll_service_travel) && shown(R.id.ll_service_fee) && shown(R.id.ll_service_price_finish));
		assertEquals("本地服务，无差旅", text(R.id.tv_service_travel));
		assertEquals("停车费", text(R.id.tv_service_fee));
		click(R.id.tv_submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.et_resp_price));
		// Offers are counted before the empty click to show that an empty price sends nothing and
		// a valid one adds exactly one row.
		int offers = service.table("offers").length();
		click(dialog, R.id.bt_resp_left);
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_resp_price)).setText("3000");
		click(dialog, R.id.bt_resp_left);
		awaitToast("报价成功");
		assertEquals("3000", text(R.id.tv_service_price_lowest_current));
		assertEquals(offers + 1, service.table("offers").length());

		// 不要差旅费：直接报价；已有的备注、交通、住宿不被冲掉
		open(home("A4", FAULT));
		click(R.id.tv_submit);
		// bt_resp_right on the travel-fee question skips the extras page and opens the price
		// dialog at once.
		click(ShadowDialog.getLatestDialog(), R.id.bt_resp_right);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_resp_price)).setText("5200");
		click(dialog, R.id.bt_resp_left);
		TestService.await("the quote", () -> "5200".equals(text(R.id.tv_service_price_lowest_current)));
		assertTrue(shown(R.id.ll_service_hotel));
		assertEquals("可提前一天到场", remark("A4").getString("Remark"));

		// A7 is closed on the service side. The quote is still stored as an offer, making two more
		// in all, but the toast refuses it and the final price stays 1500.
		open(price("A7", 0));
		click(R.id.tv_submit);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_resp_price)).setText("1200");
		click(dialog, R.id.bt_resp_left);
		awaitToast("该询价已结束，不能报价");
		assertEquals("1500", text(R.id.tv_service_price_final));
		assertEquals(offers + 2, service.table("offers").length());
	}

	@Test
	public void remarkIsEditedInTextActivityAndSent() throws Exception {
		open(price("A4", 0));
		// Counted first so the last check shows that sending a remark posts no quote.
		int offers = service.table("offers").length();
		click(R.id.ll_service_mark);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), edit.getComponent().getClassName());
		Activity text = Robolectric.buildActivity(TextActivity.class, edit).setup().get();
		assertEquals("备注页", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
		EditText et = (EditText) text.findViewById(R.id.et_text);
		assertEquals("可提前一天到场", et.getText().toString());
		et.setText("自带备件");
		text.findViewById(R.id.bt_remark).performClick();
		assertTrue(text.isFinishing());
		// TextActivity returns the edited text in the mark extra. Given it with RESULT_OK, the
		// detail sends the remark, and the stored transID TR2 is kept.
		Intent result = shadowOf(text).getResultIntent();
		assertEquals("自带备件", result.getStringExtra("mark"));

		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, result);
		awaitToast("备注成功");
		assertEquals("自带备件", text(R.id.tv_service_mark));
		assertEquals("自带备件", remark("A4").getString("Remark"));
		assertEquals("TR2", remark("A4").getString("transID"));
		assertEquals(offers, service.table("offers").length());
	}

	@Test
	public void departFromTheDetailAdvancesTheOrderAndHidesTheButton() throws Exception {
		open(order("O18", 18));
		click(R.id.tv_submit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确定需要出发", ((TextView) confirm.findViewById(R.id.tv_resp_tip)).getText().toString());
		click(confirm, R.id.bt_resp_left);
		Intent locate = shadowOf(detail).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), locate.getComponent().getClassName());
		// The detail is paused and stopped as it would be under the location screen, so restart
		// and resume later run its return path.
		controller.pause().stop();

		Activity location = Robolectric.buildActivity(LocationActivity.class, locate).setup().get();
		// LocationActivity finishes once the state change is sent. O18 moves from 18 to 19 and
		// records 未获取 as the leave address.
		TestService.await("the state change", location::isFinishing);
		JSONObject o18 = row("orders", "OrderID", "O18");
		assertEquals(19, o18.getInt("OrderStateID"));
		assertEquals("未获取", o18.getString("LeaveAddress"));

		// On return the label shows state 19's 待实施 and the submit button is gone.
		controller.restart().resume();
		assertEquals("待实施", text(R.id.tv_service_username_lable));
		assertFalse(shown(R.id.tv_submit));
	}

	@Test
	public void applyForCompensationRefusesAnEmptyAmount() throws Exception {
		open(order("O22a", 22));
		assertEquals("申请补偿", text(R.id.tv_submit));
		click(R.id.tv_submit);
		Dialog apply = ShadowDialog.getLatestDialog();
		// An empty amount only toasts and keeps the dialog open. With amount and reason filled,
		// the order row gets RefundPrice, Reason and IsAgreeRefund true, and submit is hidden.
		click(apply, R.id.bt_resp_left);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isShowing());
		((EditText) apply.findViewById(R.id.et_resp_money)).setText("500");
		((EditText) apply.findViewById(R.id.et_resp_reason)).setText("往返路费");
		click(apply, R.id.bt_resp_left);
		awaitToast("补偿申请已提交");
		assertFalse(shown(R.id.tv_submit));
		JSONObject o22a = row("orders", "OrderID", "O22a");
		assertEquals("500", o22a.getString("RefundPrice"));
		assertEquals("往返路费", o22a.getString("Reason"));
		assertTrue(o22a.getBoolean("IsAgreeRefund"));
	}
}
