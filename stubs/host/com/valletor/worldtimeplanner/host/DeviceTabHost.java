package com.valletor.worldtimeplanner.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * HOST SETTING: Robolectric's own TabHost and TabSpec shadows keep tabs in a list and never put
 * their indicators into the TabWidget, as a device does. These empty shadows take their place
 * (robolectric.properties), so that the framework's real TabHost runs.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
