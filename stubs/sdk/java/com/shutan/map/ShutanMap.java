// Stand-in for the Shutan indoor map SDK (a map renderer, not to be had here): only the member ShutanMapHelper
// calls. It draws nothing; a navigation it starts is reported as the SDK reports it, by the broadcast
// "navigation_action_filter" that common.NavigationListener receives (navigation_type, end_address). With no map
// data here it knows no floors, so end_floor and start_floor are not sent.
package com.shutan.map;

import android.content.Context;
import android.content.Intent;

public final class ShutanMap {
    /** Modes: the map alone, a navigation from the user's real position, a simulated navigation. */
    public static final int MODE_MAP = 0, MODE_REAL = 1, MODE_SIMULATION = 2;

    private ShutanMap() {
    }

    /** Opens the indoor map; in a navigation mode, navigates to endAddress and reports it. */
    public static void start(Context context, String endAddress, int mode) {
        if (mode == MODE_MAP || endAddress == null || endAddress.isEmpty()) {
            return;
        }
        context.sendBroadcast(new Intent("navigation_action_filter")
                .putExtra("navigation_type", mode == MODE_SIMULATION ? "simulation" : "real")
                .putExtra("end_address", endAddress));
    }
}
