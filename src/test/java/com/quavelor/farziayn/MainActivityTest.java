/*
 * Runs MainActivity under Robolectric against a local HTTP server that answers the activity's
 * ad-data fetch, and checks the book, ads, rating, update, menu and cache behaviour. setUp starts
 * the server and writes its address into the shared preference ad_data_url before any test builds
 * the activity. The server thread reads the shared fields status, body and hold, which tests
 * change between requests, and it counts every request in requests. Main-looper work such as
 * ad-load callbacks and dialog dismissals runs only when a test idles the looper. Results that
 * also need Ion's network thread are polled through waitFor.
 */
package com.quavelor.farziayn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import c.d.b.y.BitmapInfo;
import c.d.b.y.LruBitmapCache;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The store URI that the tests expect both the rating button and the update button to open,
     * compared with the data string of the next started intent.
     */
    private static final String MARKET = "market://details?id=com.quavelor.farziayn";
    /**
     * Format template whose %s becomes latest_version unquoted, so it is a JSON number; the tests
     * use "26" to get the update dialog and "25" to get none.
     */
    private static final String AD_JSON = "{\"farzi_ayn\": {\"show_ad\": true, \"ad_apps\": "
            + "[{\"app_name\": \"One\", \"app_link\": \"https://one.example/\"}, "
            + "{\"app_name\": \"Two\", \"app_link\": \"https://two.example/\"}], \"latest_version\": %s}}";

    private SharedPreferences prefs;
    private HttpServer server;
    /**
     * Incremented on the server thread and read on the test thread, so an atomic keeps the counts
     * exact; for example, the retry test expects exactly 1 request and then 2.
     */
    private final AtomicInteger requests = new AtomicInteger();
    // The server answers 500 until a test serves ad data, so no other test gets any.
    private volatile int status = 500;
    /**
     * A null body is sent as an empty response, which with the default 500 gives the activity a
     * failed fetch with no content.
     */
    private volatile String body;
    // While set, the server holds each request until it is counted down.
    private volatile CountDownLatch hold;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.quavelor.farziayn.prefs", Context.MODE_PRIVATE);
        // Port 0 lets the system pick a free port, which setUp reads back for the URL; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The request is counted before any hold, so a test can see a request arrive while its
        // response is still held back.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interrupted wait is wrapped.
                throw new IOException(e);
            }
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL is written before any activity is built, so the first fetch already goes to this
        // server.
        prefs.edit().putString("ad_data_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/ad_data.json").apply();
    }

    @After
    public void tearDown() {
        // stop waits for the handler, so a request still held is let go first.
        if (hold != null) {
            hold.countDown();
        }
        // A delay of 0 gives open exchanges no grace period.
        server.stop(0);
    }

    /**
     * setup() drives the activity through create, start and resume, so its start-up work has run
     * when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ion's network thread can miss the wakeup of a post made while it is between two selects,
        // and then sleeps until a socket event or timeout, which Robolectric's paused clock may
        // never bring. An empty post each round wakes it again.
        AsyncServer ionServer = Ion.getDefault(RuntimeEnvironment.getApplication()).getServer();
        // At most 500 rounds of 20 ms, about ten seconds of real time; each round wakes Ion, lets
        // network threads run, then idles the main looper so their posted results land. If the
        // condition never holds, the assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ionServer.post(() -> { });
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The success response is set before the launch so that the very first fetch succeeds.
     */
    private MainActivity startWithAdData(String latestVersion) throws InterruptedException {
        status = 200;
        body = String.format(AD_JSON, latestVersion);
        MainActivity activity = start();
        waitFor(() -> prefs.contains("ad_app_2_link"));
        return activity;
    }

    private static String nextStartedUrl(MainActivity activity) {
        // Each call removes one intent from Robolectric's queue, so two checks in a row see two
        // different starts; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static int backgroundColor(MainActivity activity) {
        // Assumes the background is a ColorDrawable; any other drawable would throw
        // ClassCastException.
        return ((ColorDrawable) activity.background.getBackground()).getColor();
    }

    @Test
    public void launchOpensTheBookAtTheSavedPageWithTheBanner() {
        // A saved page 2 and night mode should give page 2 and a black background.
        prefs.edit().putInt("lastPage", 2).putBoolean("night", true).apply();

        MainActivity activity = start();

        assertEquals(2, activity.pdfView.getCurrentPage());
        assertEquals(Color.BLACK, backgroundColor(activity));
        LinearLayout adContent = activity.findViewById(R.id.adContent);
        assertSame(activity.adManager.bannerView, adContent.getChildAt(0));
        // Loading the interstitial sets its loaded flag at once, so no looper idle is needed
        // before this check.
        assertTrue(activity.adManager.interstitialAd.isAdLoaded());
        assertSame(activity.adManager.nativeAd, activity.adManager.loadedAd);
    }

    @Test
    public void pageTurnsAreSavedOnPauseAndReopened() {
        // The controller is kept so the test can drive pause itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().pdfView.jumpTo(1);
        controller.get().pdfView.jumpTo(3);

        controller.pause();

        // The test expects pause to have written the last page shown.
        assertEquals(3, prefs.getInt("lastPage", -1));
        MainActivity next = start();
        assertEquals(3, next.pdfView.getCurrentPage());
        assertEquals(Color.WHITE, backgroundColor(next));
    }

    @Test
    public void interstitialShowsOnTheThirdPageChangeThenEverySecond() {
        MainActivity activity = start();
        // Runs the ad-load callbacks that loadAd posted to the main looper.
        shadowOf(getMainLooper()).idle();

        // Opening the book is the first page change.
        activity.pdfView.jumpTo(1);
        // Two page changes so far, so no dialog yet.
        assertNull(ShadowDialog.getLatestDialog());
        // The third change shows the interstitial; show() clears the loaded flag, so isAdLoaded
        // turns false.
        activity.pdfView.jumpTo(2);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertFalse(activity.adManager.interstitialAd.isAdLoaded());

        // Dialog dismissal reaches its listener through a main-looper message, so the idle is
        // needed before the reload can be seen.
        first.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.adManager.interstitialAd.isAdLoaded());
        // Four changes show nothing new, so the latest dialog is still the first; the fifth change
        // shows a new one.
        activity.pdfView.jumpTo(3);
        assertSame(first, ShadowDialog.getLatestDialog());
        activity.pdfView.jumpTo(4);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptShowsAfterThreeEntriesAndRatingEndsIt() {
        // After two launches there is no prompt while enterNumbers already reads 3; the third
        // launch shows the prompt.
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, prefs.getInt("enterNumbers", 0));

        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Баҳо мондан", positive.getText().toString());
        assertEquals(Color.parseColor("#64DD17"), positive.getCurrentTextColor());

        // The click dismisses the dialog and starts the store intent; idling settles any posted
        // work before the checks.
        positive.performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(MARKET, nextStartedUrl(activity));
        assertTrue(prefs.getBoolean("isRated", false));
        // Once rated, a further launch opens no dialog, so the latest dialog is still the one
        // clicked.
        start();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingOpensTheWebPageWithoutAStoreAndLaterOnlyCloses() {
        // With the count preset to 3, the first launch already shows the prompt.
        prefs.edit().putInt("enterNumbers", 3).apply();
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: nothing is started and isRated stays false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStartedUrl(activity));
        assertFalse(prefs.getBoolean("isRated", false));

        // Only the web URL gets a resolving activity. With checkActivities on, Robolectric makes
        // startActivity throw for any intent nothing resolves, such as the market URI, and the
        // test expects rateApp to open the web page instead.
        String web = "https://play.google.com/store/apps/details?id=com.quavelor.farziayn";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateApp();
        assertEquals(web, nextStartedUrl(activity));
    }

    @Test
    public void backShowsTheExitDialogWithTheLoadedNativeAd() {
        MainActivity activity = start();
        shadowOf(getMainLooper()).idle();

        activity.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.native_ad_title);
        // The native ad reports its placement id as the advertiser name, so the title shows the
        // id.
        assertEquals("YOUR_NATIVE_PLACEMENT_ID", title.getText().toString());
        // registerViewForInteraction made only the views in its list clickable; the body is not
        // among them.
        assertTrue(title.isClickable());
        assertFalse(dialog.findViewById(R.id.native_ad_body).isClickable());
        // Stay only closes the dialog, while exit also moves the task to the back.
        dialog.findViewById(R.id.stay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backWithoutALoadedNativeAdLoadsOneForTheNextPress() {
        MainActivity activity = start();
        // A reload that has not finished yet leaves no ad to show.
        activity.adManager.loadNativeAd();

        // The reload's onAdLoaded callback is still queued, so the dialog's ad container is empty.
        activity.onBackPressed();
        ViewGroup container = ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_layout);
        assertEquals(0, container.getChildCount());

        // Delivers that callback, so the next press fills the container with one ad view.
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.native_ad_layout)).getChildCount());
    }

    @Test
    public void adDataIsSavedAndANewerVersionShowsTheUpdateDialog() throws Exception {
        // A latest_version above the one the test expects to be current (25) should show the
        // update dialog.
        MainActivity activity = startWithAdData("26");

        assertTrue(prefs.getBoolean("show_ad", false));
        assertEquals("One", prefs.getString("ad_app_1_name", null));
        assertEquals("Two", prefs.getString("ad_app_2_name", null));
        assertEquals("https://one.example/", prefs.getString("ad_app_1_link", null));
        assertEquals("https://two.example/", prefs.getString("ad_app_2_link", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Версияи нав", ((TextView) dialog.findViewById(R.id.update_info)).getText().toString());
        assertTrue(activity.updateShown);
    }

    @Test
    public void theCurrentVersionShowsNoUpdateDialog() throws Exception {
        MainActivity activity = startWithAdData("25");

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.updateShown);
    }

    @Test
    public void failedAdDataIsFetchedAgainAfterFiveSeconds() throws Exception {
        MainActivity activity = start();
        // The server answers 500 by default, so the first fetch fails and the test waits for the
        // retry to be scheduled.
        waitFor(() -> activity.retryRunnable != null);

        // At 4.9 s of looper time the retry is not yet due; the real sleep gives any early fetch
        // time to reach the server. The next 100 ms reaches 5 s and the second fetch.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(300);
        assertEquals(1, requests.get());

        status = 200;
        body = String.format(AD_JSON, "25");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> prefs.contains("ad_app_2_link"));
        assertEquals(2, requests.get());
    }

    @Test
    public void aDestroyedActivityFetchesNoMoreAdData() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.retryRunnable != null);
        Runnable firstRetry = activity.retryRunnable;

        // The retry is pending again while its fetch is still waiting for the server.
        hold = new CountDownLatch(1);
        // Five seconds of looper time fires the first retry, whose request the server then holds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        waitFor(() -> requests.get() == 2);
        // The activity is destroyed while its fetch is still waiting for the response.
        controller.pause().stop().destroy();
        hold.countDown();
        // Waits until the activity has handled the released response, which the test sees as
        // retryRunnable changing.
        waitFor(() -> activity.retryRunnable != firstRetry);

        // Ten seconds of looper time would cover two more five-second retries, yet the count must
        // stay at 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        assertEquals(2, requests.get());
    }

    @Test
    public void adAppsThatIsNoArrayThrows() {
        status = 200;
        body = "{\"farzi_ayn\": {\"show_ad\": false, \"ad_apps\": {}, \"latest_version\": 25}}";
        // The error must be raised while waitFor idles the looper; a waitFor that ran to its limit
        // would fail with an AssertionError, which assertThrows does not accept.
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> {
            start();
            waitFor(() -> false);
        });
        assertEquals("This is not a JSON Array.", error.getMessage());
    }

    @Test
    public void updateNowOpensTheStoreAndLaterOnlyCloses() throws Exception {
        MainActivity activity = startWithAdData("26");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Later only closes the dialog, so no intent is started.
        dialog.findViewById(R.id.update_later).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStartedUrl(activity));

        // The dialog is shown again so the same instance can test the other button.
        dialog.show();
        dialog.findViewById(R.id.update_now).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MARKET, nextStartedUrl(activity));
    }

    private static PopupMenu openMenu(MainActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.buttons)).getChildAt(0).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu popup, int id) {
        // Calls the menu's click listener directly with the item found by id, without clicking a
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void menuRatesAndFlipsTheColoursAtTheSamePage() {
        MainActivity activity = start();
        activity.pdfView.jumpTo(2);

        PopupMenu popup = openMenu(activity);
        Menu menu = popup.getMenu();
        // With no saved ad apps, the menu has two items: id 1 rates and id 2 toggles night mode.
        assertEquals(2, menu.size());
        click(popup, 2);
        assertTrue(prefs.getBoolean("night", false));
        assertEquals(Color.BLACK, backgroundColor(activity));
        // Switching the colours keeps the book at the same page.
        assertEquals(2, activity.pdfView.getCurrentPage());

        click(popup, 1);
        assertEquals(MARKET, nextStartedUrl(activity));
    }

    @Test
    public void menuOpensTheSavedAdApps() {
        prefs.edit().putString("ad_app_1_name", "One").putString("ad_app_2_name", "Two")
                .putString("ad_app_1_link", "https://one.example/")
                .putString("ad_app_2_link", "https://two.example/").apply();
        MainActivity activity = start();

        PopupMenu popup = openMenu(activity);
        // Two saved apps add items 3 and 4, each titled with the "(AD) " prefix.
        assertEquals(4, popup.getMenu().size());
        assertEquals("(AD) Two", popup.getMenu().findItem(4).getTitle().toString());
        click(popup, 3);
        assertEquals("https://one.example/", nextStartedUrl(activity));
    }

    @Test
    public void socialButtonsOpenTheirPages() {
        MainActivity activity = start();
        ViewGroup buttons = activity.findViewById(R.id.buttons);

        // The second and third buttons open their own pages, one started intent each.
        buttons.getChildAt(1).performClick();
        assertEquals("https://www.instagram.com/example_account/", nextStartedUrl(activity));
        buttons.getChildAt(2).performClick();
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", nextStartedUrl(activity));
    }

    @Test
    public void softCacheKeepsEvictedEntriesAndRejectsNull() {
        // sizeOf returns 0 for every entry, so the limit of 10 never evicts anything; only
        // evictAll does.
        LruBitmapCache cache = new LruBitmapCache(10);
        BitmapInfo first = new BitmapInfo();
        BitmapInfo second = new BitmapInfo();
        cache.put("first", first);
        cache.put("second", second);

        // evictAll removes every entry as evicted, so entryRemoved stores each one in the soft
        // table.
        cache.evictAll();

        // The test still holds strong references to both objects, so their soft references cannot
        // have been cleared.
        assertSame(first, ((SoftReference<?>) cache.soft.table.get("first")).get());
        assertSame(second, ((SoftReference<?>) cache.soft.table.get("second")).get());
        // sizeOf rejects a null value with NullPointerException instead of returning a size.
        assertThrows(NullPointerException.class, () -> cache.sizeOf("none", null));
    }
}
