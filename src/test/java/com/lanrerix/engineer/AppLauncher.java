/*
 * Drives the app screen by screen. It starts WebService on a free port, points api.host at it,
 * then builds each activity through setup and idles the main looper two seconds so replies and
 * posted work run before show. show prints the visible texts found by collectTexts and saves a PNG
 * of the window. The intent the activity started, if any, decides the next screen. The service is
 * stopped in finally even when a screen throws.
 */
package com.lanrerix.engineer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrerix.engineer.activity.MainActivity;
import com.lanrerix.server.WebService;

/**
 * The start class: runs the app under Robolectric (its host here) against the web service replacement.
 * It starts MainActivity as the phone's launcher would, follows each activity that a screen starts, and prints
 * each screen's activity and visible texts, saving a PNG of each under target/screens/.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		WebService service = WebService.start(0);
		System.setProperty("api.host", service.host());
		System.out.println("LAUNCHER: web service replacement at http://" + service.host());
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			Class<? extends Activity> next = MainActivity.class;
			// At most ten screens are shown, so screens that keep starting one another cannot loop
			// forever; the walk also ends when no activity is started.
			for (int n = 1; next != null && n <= 10; n++) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(next, intent).setup();
				Activity activity = controller.get();
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				show(n, activity);
				// The started intent is reused to build the next activity, so its extras reach
				// that screen as they would on a phone.
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
				next = null;
				if (intent != null) {
					next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				}
			}
		} finally {
			service.stop();
		}
	}

	private static void show(int n, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("LAUNCHER: screen " + n + " " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finished)" : "") + " texts=" + texts);
		// 720 by 1280 pixels matches the configured 360 by 640 dp at xhdpi, two pixels per dp.
		root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File out = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		System.out.println("LAUNCHER: saved " + out.getPath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped with its whole subtree, so texts under gone or
		// invisible views are never listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out; texts are gathered depth first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
