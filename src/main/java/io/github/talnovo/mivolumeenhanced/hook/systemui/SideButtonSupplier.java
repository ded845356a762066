/*
 * Kotlin Function0 whose invoke returns AncRow.SideButton.goneIfNotShown for its sideButton field.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import kotlin.jvm.functions.Function0;

public final class SideButtonSupplier implements Function0<Object> {

    public AncRow.SideButton sideButton;

    @Override
    public final Object invoke() {
        return AncRow.SideButton.goneIfNotShown(sideButton);
    }

}
