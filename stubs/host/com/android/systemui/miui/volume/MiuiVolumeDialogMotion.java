// Stand-in for the MIUI volume plugin's MiuiVolumeDialogMotion (SystemUI can't be had here): it
// moves the panel between its collapsed and expanded states.
package com.android.systemui.miui.volume;

public class MiuiVolumeDialogMotion {
    public final MiuiRingerModeLayout mRingerModeLayout;

    public MiuiVolumeDialogMotion(MiuiRingerModeLayout ringerModeLayout) {
        mRingerModeLayout = ringerModeLayout;
    }

    public void updateStateToExpand(boolean expanded) {
        mRingerModeLayout.updateExpandedH(expanded, true);
    }
}
