/*
 * Click listener that passes its ancRow field and the clicked view to
 * AncRow.SideButton.toggleOnClick.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.view.View;

public final class AncRowClickListener implements View.OnClickListener {

    public AncRow ancRow;

    @Override
    public final void onClick(View v) {
        AncRow.SideButton.toggleOnClick(ancRow, v);
    }

}
