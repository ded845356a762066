// Stand-in for the MIUI volume plugin's VolumeExpandCollapsedAnimator (SystemUI can't be had
// here): the expand animation, whose frame callback lays out the ringer layout.
package com.android.systemui.miui.volume;

public class VolumeExpandCollapsedAnimator {
    public final MiuiRingerModeLayout mRingerModeLayout;

    public VolumeExpandCollapsedAnimator(MiuiRingerModeLayout ringerModeLayout) {
        mRingerModeLayout = ringerModeLayout;
    }

    public static void frameCallback$lambda$0(VolumeExpandCollapsedAnimator animator, long frameTimeNanos) {
        animator.mRingerModeLayout.requestLayout();
    }
}
