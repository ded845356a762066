// Stand-in for MiSound's per-app volume page view, the root of the page window (the host app can't be had here).
package com.miui.misound.playervolume

import android.content.Context
import android.widget.FrameLayout

class MediaVolumePageView(context: Context) : FrameLayout(context)
