// Stand-in for play-services-location's LocationListener (com.google.android.gms.location), not
// served here: told of each new location fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
