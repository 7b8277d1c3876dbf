/*
 * Checks the reset-password screen, opened as ForgetPwdActivity opens it, with the login and
 * forgot-password screens still open behind it. setUp puts code 246810 for 13800000001 into the
 * server's verifyCodes, so a reset can be tried without requesting a code. A valid reset stores
 * the new password in the server's engineers table, logs in and closes all three screens. Bad
 * input is refused with a local toast, and an unknown number or a wrong code with the server's
 * tip, leaving the password, the login state and the screens as they were.
 */
package com.lanrerix.userman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanrerix.common.utils.ActivityUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.config.User;
import com.lanrerix.server.WebService;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
	private WebService service;
	private Activity login;
	private Activity forget;

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		// ActivityUtil's record of open screens is emptied first, so only this test's screens are
		// in it.
		ActivityUtil.clearAllActivity(false);
		// 登录页 → 忘记密码页，两页都由 ActivityUtil 记录
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phoneNum)).setText("13800000001");
		login.findViewById(R.id.tv_forget_pwd).performClick();
		forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup()
				.get();
		// 服务端已给 13800000001 发过验证码
		service.table("verifyCodes").put(new JSONObject().put("Phone", "13800000001").put("Code", "246810"));
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** 输入验证码后忘记密码页打开重置页的方式 */
	private ActivityController<ResetPwdActivity> openReset(String phoneNum, String code) {
		// These are the same two extras ForgetPwdTest sees the forgot screen send, with the forgot
		// screen as the starting context.
		Intent intent = new Intent(forget, ResetPwdActivity.class);
		intent.putExtra("phoneNum", phoneNum);
		intent.putExtra("code", code);
		return Robolectric.buildActivity(ResetPwdActivity.class, intent).setup();
	}

	private void submit(Activity reset, String pwd, String pwd2) {
		((EditText) reset.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) reset.findViewById(R.id.et_pwd2)).setText(pwd2);
		reset.findViewById(R.id.bt_next).performClick();
	}

	/**
	 * Linear scan of the server's engineers table by ID; returns null when no row has it.
	 */
	private String password(String id) throws Exception {
		for (int i = 0; i < service.table("engineers").length(); i++) {
			JSONObject e = service.table("engineers").getJSONObject(i);
			if (id.equals(e.getString("ID")))
				return e.getString("Password");
		}
		return null;
	}

	@Test
	public void validResetChangesThePasswordLogsInAndClosesTheAccountScreens() throws Exception {
		Activity reset = openReset("13800000001", "246810").get();
		assertEquals("13800000001", ((EditText) reset.findViewById(R.id.et_phoneNum)).getText().toString());
		submit(reset, "654321", "654321");
		// The reset and the login after it run asynchronously; the test waits for the screen to
		// finish before reading the results.
		TestService.await("reset and login", () -> reset.isFinishing());
		assertEquals("654321", password("E1"));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(reset).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(User.getIsOnline(reset));
		assertEquals("E1", User.getUserId(reset));
		assertEquals("654321", User.getPwd(reset));
		// The reset also closes the screens opened in setUp.
		assertTrue(login.isFinishing());
		assertTrue(forget.isFinishing());
	}

	@Test
	public void badInputSendsNothingAndAnUnknownNumberShowsTheTip() throws Exception {
		Activity reset = openReset("1380000000", "246810").get();
		submit(reset, "654321", "654321");
		assertEquals("手机号码非法！", ShadowToast.getTextOfLatestToast());
		reset = openReset("13800000001", "246810").get();
		submit(reset, "", "");
		assertEquals("请正确输入密码！", ShadowToast.getTextOfLatestToast());
		submit(reset, "654321", "654320");
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		// None of the three local refusals opened a request dialog.
		assertNull(ShadowDialog.getLatestDialog());

		Activity unknown = openReset("13912345678", "246810").get();
		submit(unknown, "654321", "654321");
		TestService.await("the tip", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(unknown.isFinishing());
		// 135790 differs from the 246810 put into verifyCodes in setUp.
		Activity wrongCode = openReset("13800000001", "135790").get();
		submit(wrongCode, "654321", "654321");
		TestService.await("the tip", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrongCode.isFinishing());
		assertFalse(login.isFinishing());
		// Still 123456, the password LoginTest logs in with.
		assertEquals("123456", password("E1"));
		assertFalse(User.getIsOnline(unknown));
	}

	@Test
	public void theBackButtonClosesTheScreenAndLeavesTheOthersOpen() {
		// The controller is kept so the screen can be destroyed before the other screens are
		// checked.
		ActivityController<ResetPwdActivity> reset = openReset("13800000001", "246810");
		reset.get().findViewById(R.id.iv_back).performClick();
		assertTrue(reset.get().isFinishing());
		reset.destroy();
		assertFalse(forget.isFinishing());
		assertFalse(login.isFinishing());
	}
}
