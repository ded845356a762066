package io.github.talnovo.mivolumeenhanced.hook.systemui;

import unnamed.Arrangement;

/**
 * sideButton must be set before invoke. The result comes from goneIfNotShown.
 */
public final class SideButtonSupplier implements Arrangement {

    public AncRow.SideButton sideButton;

    @Override
    public final Object invoke() {
        return AncRow.SideButton.goneIfNotShown(sideButton);
    }

}
