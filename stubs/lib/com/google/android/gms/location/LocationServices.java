// Stand-in for play-services-location's LocationServices (com.google.android.gms.location), not
// served here. Google Play services is a host program that a test run lacks, so the fused provider
// hands each listener the last fix that Android's LocationManager knows (GPS, else network), on
// the main thread, unless the listener was removed first; with no known fix it hands nothing.
// The settings check answers SUCCESS.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashSet;
import java.util.Set;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Set<LocationListener> listeners = new HashSet<>();

        @SuppressLint("MissingPermission")
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            listeners.add(listener);
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            final Location fix = location;
            if (fix != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onLocationChanged(fix);
                    }
                });
            }
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            listeners.remove(listener);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    };

    public static final SettingsApi SettingsApi = (client, locationSettingsRequest) ->
            new PendingResult<>(new LocationSettingsResult(Status.RESULT_SUCCESS));

    private LocationServices() {
    }
}
