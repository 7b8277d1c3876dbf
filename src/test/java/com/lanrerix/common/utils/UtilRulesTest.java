/*
 * Checks the fallbacks of JsonUtil, the length rule of StringUtil.isPhoneNum and the timeout of
 * ClickUtil's back-press double click. The tests run under Robolectric so that ClickUtil has a
 * real Activity and main looper.
 */
package com.lanrerix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import com.lanrerix.common.utils.doubleclick.ClickUtil;

/** The rules that the jobs rest on, where a fault would hide. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void jsonUtilAnswersNullZeroOrFalseForMissingKeysAndShortArrays() throws Exception {
		// The sample holds a key set to JSON null and a one-element array, the two cases the
		// lookups below must handle.
		String json = "{\"tip\":\"ok\",\"code\":1,\"none\":null,\"List\":[{\"offerPrice\":\"500\"}]}";
		assertEquals("ok", JsonUtil.getString(json, "tip"));
		assertEquals(1, JsonUtil.getInt(json, "code"));
		assertNull(JsonUtil.getString(json, "missing"));
		assertEquals(0, JsonUtil.getInt(json, "missing"));
		// A key present with a null value counts as null, unlike code, which holds 1.
		assertFalse(JsonUtil.isNotNull(json, "none"));
		assertTrue(JsonUtil.isNotNull(json, "code"));
		// Text that is not JSON yields null rather than an exception.
		assertNull(JsonUtil.getString("not json", "tip"));

		JSONArray list = JsonUtil.getJsonArray(json, "List");
		assertEquals("500", JsonUtil.getString(JsonUtil.getJsonObject(list, 0), "offerPrice"));
		// the detail screen reads elements 1 and 2 of a one-element array
		assertNull(JsonUtil.getJsonObject(list, 1));
		assertNull(JsonUtil.getString(JsonUtil.getJsonObject(list, 2), "offerPrice"));
		// A null object gives false, and a missing array key counts as empty.
		assertFalse(JsonUtil.getBoolean((JSONObject) null, "IsRead"));
		assertTrue(JsonUtil.isArrayEmpty(JsonUtil.getJsonArray(json, "missing")));
	}

	@Test
	public void isPhoneNumTakesElevenDigitMobileNumbersOnly() {
		assertTrue(StringUtil.isPhoneNum("13800000001"));
		// Ten digits are refused; the accepted number has eleven.
		assertFalse(StringUtil.isPhoneNum("1380000000"));
	}

	@Test
	public void aSecondPressAfterTheDelayCountsAsAFirstPressAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClickUtil.getInstance(activity).doDoubleClick(1500, "再按一次返回键退出");
		// Two seconds pass, beyond the 1500 ms window, so the second call starts a new wait
		// instead of finishing the activity.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ClickUtil.getInstance(activity).doDoubleClick(1500, "再按一次返回键退出");
		assertFalse(activity.isFinishing());
	}
}
