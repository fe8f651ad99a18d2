// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the interstitial type the screens declare.
package com.google.android.gms.ads;

/**
 * Empty, unlike Google's InterstitialAd, which loads and shows ads.
 */
public class InterstitialAd {
}
