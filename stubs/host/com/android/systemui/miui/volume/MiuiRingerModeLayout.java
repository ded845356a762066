// Stand-in for the MIUI volume plugin's MiuiRingerModeLayout (SystemUI can't be had here): the
// column of ringer buttons in the volume panel, a real ViewGroup.
package com.android.systemui.miui.volume;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class MiuiRingerModeLayout extends LinearLayout {
    public boolean expanded;

    public MiuiRingerModeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    // The ringer mode button the layout inflates, a light round button.
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View ringer = new View(getContext());
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xFFE8EAED);
        ringer.setBackground(round);
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        addView(ringer, new LayoutParams(size, size));
    }

    public void updateExpandedH(boolean expanded, boolean animate) {
        this.expanded = expanded;
        requestLayout();
    }
}
