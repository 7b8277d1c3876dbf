/*
 * Drives the app's entry routing under Robolectric: MainActivity is launched twice in one test so
 * a first launch and a later one can be compared, and the welcome screen's start button is clicked
 * directly. Each check reads the intent the activity started next and confirms that the launching
 * activity finishes itself.
 */
package com.lanrerix.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.lanrerix.engineer.R;
import com.lanrerix.userman.LoginActivity;

/** The start: MainActivity's routing and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Returns the class name of the next started activity, or null when nothing was started, so a
	 * failed assertEquals shows which screen opened instead.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsWelcomeThenLaterLaunchWithNoAccountShowsLogin() {
		Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), next(first));
		assertTrue(first.isFinishing());

		Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(second));
		assertTrue(second.isFinishing());
	}

	@Test
	public void welcomeStartButtonOpensLoginAndClosesWelcome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.bt_start).performClick();
		assertEquals(LoginActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
	}
}
