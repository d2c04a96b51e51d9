package com.qualatec.nciyuan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

/** What the tests need of the host: its network, and time for the app's background work to come back. */
public final class Host {

	private Host() {
	}

	/** The host's active network: "WIFI", "MOBILE", or null for none. */
	public static void network(String typeName) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (typeName != null) {
			// Any non-null name other than "WIFI" gets the mobile type.
			int type = typeName.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);// NetState reads it
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the value is there (not null, not false), for at most 20 s of real time. */
	public static <T> T waitFor(String what, Callable<T> value) {
		// The 20 s limit is in nanoseconds and is measured on nanoTime, which wall-clock changes
		// do not move.
		long end = System.nanoTime() + 20_000_000_000L;
		try {
			while (System.nanoTime() < end) {
				// Runs what background work has posted to the main thread, so its callbacks land
				// before the value is checked.
				shadowOf(Looper.getMainLooper()).idle();
				T v = value.call();
				// Boolean.FALSE counts as not there yet, so a condition can be passed as a lambda.
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the value ends the wait at once, wrapped under the name of what
			// was awaited.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
		// Not reached, since fail throws.
		return null;
	}
}
