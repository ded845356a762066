/*
 * Abstract insets wrapper that passes a helper root and platform WindowInsets to its base;
 * applying it to a view does nothing, and class loading converts the platform's consumed insets
 * once.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsConsumer extends WindowInsetsBase {
    static {
        WindowInsetsHelper.fromPlatform(null, WindowInsets.CONSUMED);
    }

    public WindowInsetsConsumer(WindowInsetsHelper root, WindowInsets windowInsets) {
        super(root, windowInsets);
    }

    @Override
    public final void applyToView(View view) {
    }
}
