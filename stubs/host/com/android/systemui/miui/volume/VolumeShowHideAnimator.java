// Stand-in for the MIUI volume plugin's VolumeShowHideAnimator (SystemUI can't be had here): it
// slides the panel in and out; its listener hears every frame.
package com.android.systemui.miui.volume;

import android.view.View;

public class VolumeShowHideAnimator {
    public boolean mExpanded;
    public final Listener listener = new Listener();
    private View dialog;

    public static class Listener {
        public void onUpdate(float fraction, float x) {
        }
    }

    public void initView(View dialog, View content, View ringer) {
        this.dialog = dialog;
    }

    public void setViewX() {
        listener.onUpdate(1f, dialog.getTranslationX());
    }

    public void onAnimComplete() {
    }

    public void cancel() {
        mExpanded = false;
    }
}
