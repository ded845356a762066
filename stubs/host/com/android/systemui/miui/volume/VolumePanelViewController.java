// Stand-in for the MIUI volume plugin's VolumePanelViewController (SystemUI can't be had here):
// the newer path that shows the panel.
package com.android.systemui.miui.volume;

import android.view.View;

public class VolumePanelViewController {
    public final View mDialogView;

    public VolumePanelViewController(View dialogView) {
        mDialogView = dialogView;
    }

    public void showH(int reason) {
        mDialogView.setVisibility(View.VISIBLE);
    }
}
