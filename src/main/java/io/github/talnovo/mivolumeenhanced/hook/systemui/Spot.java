package io.github.talnovo.mivolumeenhanced.hook.systemui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * ENTRIES is built from values(), which lists constants in declaration order.
 */
public enum Spot {
    PANEL,
    SIDE,
    HIDDEN;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

}
