// Stand-in for the MIUI volume plugin's SlideContainerAnim (SystemUI can't be had here): it slides
// the ringer and DND rows; its listener moves the views.
package com.android.systemui.miui.volume;

import android.view.View;

public class SlideContainerAnim {
    public final AnimListener mAnimListener = new AnimListener();
    private final View container;

    public static class AnimListener {
        public void setRingerY(View view, float y) {
            view.setTranslationY(y);
        }

        public void setDndY(View view, float y) {
            view.setTranslationY(y);
        }

        public void resetView() {
        }
    }

    public SlideContainerAnim(View container) {
        this.container = container;
    }

    public void animRinger(float y) {
        mAnimListener.setRingerY(container, y);
    }
}
