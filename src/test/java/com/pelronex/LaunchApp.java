/*
 * Starts the stub server and opens the activity named by the package's launch intent, set up under
 * Robolectric. It then prints the visible text of that activity's view tree. The finally block
 * stops the server and clears its property even when the launch fails.
 */
package com.pelronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelronex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README.md), not part of the suite: starts the stub server and the app's launcher
 * activity under Robolectric, and prints what its first screen shows.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		System.setProperty("pelronex.server", "http://127.0.0.1:" + StubServer.start(0) + "/");
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> c = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity first = Robolectric.buildActivity(c, launcher).setup().get();
			System.out.println("== " + c.getName() + " (server " + System.getProperty("pelronex.server") + ")");
			print(first.getWindow().getDecorView());
		} finally {
			StubServer.stop();
			System.clearProperty("pelronex.server");
		}
	}

	private static void print(View v) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in parentheses. A null hint becomes "(null)",
			// which the next check drops, so views with neither text nor hint are not printed.
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			if (!text.equals("(null)"))
				System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
