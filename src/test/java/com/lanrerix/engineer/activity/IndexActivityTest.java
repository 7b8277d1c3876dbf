/*
 * Tests IndexActivity against WebService with the seeded engineer E1 signed in; each test starts
 * with fresh flags, a fresh bus and a fresh service. Most tests first let the automatic login
 * finish, marked by the welcome image going away. They then drive the screen by clicks and key
 * events and read back views, drawable resource IDs and the activities it starts. Drawer tests
 * advance the slide animation in short steps by hand.
 */
package com.lanrerix.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.homepager.CollectActivity;
import com.lanrerix.engineer.activity.homepager.SearchActivity;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.User;
import com.lanrerix.server.WebService;
import com.lanrerix.userman.ForgetPwdActivity;
import com.lanrerix.userman.LoginActivity;

/** The main screen: automatic login, profile drawer, foot tabs, keys and the drawer items. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * Fragment tags in foot-tab order, so FRAGMENTS[i] is shown by the tab
	 * ll_activity_index_foot_(i+1).
	 */
	private static final String[] FRAGMENTS = { "homepagerFragment", "priceFragment", "orderFragment", "messageFragment" };

	private WebService service;
	private Application app;
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		app = RuntimeEnvironment.getApplication();
		TestService.signIn();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Opened as MainActivity opens it for an account online: it logs in with the stored account first. */
	private void open() throws Exception {
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestService.await("the profile", () -> index.findViewById(R.id.iv_welcome).getVisibility() == View.GONE);
	}

	private String text(int id) {
		return ((TextView) index.findViewById(id)).getText().toString();
	}

	private int res(String type, String name) {
		// Looks resources up by name so the tab loops can build IDs like iv_activity_index_foot_3;
		// an unknown name gives 0.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private int drawable(ImageView view) {
		// The resource ID the image's drawable was created from, as recorded by Robolectric's
		// shadow.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private String next() {
		// Each call consumes the oldest started intent, so successive calls see successive
		// activities.
		return shadowOf(index).getNextStartedActivity().getComponent().getClassName();
	}

	private void press(int keyCode) {
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Lets the drawer's slide run to its end (the frames a phone would draw). */
	private DrawerLayout settle() {
		DrawerLayout drawer = (DrawerLayout) index.findViewById(R.id.dl);
		// Ten rounds of 100 ms, with computeScroll after each, carry the slide through one second
		// of frames.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		ShadowLooper.idleMainLooper();
		return drawer;
	}

	@Test
	public void automaticLoginShowsTheProfileTheUnreadBadgeAndSetsThePushAlias() throws Exception {
		open();
		// The token of the first engineer row in the service is what the login stored.
		assertEquals(service.table("engineers").getJSONObject(0).getString("Token"), User.getUserToken(app));
		assertEquals("张工|网络设备安装与维护，五年经验|13800000001|98%|12|8", text(R.id.tv_user_name) + "|" + text(R.id.tv_user_dec) + "|"
				+ text(R.id.tv_user_phone_num) + "|" + text(R.id.tv_user_service_good) + "|" + text(R.id.tv_user_good_num) + "|"
				+ text(R.id.tv_user_order_count));
		assertEquals(R.drawable.ic_user_level_jp, drawable((ImageView) index.findViewById(R.id.iv_user_level)));
		// the photo from the service (48 px) replaces the default logo
		final ImageView photo = (ImageView) index.findViewById(R.id.civ_user_logo);
		// Waits because the photo loads asynchronously; the width check tells the served bitmap
		// from the default logo.
		TestService.await("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);
		// two unread messages that are not notices
		TextView badge = (TextView) ((ViewGroup) index.findViewById(R.id.iv_activity_index_foot_4).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals("E1", JPushInterface.alias);
	}

	@Test
	public void aRefusedStoredAccountReturnsToTheLoginScreen() throws Exception {
		// A changed stored password makes the automatic login fail, so the screen toasts the
		// refusal, finishes and starts the login screen.
		User.setPwd(app, "changed");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestService.await("the refusal", () -> index.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void footTabsSwitchTheFragmentIconsColoursTitleAndSearchIcon() throws Exception {
		open();
		String[] titles = app.getResources().getStringArray(R.array.activity_index_top_title);
		// Visiting 1, 2, 3 and back to 0 moves every tab between selected and normal and ends on
		// home, where the search icon shows.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			index.findViewById(res("id", "ll_activity_index_foot_" + (tab + 1))).performClick();
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < 4; i++) {
				// Icon and colour names follow the tab number; for example, tab index 2 expects
				// ic_activity_index_foot_navi_3_selected and the others _normal.
				String state = i == tab ? "selected" : "normal";
				// Exactly the selected tab's fragment is shown; the rest stay hidden.
				assertEquals(FRAGMENTS[i], i != tab, index.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[i]).isHidden());
				ImageView icon = (ImageView) index.findViewById(res("id", "iv_activity_index_foot_" + (i + 1)));
				assertEquals(res("drawable", "ic_activity_index_foot_navi_" + (i + 1) + "_" + state), drawable(icon));
				TextView label = (TextView) index.findViewById(res("id", "tv_activity_index_foot_" + (i + 1)));
				assertEquals(app.getResources().getColor(res("color", "tv_indexFoot_" + state)), label.getCurrentTextColor());
			}
			assertEquals(titles[tab], text(R.id.tv_top_title));
			assertEquals(tab == 0 ? View.VISIBLE : View.GONE, index.findViewById(R.id.iv_search).getVisibility());
			// the tab's own screen comes up: the pages of price and order, the message list
			final View root = index.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[tab]).getView();
			if (tab == 1 || tab == 2) {
				// A page view added to the ViewPager shows that the price or order pages came up.
				TestService.await(FRAGMENTS[tab], () -> ((ViewPager) root.findViewById(R.id.vp)).getChildCount() > 0);
			} else if (tab == 3) {
				TestService.await("the messages", () -> ((ListView) root.findViewById(R.id.xlv)).getAdapter().getCount() > 2);
			}
		}
		index.findViewById(R.id.iv_search).performClick();
		assertEquals(SearchActivity.class.getName(), next());
	}

	@Test
	public void afterARecreationTheHomeTabShowsAndAFootTabStillSwitches() throws Exception {
		// recreate destroys and rebuilds the activity with its saved state; the restored fragments
		// must keep the home tab shown and the others hidden.
		index = Robolectric.buildActivity(IndexActivity.class).setup().recreate().get();
		for (int tab : new int[] { 0, 2 }) {
			if (tab != 0) {
				// After the recreation a tab click still switches, here to the order tab, index 2.
				index.findViewById(R.id.ll_activity_index_foot_3).performClick();
				ShadowLooper.idleMainLooper();
			}
			for (int i = 0; i < 4; i++) {
				assertEquals(FRAGMENTS[i], i != tab, index.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[i]).isHidden());
			}
		}
	}

	@Test
	public void drawerOpensByMenuIconAndMenuKeyClosesByBackAndBackTwiceLeaves() throws Exception {
		// an earlier main screen got one back press, then closed another way
		open();
		// This press arms the exit on the earlier screen; the new screen's own first press must
		// still only show the toast.
		press(KeyEvent.KEYCODE_BACK);
		index.finish();
		open();
		index.findViewById(R.id.iv_menu).performClick();
		assertTrue(settle().isDrawerOpen(Gravity.LEFT));
		// With the drawer open, back closes it instead of counting toward the exit.
		press(KeyEvent.KEYCODE_BACK);
		// isDrawerVisible is false only once the drawer has slid fully away.
		assertFalse(settle().isDrawerVisible(Gravity.LEFT));
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(settle().isDrawerOpen(Gravity.LEFT));
		press(KeyEvent.KEYCODE_BACK);
		assertFalse(settle().isDrawerVisible(Gravity.LEFT));
		assertFalse(index.isFinishing());

		// Two back presses with the drawer closed: the first only toasts, the second finishes.
		press(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(index.isFinishing());
	}

	@Test
	public void drawerItemsChangePasswordCollectionsAndLogOut() throws Exception {
		open();
		index.findViewById(R.id.tv_sliding_menu_item_7_key).performClick();
		// The started intent is replayed into ForgetPwdActivity to check that it prefills the
		// stored phone number.
		ForgetPwdActivity forgetPwd = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		assertEquals("13800000001", ((TextView) forgetPwd.findViewById(R.id.et_phoneNum)).getText().toString());
		index.findViewById(R.id.tv_sliding_menu_item_5_key).performClick();
		assertEquals(CollectActivity.class.getName(), next());

		// A collection saved in the local database must be removed by logging out.
		HomepagerListBean collected = new HomepagerListBean();
		collected.id = collected.AskPriceID = "A2";
		XUtil.save(XUtil.getDbUtilsInstance(app), collected);
		index.findViewById(R.id.tv_sliding_menu_item_8_key).performClick();
		TestService.await("the log out", () -> index.isFinishing());
		assertEquals(LoginActivity.class.getName(), next());
		// Logging out clears the stored account, so the getters fall back to false and null.
		assertFalse(User.getIsOnline(app));
		assertNull(User.getUserId(app));
		assertNull(User.getPhoneNum(app));
		assertEquals(0, XUtil.count(XUtil.getDbUtilsInstance(app), HomepagerListBean.class));
		// The service also empties E1's token.
		assertEquals("", service.table("engineers").getJSONObject(0).getString("Token"));
	}
}
