package com.qualatec.nciyuan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Robolectric's TabHost looks its TabWidget up in the activity's window, so a tab host that a fragment builds
 * before its view is attached (RecommendFragment, ShelfFavirateAndDownFragment) gets null; a device finds it among
 * the tab host's own children, as this does. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowTabHostWidget extends ShadowTabHost {

	/**
	 * The TabHost this shadow stands for.
	 */
	@RealObject
	private TabHost tabHost;

	@Implementation
	@Override
	protected TabWidget getTabWidget() {
		// Searches only the tab host's own subtree, so it works before the view is attached. It
		// returns null if no child has android.R.id.tabs.
		return (TabWidget) tabHost.findViewById(android.R.id.tabs);
	}
}
