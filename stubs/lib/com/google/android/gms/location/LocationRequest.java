// Stand-in for play-services-location's LocationRequest (com.google.android.gms.location), not
// served here. The stand-in fused provider hands over the device's last known fix, so the
// interval and priority asked for change nothing.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
