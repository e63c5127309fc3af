/*
 * Handles the rate prompt's positive button: it closes the dialog, opens the store page through
 * the activity, and stores isRated so the prompt stops appearing.
 */
package app.ads;

import android.content.DialogInterface;

import com.quavelor.farziayn.MainActivity;

public class RateListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        // Open the store page.
        activity.rateApp();

        // Save that's rated.
        activity.prefs.edit().putBoolean("isRated", true).apply();
    }
}
