package io.github.talnovo.mivolumeenhanced.hook.systemui;

import unnamed.EnumEntries;
import unnamed.Lists;

/**
 * ENTRIES is built from values(), which lists constants in declaration order.
 */
public enum Spot {
    PANEL,
    SIDE,
    HIDDEN;

    private static final EnumEntries ENTRIES = Lists.enumEntries(values());

}
