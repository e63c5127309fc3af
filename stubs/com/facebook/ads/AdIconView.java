// Stand-in for the Audience Network ad service, which is not rebuilt here: only the members the
// app calls, with no network. Loading marks an ad loaded; its listener hears of it on the main
// looper.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
