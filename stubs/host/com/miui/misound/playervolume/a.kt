// Stand-in for MiSound's per-app volume controller, com.miui.misound.playervolume.a (the host app can't be had here).
// Its own calls that the module hooks (adding windows, making the adapter, the page callback, the
// attach listener and the columns' init) go through the framework stand-in, as on a device they
// would pass through the hooks.
package com.miui.misound.playervolume

import android.content.Context
import android.graphics.PixelFormat
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import standin.XposedFramework

class a(private val context: Context) {
    /** Status: 0 idle, 5000 open, 300/301 closing. */
    @JvmField var a = 0
    @JvmField var o: MediaVolumePageView? = null
    @JvmField var p: ViewPager2? = null
    @JvmField var q: LinearLayout? = null
    @JvmField var r: MutableList<View> = ArrayList()
    @JvmField var s: h? = null
    @JvmField var t: MutableList<String> = ArrayList()
    @JvmField var u: MutableList<h> = ArrayList()
    @JvmField var n: FloatingActionButton? = null
    @JvmField val x = Handler(Looper.getMainLooper())
    @JvmField val w: WindowManager = context.getSystemService(WindowManager::class.java)!!

    init {
        E = this
    }

    private fun addWindow(view: View, size: Int, flags: Int) {
        val addView = w.javaClass.getMethod("addView", View::class.java, ViewGroup.LayoutParams::class.java)
        XposedFramework.current!!.invoke(addView, w, view, LayoutParams(size, size, LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT))
    }

    /** Makes the page's views (a card with the pager and its dots) and shows the floating ball in a window of its own. */
    fun n() {
        n = FloatingActionButton(context).also { addWindow(it, LayoutParams.WRAP_CONTENT, LayoutParams.FLAG_NOT_FOCUSABLE) }
        p = ViewPager2(context)
        q = LinearLayout(context)
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(p)
            addView(q)
        }
        o = MediaVolumePageView(context).apply { addView(card, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
    }

    /** Reads which apps play: the packages of the active media sessions. */
    fun u() {
        t = context.getSystemService(MediaSessionManager::class.java)!!.getActiveSessions(null).mapTo(ArrayList()) { it.packageName }
    }

    /** Makes a volume column per playing app; the first is the media column. */
    fun f() {
        u = t.mapTo(ArrayList()) { h(context).also { column -> XposedFramework.current!!.call(column, "a") } }
        s = u.firstOrNull()
    }

    /** Sets the pager up: an adapter over the columns, the page callback, the attach listener and a dot per page. */
    fun m() {
        val pager = p!!
        pager.adapter = XposedFramework.current!!.invoke(i::class.java.declaredConstructors[0], null, u.map { it.c }) as i
        pager.registerOnPageChangeCallback(XposedFramework.current!!.invoke(e::class.java.declaredConstructors[0], null, this) as e)
        pager.addOnAttachStateChangeListener(XposedFramework.current!!.invoke(d::class.java.declaredConstructors[0], null, this) as d)
        q!!.removeAllViews()
        r = u.mapTo(ArrayList()) { View(context).also(q!!::addView) }
    }

    /** Shows the page window. */
    fun y() {
        addWindow(o!!, LayoutParams.MATCH_PARENT, LayoutParams.FLAG_DIM_BEHIND)
        a = 5000
    }

    /** Dismisses the page at once. */
    fun g() {
        if (o?.parent != null) w.removeViewImmediate(o)
        a = 0
    }

    /** Lets the pages go once the page is gone; the next m() makes them again. */
    fun p() {
        p?.adapter = null
    }

    class i(@JvmField val e: List<View>) : ViewPager2.Adapter() {
        override fun page(position: Int) = e.getOrNull(position)
    }

    inner class e : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            r.forEachIndexed { index, dot -> dot.isSelected = index == position }
        }
    }

    /** Shows the first page whenever the pager comes on screen. */
    inner class d : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            p?.currentItem = 0
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }

    /** A volume column: its root view and the slider a() binds into it. */
    class h(context: Context) {
        @JvmField val c = LinearLayout(context)
        @JvmField var b: SeekBar? = null

        fun a() {
            b = SeekBar(c.context).also(c::addView)
        }

        /** Shows the app's volume. */
        fun f(volume: Int) {
            b!!.progress = volume
        }
    }

    companion object {
        @JvmField var E: a? = null

        @JvmStatic
        fun j(context: Context): a = E ?: a(context)
    }
}
