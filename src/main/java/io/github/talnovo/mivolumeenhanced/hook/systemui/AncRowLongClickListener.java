/*
 * Long-click listener that hands its ancRow and the view to
 * AncRow.SideButton.disconnectOnLongPress, whose boolean tells Android whether the press was
 * consumed.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.view.View;

public final class AncRowLongClickListener implements View.OnLongClickListener {

    public AncRow ancRow;

    @Override
    public final boolean onLongClick(View v) {
        return AncRow.SideButton.disconnectOnLongPress(ancRow, v);
    }

}
