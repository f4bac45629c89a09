package com.quaranix.trebel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the TabHost instead of its TabWidget,
 * where the screens look them up (getChildTabViewAt); these shadows replace it and let the real
 * TabHost run, as on a device. Named in robolectric.properties.
 */
public class ShadowRealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
