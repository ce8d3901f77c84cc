/*
 * Test entry point that resolves an activity, runs it with Robolectric, lets time pass, follows
 * any explicit activity starts and renders the final top activity's window to a PNG.
 */
package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone launcher's part: starts the packaged manifest's MAIN/LAUNCHER activity (or the one
 * named by -Dlaunch.activity, as `am start -n` would), follows the activities it starts, lets
 * the main looper run -Dlaunch.seconds (2 s, the splash) and writes the screen then on top to
 * target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Must run first so singletons are reset and the GuardService exists before any activity
		// starts.
		TestSupport.setUp();
		String name = System.getProperty("launch.activity");
		Intent intent;
		if (name == null || name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0).get(0);
			// The resolved component is made explicit so that launch can load its class.
			intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		Activity top = launch(intent);
		long seconds = Long.getLong("launch.seconds", 2);
		// idleFor advances the looper clock, running delayed posts such as a splash timer within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Intent next;
		// Follows the chain one activity at a time; it stops when no start is recorded or the
		// intent names no component.
		while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
			top = launch(next);
			// Runs the work posted by the activity just created before its own starts are checked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = top.getWindow().getDecorView();
		// The size comes from the decor view that setup has already laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + top.getClass().getName() + ": " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
