/*
 * Enum of three constants with no fields or methods.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

public enum Spot {
    PANEL,
    SIDE,
    HIDDEN;

}
