// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the interstitial and native ads share: loading marks the ad loaded and tells the listener. */
abstract class LoadableAd<L extends AdListener> implements Ad {
    final String placementId;
    L listener;
    boolean loaded;

    LoadableAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Stand-in ads never expire. */
    public boolean isAdInvalidated() {
        return false;
    }
}
