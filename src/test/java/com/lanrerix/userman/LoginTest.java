/*
 * Checks the login screen against a local WebService. The account 13800000001 with the right
 * password finishes the screen, opens IndexActivity and stores its ID, number and online flag in
 * User. A short number, an empty password or a wrong password each show a toast, leave the screen
 * open and store nothing.
 */
package com.lanrerix.userman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.config.User;
import com.lanrerix.server.WebService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private WebService service;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private void type(String phone, String pwd) {
		((EditText) login.findViewById(R.id.et_phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void rightPasswordStoresTheAccountAndOpensTheMainScreen() throws Exception {
		type("13800000001", "123456");
		// Login answers asynchronously, so the test polls until the screen finishes.
		TestService.await("login", () -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(User.getIsOnline(login));
		assertEquals("E1", User.getUserId(login));
		assertEquals("13800000001", User.getPhoneNum(login));
	}

	@Test
	public void badInputSendsNothingAndAWrongPasswordShowsTheTip() throws Exception {
		type("1380000", "123456");
		assertEquals("手机号码非法", ShadowToast.getTextOfLatestToast());
		type("13800000001", "");
		assertEquals("请正确输入密码！", ShadowToast.getTextOfLatestToast());

		type("13800000001", "wrong");
		// Two local toasts came before, so a count of three means the server's answer has been
		// shown; reading the latest toast earlier would give the empty-password tip.
		TestService.await("the tip", () -> ShadowToast.shownToastCount() == 3);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(User.getIsOnline(login));
	}
}
