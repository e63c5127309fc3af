/*
 * Sets up three Audience Network ad formats for a host screen. The constructor can initialize the
 * SDK, then attaches and loads a banner in the given container, and on request loads an
 * interstitial and a native ad. The interstitial reloads itself after each dismissal. Native ads
 * come from loadNativeAd, whose listener records each loaded ad in loadedAd. MainActivity reads
 * these public fields to decide when to show or reload each ad.
 */
package app.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class AdManager {

    /**
     * Replaced on every loadNativeAd call, so it can point at an ad that has not finished loading.
     */
    public NativeAd nativeAd;
    public final String tag = AdManager.class.getSimpleName();
    public Context context;
    public InterstitialAd interstitialAd;
    public AdView bannerView;
    /**
     * Set only by the native listener's onAdLoaded. MainActivity compares it by identity with
     * nativeAd to tell whether the current instance has loaded.
     */
    public Ad loadedAd;
    /**
     * Keeps nativeId so later loadNativeAd calls from MainActivity reuse it.
     */
    public String placementId;

    public AdManager(Context context, boolean setupSDK, LinearLayout container,
                     String bannerId, String interstitialId, boolean loadInterstitial,
                     String nativeId, boolean loadNative) {

        this.context = context;

        this.placementId = nativeId;

        // When requested, initialization runs before any ad object below is created.
        if (setupSDK) {
            AudienceNetworkAds.initialize(context);
        }

        // The banner is created, attached and loaded whatever the flags say, so container must be
        // non-null.
        bannerView = new AdView(context, bannerId, AdSize.BANNER_HEIGHT_50);

        container.addView(bannerView);

        bannerView.loadAd();

        if (loadInterstitial) {

            interstitialAd = new InterstitialAd(context, interstitialId);

            interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloading here means a fresh ad is ready for the next show from
                    // MainActivity's page listener.
                    interstitialAd.loadAd();

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);

                }

            });

            interstitialAd.loadAd();
        }

        if (loadNative) {

            loadNativeAd();

        }

    }

    public void loadNativeAd() {
        nativeAd = new NativeAd(context, placementId);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Errors leave loadedAd unchanged, so the identity check in onBackPressed fails
                // and triggers a new load.
                AdManager.this.loadedAd = ad;

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }
}
