// Stand-in for the attribution SDK: keeps the tracked events in a static list.
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

    public static void trackEvent(AdjustEvent event) { events.add(event); }

    public static void appWillOpenUrl(Uri url) { }
}
