// Stand-in for the ViewPager2 pager of MiSound's per-app volume page (the host app can't be had here).
package com.miui.misound.playervolume

import android.content.Context
import android.widget.FrameLayout

class ViewPager2(context: Context) : FrameLayout(context) {
    abstract class Adapter {
        abstract fun page(position: Int): android.view.View?
    }

    abstract class OnPageChangeCallback {
        open fun onPageSelected(position: Int) {}
    }

    private val callbacks = ArrayList<OnPageChangeCallback>()

    var adapter: Adapter? = null
        set(value) {
            field = value
            currentItem = 0
        }

    /** Shows that page and tells the callbacks. */
    var currentItem = 0
        set(value) {
            field = value
            removeAllViews()
            adapter?.page(value)?.let(::addView)
            callbacks.forEach { it.onPageSelected(value) }
        }

    fun registerOnPageChangeCallback(callback: OnPageChangeCallback) {
        callbacks += callback
    }

    fun unregisterOnPageChangeCallback(callback: OnPageChangeCallback) {
        callbacks -= callback
    }
}
