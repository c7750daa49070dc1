package com.drarodor.cloud2;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Lets a TabActivity use the TabHost of its own layout, as on a device (Robolectric's ShadowTabActivity answers
 * getTabHost() with a new, empty TabHost). Registered for all tests in robolectric.properties.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
