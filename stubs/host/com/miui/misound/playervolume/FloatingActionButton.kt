// Stand-in for the floating action button of MiSound's floating ball (the host app can't be had here).
package com.miui.misound.playervolume

import android.content.Context
import android.widget.ImageView

class FloatingActionButton(context: Context) : ImageView(context)
