// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAdBase extends LoadableAd<NativeAdListener> {
    private List<View> registered;

    NativeAdBase(String placementId) {
        super(placementId);
    }

    public String getAdvertiserName() {
        return placementId;
    }

    public String getAdBodyText() {
        return placementId + " body";
    }

    public String getAdSocialContext() {
        return placementId + " social context";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return placementId + " action";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Makes the given views clickable. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        registered = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setClickable(true);
        }
    }

    public void unregisterView() {
        if (registered != null) {
            for (View clickable : registered) {
                clickable.setClickable(false);
            }
            registered = null;
        }
    }
}
