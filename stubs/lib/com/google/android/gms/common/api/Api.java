// Stand-in for play-services-base's Api (com.google.android.gms.common.api), not served here:
// an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
