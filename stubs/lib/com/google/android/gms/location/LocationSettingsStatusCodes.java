// Stand-in for play-services-location's LocationSettingsStatusCodes
// (com.google.android.gms.location), not served here: the status codes of a settings check
// (SUCCESS and RESOLUTION_REQUIRED are the common ones it inherits).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    private LocationSettingsStatusCodes() {
    }
}
