package app.ads;

import android.app.Dialog;
import android.view.View;

import com.quavelor.farziayn.MainActivity;

/**
 * The update dialog's buttons: later only closes it; now closes it and opens the store page.
 */
public class UpdateActions {

    public static void onUpdateLater(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onUpdateNow(Dialog dialog, MainActivity mainActivity, View view) {
        dialog.dismiss();

        mainActivity.rateApp();
    }
}
