/*
 * Runs one Robolectric test that launches the main menu and prints the app name, the activity's
 * class name and the text of each shown TextView, found by a depth-first walk of the window's
 * views. main runs this class through JUnitCore, prints every failure's trace and exits with 0 on
 * success and 1 otherwise.
 */
package uin.android.piano;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher under Robolectric and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(main.getString(R.string.app_name) + ": " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// The walk still descends into hidden groups, but their children fail isShown and print
		// nothing.
		if (view instanceof TextView && view.isShown())
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
