// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd extends LoadableAd<AbstractAdListener> {
    private final Context context;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
        this.context = context;
    }

    /** Uses up the loaded ad; a plain dialog stands for the full-screen ad. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(context).setMessage(placementId)
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onInterstitialDismissed(this);
                    }
                }).show();
        return true;
    }
}
