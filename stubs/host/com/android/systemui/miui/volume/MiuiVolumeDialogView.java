// Stand-in for the MIUI volume plugin's MiuiVolumeDialogView (SystemUI can't be had here): the
// volume panel's root view, shown and dismissed by the dialog.
package com.android.systemui.miui.volume;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public class MiuiVolumeDialogView extends FrameLayout {
    public boolean expanded;

    // A dark rounded panel.
    public MiuiVolumeDialogView(Context context) {
        super(context);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xE6202124);
        panel.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        setBackground(panel);
    }

    public void showH(Runnable onShown) {
        setVisibility(VISIBLE);
        onShown.run();
    }

    public void dismissH(boolean animate, Runnable onDismissed) {
        setVisibility(GONE);
        onDismissed.run();
    }

    public void onExpandStateUpdated(boolean expanded) {
        this.expanded = expanded;
    }
}
