// Stand-in for Google Analytics v4 (play-services-analytics, com.google.android.gms.analytics),
// not served here: a tracker that sends no hit anywhere, so it keeps no screen name either.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
