// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The banner: shows its placement id once loaded. */
public class AdView extends TextView implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    public void loadAd() {
        setText(placementId);
    }
}
