/*
 * Closes the dialog and nothing else. The activity passed to the constructor is not kept.
 */
package app.ads;

import android.content.DialogInterface;

import com.quavelor.farziayn.MainActivity;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(MainActivity mainActivity) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
