// Stand-in for firebase-dynamic-links (com.google.firebase.dynamiclinks.ShortDynamicLink), not
// served here: a short link made by the link service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();
}
