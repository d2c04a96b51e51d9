package com.qualatec.nciyuan;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Every layout under src/main/res inflates, with the app's own view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// A plain Activity gives the inflater a themed context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Every static field of R.layout is a layout id, read with getInt(null).
		for (Field layout : R.layout.class.getFields()) {
			try {
				// attached to a parent, so that the <merge> layouts inflate too
				assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(activity), true));
			} catch (RuntimeException e) {
				// Names the layout that failed, which the inflater's exception alone does not.
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}
}
