package com.qualatec.nciyuan;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatec.nciyuan.app.activity.HomeActivity;
import com.qualatec.nciyuan.app.activity.WelcomeActiviy;

/**
 * Runs the app as its host starts it, from the launcher, against the server named by nciyuan.server, and prints what
 * the home screen shows (README, "Running the app"). Not one of the tests: `mvn test -Dtest=LaunchApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Host.network("WIFI");
		// setup takes the splash through create, start and resume, as the launcher would.
		WelcomeActiviy welcome = Robolectric.buildActivity(WelcomeActiviy.class).setup().get();
		// The splash's own intent is reused to build the home screen, so whatever extras it
		// carries reach HomeActivity.
		Intent next = Host.waitFor("HomeActivity", () -> shadowOf(welcome).getNextStartedActivity());
		System.out.println("splash: " + WorkInfo.getString("welcomeImageUrl"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		TextView slot = (TextView) home.findViewById(R.id.v_top_left).findViewById(R.id.tv_title);
		// The first slot's title being filled means the server's recommendations have arrived.
		Host.waitFor("the recommendations", () -> slot.getText().length() > 0);
		System.out.println("home, tab " + home.mTabHost.getCurrentTabTag() + ":");
		print(home.findViewById(R.id.tab).getRootView());
	}

	private static void print(View view) {
		// Prints only shown TextViews with text. It descends into groups in child order, so the
		// output follows the view tree.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
