/*
 * Drives the forgot-password screen against a local WebService, starting it with the intent the
 * login screen fires after a number is typed and the forgot link tapped. The StepClock shadow
 * parks the countdown's background thread in each SystemClock.sleep until the test hands it a
 * permit. That way the 60-second countdown moves one second per step, and the button label can be
 * read between steps. Its semaphores are static, so setUp empties them and tearDown floods
 * seconds.
 */
package com.lanrerix.userman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.TestService;
import com.lanrerix.server.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForgetPwdTest.StepClock.class)
public class ForgetPwdTest {
	private WebService service;
	private ActivityController<ForgetPwdActivity> controller;
	private Activity forget;
	private TextView btGetCode;

	/** 倒计时线程的 SystemClock.sleep 等测试放行一秒（主线程照常只拨快时钟） */
	@Implements(SystemClock.class)
	public static class StepClock extends ShadowPausedSystemClock {
		/**
		 * Released by the countdown thread on entering each sleep, before it blocks; awaitTick
		 * takes one per sleep.
		 */
		static final Semaphore asleep = new Semaphore(0);
		static final Semaphore seconds = new Semaphore(0);

		@Implementation
		protected static void sleep(long millis) {
			// The main thread never blocks here, since it is the one that releases permits.
			if (!Looper.getMainLooper().isCurrentThread()) {
				asleep.release();
				seconds.acquireUninterruptibly();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	@Before
	public void setUp() throws Exception {
		service = TestService.start();
		// Leftover permits, such as tearDown's 1000, would let a new countdown run unchecked and
		// make awaitTick return early.
		StepClock.asleep.drainPermits();
		StepClock.seconds.drainPermits();
		// 登录页输入手机号后点“忘记密码”
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phoneNum)).setText("13800000002");
		login.findViewById(R.id.tv_forget_pwd).performClick();
		controller = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		forget = controller.get();
		btGetCode = (TextView) forget.findViewById(R.id.bt_getCode);
	}

	@After
	public void tearDown() {
		controller.destroy();
		// 1000 is far more than the sleeps of a 60-second countdown, so a thread still counting
		// cannot stay blocked after the test.
		StepClock.seconds.release(1000);// 让还在倒计时的线程结束
		service.stop();
	}

	private void next(String code) {
		((EditText) forget.findViewById(R.id.et_code)).setText(code);
		forget.findViewById(R.id.bt_next).performClick();
	}

	/** 等倒计时线程进入下一次 sleep，再让主线程显示它这一秒的状态 */
	private void awaitTick() throws Exception {
		// Each successful tryAcquire consumes one signal, so one awaitTick matches exactly one
		// sleep; idling then runs the main-thread work queued before it.
		TestService.await("a countdown tick", () -> StepClock.asleep.tryAcquire());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void codeCountdownAndTheRightCodeOpensTheResetScreen() throws Exception {
		assertEquals("13800000002", ((EditText) forget.findViewById(R.id.et_phoneNum)).getText().toString());
		btGetCode.performClick();
		awaitTick();
		assertEquals("剩余60秒", btGetCode.getText().toString());
		// Row 0 of verifyCodes is the code the server issued, so the test learns it without
		// knowing how it is made.
		JSONObject issued = service.table("verifyCodes").getJSONObject(0);
		assertEquals("13800000002", issued.getString("Phone"));

		btGetCode.performClick();
		assertEquals("59秒之后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		next("");
		assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
		// the code was sent to another number than the one now typed
		EditText phone = (EditText) forget.findViewById(R.id.et_phoneNum);
		phone.setText("13800000001");
		// The right code typed with a different number than it was sent to is refused as if no
		// code existed.
		next(issued.getString("Code"));
		assertEquals("先获取验证码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());
		phone.setText("13800000002");
		next(issued.getString("Code"));
		Intent reset = shadowOf(forget).getNextStartedActivity();
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("13800000002", reset.getStringExtra("phoneNum"));
		assertEquals(issued.getString("Code"), reset.getStringExtra("code"));

		// 60 秒后按钮复原，可以再次获取
		for (int i = 1; i < 60; i++) {
			StepClock.seconds.release();
			awaitTick();
		}
		assertEquals("剩余1秒", btGetCode.getText().toString());
		// The 60th permit ends the last sleep and no new sleep follows, so the test polls for the
		// restored label instead of calling awaitTick.
		StepClock.seconds.release();
		TestService.await("the end of the countdown", () -> "获取验证码".equals(btGetCode.getText().toString()));
		btGetCode.performClick();
		awaitTick();
		assertEquals("剩余60秒", btGetCode.getText().toString());
		// Row 0 is another object now, so the second request reached the server.
		assertNotSame(issued, service.table("verifyCodes").getJSONObject(0));
	}

	@Test
	public void noCodeYetOrAnInvalidNumberIsRefused() {
		forget.findViewById(R.id.bt_next).performClick();
		assertEquals("先获取验证码！", ShadowToast.getTextOfLatestToast());

		((EditText) forget.findViewById(R.id.et_phoneNum)).setText("1380000000");
		btGetCode.performClick();
		assertEquals("手机号码非法", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(forget).getNextStartedActivity());
	}
}
