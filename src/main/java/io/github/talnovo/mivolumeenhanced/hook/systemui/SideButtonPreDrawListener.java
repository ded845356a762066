/*
 * Pre-draw listener delegating to AncRow.SideButton.followOnPreDraw; returning false cancels the
 * current drawing pass.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.view.ViewTreeObserver;

public final class SideButtonPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public AncRow.SideButton sideButton;

    @Override
    public final boolean onPreDraw() {
        return AncRow.SideButton.followOnPreDraw(sideButton);
    }

}
