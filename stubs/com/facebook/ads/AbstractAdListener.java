// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError adError) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
