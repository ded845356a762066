// Stand-in for the MIUI volume plugin's MiuiRingerModeLayout (SystemUI can't be had here): the
// column of ringer buttons in the volume panel, a real ViewGroup.
package com.android.systemui.miui.volume;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class MiuiRingerModeLayout extends LinearLayout {
    public boolean expanded;

    public MiuiRingerModeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    // The ringer mode button the layout inflates.
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        addView(new View(getContext()), new LayoutParams(getResources().getDimensionPixelSize(android.R.dimen.app_icon_size),
                getResources().getDimensionPixelSize(android.R.dimen.app_icon_size)));
    }

    public void updateExpandedH(boolean expanded, boolean animate) {
        this.expanded = expanded;
        requestLayout();
    }
}
