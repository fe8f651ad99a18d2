// Stand-in for Firebase Dynamic Links (the service is gone): a built short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks the getWarnings method of the library's interface.
 */
public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}
