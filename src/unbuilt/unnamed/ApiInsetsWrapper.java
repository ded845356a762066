/*
 * Passes a helper and platform WindowInsets unchanged to the InsetsImpl constructor.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class ApiInsetsWrapper extends InsetsImpl {
    public ApiInsetsWrapper(WindowInsetsHelper helper, WindowInsets insets) {
        super(helper, insets);
    }
}
