// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a rewarded video that never loads.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {

    /**
     * Only isLoaded; Google's interface also loads, shows and takes a listener.
     */
    boolean isLoaded();
}
