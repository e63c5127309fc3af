/*
 * Shows a PDF book from the app's assets and keeps reading state in shared preferences: the last
 * page, saved in onPause, and night mode, toggled from the options menu. onCreate starts an
 * asynchronous fetch of ad settings and creates an AdManager for banner, interstitial and native
 * ads. It may then show a rate prompt, and finally loads the book at the saved page. Page changes
 * drive interstitials, and the back button opens an exit dialog carrying the native ad. The fetch
 * retries through a Handler on failure; on success it stores promoted-app names and links for the
 * options menu and may show an update dialog while resumed.
 */
package com.quavelor.farziayn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import app.ads.AdManager;
import app.ads.DismissListener;
import app.ads.RateListener;
import app.ads.UpdateActions;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.source.AssetSource;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    public PDFView pdfView;
    public SharedPreferences prefs;
    /**
     * Page last reported by the page-change listener. onPause stores it, and the night toggle
     * reloads the book at it.
     */
    public int lastPage = 0;
    /**
     * Counts page changes toward the next interstitial attempt. The cycle is traced at the
     * listener in loadPdf.
     */
    public int pageCounter = 1;
    public AdManager adManager;
    /**
     * Set once the update dialog has been shown. The rate prompt in onCreate checks it.
     */
    public boolean updateShown = false;
    /**
     * True from construction and between onResume and onPause, so the rate and update dialogs are
     * shown only while the activity is in the foreground.
     */
    public boolean resumed = true;
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * retry runnables run there.
     */
    public Handler handler = new Handler();
    public Runnable retryRunnable;
    /**
     * Milliseconds: 1000 * 5 is 5000, which the failure log prints as 5 seconds.
     */
    public int retryDelay = 1000 * 5;
    public RelativeLayout background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        background = findViewById(R.id.background);

        // Every key this class uses (lastPage, night, isRated, enterNumbers and the ad data) lives
        // in this one private file, and RateListener writes isRated to it as well.
        prefs = getSharedPreferences("com.quavelor.farziayn.prefs", MODE_PRIVATE);

        /*
          Initialize the ads.
         */

        fetchAdData();

        // The settings fetch above is asynchronous, so it runs alongside the ad loads requested
        // here: SDK initialization, banner, interstitial and native.
        adManager = new AdManager(this, true, findViewById(R.id.adContent),
                "YOUR_BANNER_PLACEMENT_ID",
                "YOUR_INTERSTITIAL_PLACEMENT_ID", true,
                "YOUR_NATIVE_PLACEMENT_ID",
                true);

        // Save a number for enterings.
        int numberOfEnters = prefs.getInt("enterNumbers", 1) + 1;

        // Example: the first onCreate reads the default 1 and stores 2, the second stores 3, and
        // the third stores 4, the first value above 3. From then on the prompt can appear on every
        // onCreate, including recreations, until isRated is stored.
        prefs.edit().putInt("enterNumbers", numberOfEnters).apply();

        // Check if app is already rated or update dialog is showed.
        boolean isRated = prefs.getBoolean("isRated", false);

        // Check if dialog is not showed yet and user is in MainActivity.
        if (!updateShown && numberOfEnters > 3 && !isRated && resumed) {

            // Initialize the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);

            // Initialize the dialog options: title, message, cancelable and icon.
            dialog.setTitle("Баҳо монед");
            dialog.setMessage("Хоҳиш мекунем, ки барномаро баҳо диҳед");
            // Cancelable, so the back button closes it without storing isRated, and it appears
            // again on the next qualifying onCreate.
            dialog.setCancelable(true);
            dialog.setIcon(R.drawable.icon_star);

            // Initialize the rate button click listener.
            RateListener rateListener = new RateListener(this);

            // Set the positive button.
            dialog.setPositiveButton("Баҳо мондан", rateListener);

            // Initialize the dismiss button click listener.
            DismissListener dismissListener = new DismissListener(this);

            // Set the negative button.
            dialog.setNegativeButton("Дертар", dismissListener);

            // Build the dialog.
            AlertDialog rateDialog = dialog.create();

            // Show the dialog.
            rateDialog.show();

            // Stays after show(), which creates the buttons.
            rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#64DD17"));
            rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ADADAD"));

        }

        // Must be bound before loadPdf runs, because loadPdf builds its Configurator from this
        // view.
        pdfView = findViewById(R.id.pdfView);

        // Both values default on first run, to page 0 and day mode.
        loadPdf(prefs.getInt("lastPage", 0), prefs.getBoolean("night", false));
    }

    /**
     * Picks the background color for the mode, then builds a fresh configurator and loads the
     * asset again. The night toggle in moreOptions calls this to reload the same book at lastPage.
     */
    public final void loadPdf(int defaultPage, boolean night) {

        if (night) {
            background.setBackgroundColor(getResources().getColor(R.color.black));


        } else {
            background.setBackgroundColor(getResources().getColor(R.color.white));


        }

        // Configure the viewer for the book from the assets and load it.
        PDFView.Configurator configurator = pdfView.new Configurator(new AssetSource("book.pdf"), null);
        configurator.c_4 = true;
        configurator.h = true;
        configurator.d = true;
        // onCreate passes the saved page here, and the night toggle passes lastPage.
        configurator.defaultPage = defaultPage;
        // Trace from pageCounter 1: the first change makes it 2 and the second makes it 3. The
        // third sees 3 % 3 == 0, tries the interstitial, resets the counter to 1 and increments it
        // to 2, so from then on every second change reaches 3 again.
        configurator.onPageChangeListener = (page, pageCount) -> {
            // Set last seen page.
            lastPage = page;

            if (pageCounter % 3 == 0) {

                // An invalidated ad is reloaded, and nothing is shown this turn. A loaded, valid
                // ad is shown, and AdManager's dismiss listener reloads it afterwards. A null
                // interstitial, as when AdManager was told not to load one, skips both branches.
                if (adManager.interstitialAd != null && adManager.interstitialAd.isAdInvalidated()) {

                    adManager.interstitialAd.loadAd();

                } else if (adManager.interstitialAd != null && adManager.interstitialAd.isAdLoaded() && !adManager.interstitialAd.isAdInvalidated()) {

                    adManager.interstitialAd.show();

                }

                // The reset happens whether or not an ad was shown, so a missing ad waits a full
                // cycle instead of being tried on the next page.
                pageCounter = 1;
            }

            pageCounter++;

        };
        configurator.n = true;
        // Scales each page to the view's width.
        configurator.pageFitPolicy = FitPolicy.WIDTH;
        configurator.p = true;
        configurator.i = false;
        configurator.j = null;
        configurator.k = null;
        configurator.l = true;
        configurator.m = 0;
        // Matches the background color chosen at the top of this method.
        configurator.nightMode = night;
        configurator.load();
    }

    /**
     * Replaces the default back action with a new exit dialog on every press, carrying the native
     * ad when one is ready.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this, R.style.ThemeWithRoundedCorners);
        // Not cancelable, so back presses and taps outside do nothing, and only the Stay or Exit
        // button closes it.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.exit_alert_layout);

        NativeAdLayout nativeAdContainer = dialog.findViewById(R.id.native_ad_layout);

        Log.e(adManager.tag, "Inflating native ad...");

        // Show the native ad if it is loaded, otherwise load a new one.
        NativeAdBase nativeAd = adManager.nativeAd;
        // The identity check ensures that the listener of the current NativeAd, not one replaced
        // by a later loadNativeAd call, reported a load. isAdLoaded and isAdInvalidated then
        // confirm the ad is still usable.
        if (nativeAd != null && nativeAd == adManager.loadedAd && nativeAd.isAdLoaded()
                && !adManager.nativeAd.isAdInvalidated()) {
            Log.e(adManager.tag, "Native ad is ok...");

            // The same NativeAd is registered again below on each press, so views from the
            // previous registration are released first and the container is emptied.
            adManager.nativeAd.unregisterView();
            nativeAdContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(adManager.context);
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
            nativeAdContainer.addView(adView);

            LinearLayout adChoicesContainer = nativeAdContainer.findViewById(R.id.ad_choices_container);
            // Built for the current ad and inserted at index 0 of a cleared container, so only one
            // options view is present.
            AdOptionsView adOptionsView = new AdOptionsView(adManager.context, adManager.nativeAd, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(adManager.nativeAd.getAdvertiserName());
            nativeAdBody.setText(adManager.nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(adManager.nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            nativeAdCallToAction.setVisibility(adManager.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(adManager.nativeAd.getAdCallToAction());
            sponsoredLabel.setText(adManager.nativeAd.getSponsoredTranslation());

            // Only the title and the call-to-action button are passed as clickable. The media view
            // and icon are passed as separate arguments.
            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            adManager.nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } else {
            // With no usable ad, the dialog opens without one and a fresh load starts, so a later
            // back press may find it ready.
            adManager.loadNativeAd();
        }

        CardView cardView = dialog.findViewById(R.id.card);

        cardView.setBackgroundResource(R.drawable.alert_background);

        Button exit = dialog.findViewById(R.id.exit);
        Button stay = dialog.findViewById(R.id.stay);

        stay.setOnClickListener(view -> dialog.dismiss());

        // Sends the task to the background instead of finishing the activity, so onPause runs and
        // lastPage is saved.
        exit.setOnClickListener(view -> {
            dialog.dismiss();

            // Move to background.
            moveTaskToBack(true);
        });

        dialog.show();

    }

    /**
     * Reads the address from ad_data_url, falling back to a built-in default, and issues an
     * asynchronous GET whose result or error arrives in onAdDataLoaded.
     */
    public final void fetchAdData() {
        String url = prefs.getString("ad_data_url", "https://ads.example/ad-control/ad_data.json");
        Ion.with(MainActivity.this).load("GET", url).asJsonObject().setCallback(this::onAdDataLoaded);
    }

    /**
     * A non-null exception schedules a retry. Otherwise the result is parsed, stored in prefs, and
     * may raise the update dialog.
     */
    public void onAdDataLoaded(Exception exception, JsonObject result) {
        if (exception != null) {
            Log.e("AD_DATA", "Failed to get data about ads. Trying after "
                    + (retryDelay / 1000)
                    + " seconds.");

            // Each run fetches again, then removes and reposts the runnable held in retryRunnable,
            // so it fires every retryDelay ms for as long as it stays posted. A success removes
            // that runnable, and onDestroy clears everything.
            retryRunnable = () -> {
                fetchAdData();

                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                }

                if (handler != null) {
                    handler.postDelayed(retryRunnable, retryDelay);
                }
            };

            // A fetch that fails after onDestroy starts no new retry.
            if (!isDestroyed()) {
                handler.postDelayed(retryRunnable, retryDelay);
            }
        } else {
            Log.e("AD_DATA", "Ads's data loaded successfully.");

            // Null until the first failure, so a success on the first try has nothing to cancel.
            if (retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }

            // Expects a farzi_ayn object holding show_ad as a boolean, ad_apps as an array and
            // latest_version as an int. A missing key makes get return null, and the chained call
            // after it throws.
            JsonObject json = result.get("farzi_ayn").getAsJsonObject();

            // Get if can show ads or not.
            prefs.edit().putBoolean("show_ad", json.get("show_ad").getAsBoolean()).apply();

            // Get the json array.
            JsonElement adApps = json.get("ad_apps");
            if (adApps == null) {
                throw new NullPointerException();
            }
            if (!(adApps instanceof JsonArray)) {
                throw new IllegalStateException("This is not a JSON Array.");
            }
            // Indexes 0 and 1 are read below, so the array must hold at least two objects with
            // app_name and app_link; with fewer, get(1) throws.
            JsonArray jsonArray = (JsonArray) adApps;

            // Save the first app name.
            prefs.edit().putString("ad_app_1_name", jsonArray.get(0).getAsJsonObject()
                    .get("app_name").getAsString())
                    .apply();

            // Save the second app name.
            prefs.edit().putString("ad_app_2_name", jsonArray.get(1).getAsJsonObject()
                    .get("app_name").getAsString())
                    .apply();

            // Save the first app link.
            prefs.edit().putString("ad_app_1_link", jsonArray.get(0).getAsJsonObject()
                    .get("app_link").getAsString())
                    .apply();

            // Save the second app link.
            prefs.edit().putString("ad_app_2_link", jsonArray.get(1).getAsJsonObject()
                    .get("app_link").getAsString())
                    .apply();

            // Get the latest version code.
            int latestVersionCode = json.get("latest_version").getAsInt();

            // Check if a newer version is available.
            if (latestVersionCode > 25 && resumed) {
                // Is ready a new update.
                Dialog dialog = new Dialog(MainActivity.this, R.style.ThemeWithRoundedCorners);
                // Reached when latest_version exceeds 25 (for example 26) while the activity is
                // resumed; a paused activity skips the dialog until the next fetch. Not
                // cancelable, so only the two buttons handled by UpdateActions close it.
                dialog.setCancelable(false);

                dialog.setContentView(R.layout.update_alert_layout);

                TextView updateInfo = dialog.findViewById(R.id.update_info);
                Button updateNow = dialog.findViewById(R.id.update_now);
                Button updateLater = dialog.findViewById(R.id.update_later);

                updateInfo.setText("Версияи нав");

                // Update later.
                updateLater.setOnClickListener(view -> UpdateActions.onUpdateLater(dialog, view));

                // Update now.
                updateNow.setOnClickListener(view -> UpdateActions.onUpdateNow(dialog, MainActivity.this, view));

                dialog.show();

                // Save that a main current update's dialog is shown.
                updateShown = true;
            }
        }
    }

    /**
     * Tries the store app's market URI first. startActivity throws when no app handles that
     * scheme; the catch then reuses the same intent with the web address, and a failure there is
     * not caught.
     */
    public void rateApp() {
        Intent rate = new Intent(Intent.ACTION_VIEW);

        try {
            rate.setData(Uri.parse("market://details?id=com.quavelor.farziayn"));

            startActivity(rate);
        } catch (Exception e) {
            // Load in browser.
            rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.quavelor.farziayn"));

            startActivity(rate);
        }
    }

    /**
     * Opens a fixed web address through any app that handles ACTION_VIEW for it.
     */
    public void Insta(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://www.instagram.com/example_account/"));

        startActivity(intent);
    }

    /**
     * Same as Insta, with a different fixed address.
     */
    public void Youtube(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));

        startActivity(intent);
    }

    /**
     * Builds a popup with rate and night-mode items. Two promoted-app items are added once
     * onAdDataLoaded has saved ad_app_1_name. Item ids 1 to 4 select the cases in the listener
     * below.
     */
    public void moreOptions(View view) {
        // Initialize the options dialog menu.
        PopupMenu dialog = new PopupMenu(MainActivity.this, view);

        // Add the rate option.
        dialog.getMenu().add(Menu.NONE, 1, 1, "Баҳо мондан");

        // Add the night mode option.
        dialog.getMenu().add(Menu.NONE, 2, 2, "Ивази рангҳо");

        // Check if the ads are available.
        if (prefs.getString("ad_app_1_name", null) != null) {
            // Add the first other app button.
            dialog.getMenu().add(Menu.NONE, 3, 3, "(AD) " + prefs.getString("ad_app_1_name",
                    "Name"));

            // Add the second other app button.
            dialog.getMenu().add(Menu.NONE, 4, 4, "(AD) " + prefs.getString("ad_app_2_name",
                    "Name"));
        }


        // Show the dialog menu.
        dialog.show();

        dialog.setOnMenuItemClickListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case 1:

                    // Rate the app.
                    rateApp();
                    return true;

                case 2:

                    // Writes the inverse of the stored mode and reloads at lastPage with that
                    // inverse, so the page survives the reload. Example: a stored false becomes
                    // true, and the book reopens in night mode.
                    boolean night = prefs.getBoolean("night", false);

                    // Change mode.
                    prefs.edit().putBoolean("night", !night).apply();

                    // Reload the PDF.
                    loadPdf(lastPage, !night);

                    return true;

                case 3:

                    // Position 1 reads ad_app_1_link; case 4 passes 2, which reads ad_app_2_link.
                    openAdApp(MainActivity.this, 1);

                    return true;

                case 4:

                    openAdApp(MainActivity.this, 2);

                    return true;

            }

            // Any other id reports the click as unhandled.
            return false;
        });

    }

    /**
     * Builds the key from position, so 2 gives ad_app_2_link, and views the stored link, with the
     * literal text null as the default.
     */
    public static void openAdApp(MainActivity mainActivity, int position) {
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                mainActivity.prefs.getString("ad_app_" + position + "_link", "null")
        )));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every pending retry, so the closed activity is neither kept nor fetching.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared so that dialogs triggered while paused, such as the asynchronous update dialog,
        // are skipped.
        resumed = false;

        // Saved on every pause, including the one after Exit's moveTaskToBack, so onCreate reopens
        // the book at this page.
        prefs.edit().putInt("lastPage", lastPage).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }
}
