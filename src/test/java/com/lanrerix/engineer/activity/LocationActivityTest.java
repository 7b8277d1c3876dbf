package com.lanrerix.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.server.WebService;

/** The state change that LocationActivity posts is chosen by the current state; a stale state is refused. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	private WebService service;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		TestService.signIn();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** As HomepagerDetailActivity starts it after the confirmation. */
	private void post(String orderID, String state) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
		intent.putExtra("orderStateID", state);
		intent.putExtra("orderID", orderID);
		intent.putExtra("isFromOrderDetail", true);
		intent.putExtra("position", 0);
		intent.putExtra("indexOrder", 0);
		Activity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		TestService.await("the reply", location::isFinishing);
	}

	private JSONObject order(String orderID) throws Exception {
		JSONArray orders = service.table("orders");
		for (int i = 0; i < orders.length(); i++)
			if (orderID.equals(orders.getJSONObject(i).getString("OrderID"))) return orders.getJSONObject(i);
		return null;
	}

	@Test
	public void implementAndFinishAreSentForTheirStatesAndAStaleStateIsRefused() throws Exception {
		post("O19", "19");
		assertEquals(20, order("O19").getInt("OrderStateID"));
		assertEquals("未获取", order("O19").getString("WorkAddress"));
		assertTrue(BaseEvent.canRefreshOrderDetail);

		post("O20", "20");
		assertEquals(21, order("O20").getInt("OrderStateID"));

		BaseEvent.canRefreshOrderDetail = false;
		post("O21", "20");
		TestService.await("the tip", () -> "订单状态已变更".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, order("O21").getInt("OrderStateID"));
		assertFalse(BaseEvent.canRefreshOrderDetail);
		assertEquals(-1, BaseEvent.position);
	}
}
