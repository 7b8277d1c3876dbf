/*
 * Opens ExtraAdditionActivity for a signed-in engineer and ask-price A1, as the home list does,
 * then uses pick to choose a transport and a hotel from their popups. Submitting without an amount
 * must be refused. A valid amount must finish the screen and mark home row 0 for refresh. It must
 * also add an offer carrying both chosen IDs to the service's offers table.
 */
package com.lanrerix.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.server.WebService;

/** Travel-fee extras from the home list: transport and hotel picked from popups, the quote sent with their ids. */
@RunWith(RobolectricTestRunner.class)
public class ExtraAdditionActivityTest {
	private WebService service;
	private Activity extra;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
		// as HomepagerAdapter opens it after the travel-fee question (the detail's way is in HomepagerDetailActivityTest)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraAdditionActivity.class);
		intent.putExtra("AskPriceID", "A1");
		// Row 0 of the home list; on success it becomes BaseEvent.position, the row to remove.
		intent.putExtra("position", 0);
		extra = Robolectric.buildActivity(ExtraAdditionActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Opens the popup of the row, waits for its options and picks the one at index; answers the row's text. */
	public static String pick(Activity extra, int row, int index) throws Exception {
		extra.findViewById(row).performClick();
		// The click shows the options popup, and the shadow application remembers the latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv);
		// Options arrive from the service, so the list is awaited until all three are in.
		TestService.await("the options", () -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		// Choosing an option closes the popup and writes its name into the row.
		assertFalse(popup.isShowing());
		return ((TextView) extra.findViewById(row)).getText().toString();
	}

	@Test
	public void chosenOptionsAreShownAndSent() throws Exception {
		// Transport index 1 and hotel index 0 show these names and map to TR2 and HT1 in the sent
		// offer.
		assertEquals("高铁", pick(extra, R.id.tv_addtion_trans_value, 1));
		assertEquals("快捷酒店", pick(extra, R.id.tv_addtion_hotel_value, 0));

		extra.findViewById(R.id.bt_submit).performClick();
		// An empty amount is rejected with a toast before anything is sent.
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertFalse(extra.isFinishing());

		((EditText) extra.findViewById(R.id.et_addtion_price_value)).setText("4200");
		extra.findViewById(R.id.bt_submit).performClick();
		TestService.await("the quote", () -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(extra.isFinishing());
		assertEquals(0, BaseEvent.position);
		assertTrue(BaseEvent.canRefreshHomePager);
		JSONArray offers = service.table("offers");
		// The newest offer is the last row of the table.
		JSONObject offer = offers.getJSONObject(offers.length() - 1);
		assertEquals("A1 E1 4200 TR2 HT1", offer.getString("AskPriceID") + " " + offer.getString("EngineerID") + " "
				+ offer.getString("offerPrice") + " " + offer.getString("transID") + " " + offer.getString("hotelID"));
	}
}
