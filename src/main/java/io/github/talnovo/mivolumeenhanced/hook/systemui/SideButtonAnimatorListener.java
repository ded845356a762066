/*
 * Animator update listener that hands each frame's ValueAnimator and its sideButton field to
 * AncRow.SideButton.applyAnimatedFade.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.animation.ValueAnimator;

public final class SideButtonAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public AncRow.SideButton sideButton;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        AncRow.SideButton.applyAnimatedFade(sideButton, animation);
    }

}
