// Stand-in for firebase-dynamic-links (com.google.firebase.dynamiclinks.PendingDynamicLinkData),
// not served here: the deep link that a dynamic link carried into the app.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
