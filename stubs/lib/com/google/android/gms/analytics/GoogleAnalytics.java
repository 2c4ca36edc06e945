// Stand-in for Google Analytics v4 (play-services-analytics, com.google.android.gms.analytics),
// not served here: a device without Google services, so its trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
