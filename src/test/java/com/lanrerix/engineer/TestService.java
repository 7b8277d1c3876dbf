/*
 * Shared setup for the Robolectric tests. start clears the app's static BaseEvent flags and the
 * default EventBus and starts WebService, and signIn writes the seeded account into User. await
 * pumps the main looper while replies arrive on other threads. The remaining helpers drive an
 * XListView by footer tap or touch and read the service's offers table. start must run before an
 * activity is built, so the activity sees the fresh flags, bus and host.
 */
package com.lanrerix.engineer;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.User;
import com.lanrerix.server.WebService;

import de.greenrobot.event.EventBus;

import subzero.maxwin.XListView;

/**
 * Test helper: starts the web service replacement for a test, points the app at it, and idles the main looper
 * until the app has handled a reply.
 */
public final class TestService {

	private TestService() {
	}

	/**
	 * Starts the replacement on a free port and sets api.host to it; also gives the test a fresh EventBus and the
	 * app's shared flags as a new process has them.
	 */
	public static WebService start() throws Exception {
		// Values as a new process starts them: false, zero, -1 for no row to remove and null for
		// no current module.
		BaseEvent.canRefreshHomePager = false;
		BaseEvent.canRefreshOrderDetail = false;
		BaseEvent.canRefreshPrice = false;
		BaseEvent.index = 0;
		BaseEvent.indexOrder = 0;
		BaseEvent.indexPrice = 0;
		BaseEvent.notReadCount = 0;
		BaseEvent.position = -1;
		BaseEvent.moduleName = null;
		// the default EventBus outlives a test in Robolectric's sandbox, with the subscribers of earlier tests
		Field field = EventBus.class.getDeclaredField("defaultInstance");
		field.setAccessible(true);
		field.set(null, null);
		WebService service = WebService.start(0);
		// Set after start so the host carries the port the service actually bound.
		System.setProperty("api.host", service.host());
		return service;
	}

	/** Stores the seeded engineer E1's account as a login leaves it. */
	public static void signIn() {
		Application app = RuntimeEnvironment.getApplication();
		// No token is stored here; IndexActivity's login with this phone and password obtains it.
		User.setUserId(app, "E1");
		User.setPhoneNum(app, "13800000001");
		User.setPwd(app, "123456");
		User.setIsOnline(app, true);
	}

	/** Idles the main looper until the condition holds; fails after 10 seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time because replies come from other threads; the condition
		// is checked before the deadline, so a last-moment success still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Taps the list's footer, as the user asks for the next page. */
	public static void loadMore(XListView xlv) {
		ListAdapter a = xlv.getAdapter();
		// The adapter's last position is the footer, whose click asks for the next page.
		a.getView(a.getCount() - 1, null, xlv).performClick();
	}

	/** Taps the footer while the service is unreachable, waits for the network error toast, then reconnects. */
	public static void failLoadMore(WebService service, XListView xlv) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		// Pointing api.host at an unreachable host makes the request fail with the toast below;
		// the real host is restored afterwards for later loads.
		System.setProperty("api.host", "127.0.0.1:1");
		loadMore(xlv);
		await("the failed load", () -> ShadowToast.shownToastCount() > toasts
				&& "网络连接失败，请检查网络(错误码:0)".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("api.host", service.host());
	}

	/** Pulls the list down past its refresh threshold, as a finger does. */
	public static void pullDown(XListView xlv) {
		long t = SystemClock.uptimeMillis();
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moves from y 100 to 700 in twelve 50-pixel steps, a 600-pixel drag.
		for (int y = 150; y <= 700; y += 50) {
			xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/** How many offers the engineer holds on the ask-price in the service's state. */
	public static int offers(WebService service, String askPriceID, String engineerID) throws Exception {
		JSONArray offers = service.table("offers");
		int n = 0;
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			// A row counts only when both IDs match.
			n += o.getString("AskPriceID").equals(askPriceID) && o.getString("EngineerID").equals(engineerID) ? 1 : 0;
		}
		return n;
	}
}
