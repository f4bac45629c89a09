package com.quaranix.trebel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps its tabs apart and never fills the TabWidget, which the
 * player screen styles; these empty shadows (robolectric.properties) let TabHost and TabSpec run
 * as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
