/*
 * Adds display-cutout handling on top of a platform WindowInsets wrapper: the cutout can be
 * consumed into a new wrapper or read out as a CutoutInfo, and equality and hashing follow the
 * wrapped insets.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.invoke.VarHandle;
import java.util.Objects;

public abstract class DisplayCutoutWindowInsets extends WindowInsetsBase {
    public DisplayCutoutWindowInsets(WindowInsetsHelper helper, WindowInsets windowInsets) {
        super(helper, windowInsets);
    }

    @Override
    public WindowInsetsHelper consumeDisplayCutout() {
        // Consuming returns a fresh wrapper, built with a null helper, around the insets the
        // platform returns after consuming the cutout.
        return WindowInsetsHelper.wrap(null, insets.consumeDisplayCutout());
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = true;
        // Identity gives true at once; otherwise the other object must be a
        // DisplayCutoutWindowInsets whose wrapped insets and metadata both match.
        if (this != object) {
            if (object instanceof DisplayCutoutWindowInsets) {
                WindowInsetsImpl other = (DisplayCutoutWindowInsets) object;
                if (Objects.equals(insets, other.insets) && Objects.equals(null, null) && WindowInsetsImpl.equalsInsets(metadata, other.metadata)) {
                    return equal;
                }
            }
            equal = false;
        }
        return equal;
    }

    @Override
    public CutoutInfo getDisplayCutoutCompat() {
        DisplayCutout displayCutout = insets.getDisplayCutout();
        CutoutInfo cutoutInfo;
        // Null when the platform reports no cutout; the fence publishes the cutout field before
        // the new CutoutInfo is returned.
        if (displayCutout == null) {
            cutoutInfo = null;
        } else {
            cutoutInfo = new CutoutInfo();
            cutoutInfo.cutout = displayCutout;
            VarHandle.storeStoreFence();
        }
        return cutoutInfo;
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped insets, which equal objects share, so it stays consistent with
        // equals.
        return insets.hashCode();
    }
}
