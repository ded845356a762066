/*
 * Resolves resource ids by name, first in the source package and then in the context's own
 * package, and caches them per Resources object. Colors, dimensions and view lookups build on that
 * id lookup and fall back when the name is unknown. The WeakHashMap lets a cache go once its
 * Resources object is collected.
 */
@file:JvmName("ResKt")

package io.github.talnovo.mivolumeenhanced.hook.core

import android.content.Context
import android.content.res.Resources
import android.view.View
import java.util.WeakHashMap
import kotlin.math.roundToInt

object Res {
    private val ids = WeakHashMap<Resources, HashMap<String, Int>>()

    fun id(context: Context, type: String, name: String, source: String = "miui.systemui.plugin"): Int {
        val resources = context.resources
        val packageName = context.packageName
        // The source is part of the key, so the same name from different packages is cached apart.
        // A result of 0 is cached as well, so a miss is not retried.
        val key = "$type/$name@$source"
        synchronized(ids) {
            val table = ids.getOrPut(resources) { HashMap() }
            table[key]?.let { return it }
            var resolved = resources.getIdentifier(name, type, source)
            if (resolved == 0 && source != packageName) {
                resolved = resources.getIdentifier(name, type, packageName)
            }
            table[key] = resolved
            return resolved
        }
    }

    /**
     * For example, 8f at density 2.75 gives 22 pixels.
     */
    fun dp(context: Context, value: Float): Int = (value * context.resources.displayMetrics.density).roundToInt()

    fun color(context: Context, name: String, fallback: Int): Int {
        val id = id(context, "color", name)
        return if (id == 0) fallback else context.getColor(id)
    }

    fun dimen(context: Context, name: String, fallbackDp: Float): Int {
        val id = id(context, "dimen", name)
        return if (id == 0) dp(context, fallbackDp) else context.resources.getDimensionPixelSize(id)
    }
}

/**
 * Throws with the name when the id is unknown or no view with it exists in this subtree.
 */
fun View.requireByName(name: String): View =
    findByName(name) ?: throw Resources.NotFoundException(name)

fun View.findByName(name: String): View? =
    Res.id(context, "id", name).takeIf { it != 0 }?.let { findViewById<View>(it) }

/**
 * Chooses zh for any locale whose first language is "zh", whatever its region; all others get en.
 */
fun Context.localized(en: String, zh: String): String =
    if (resources.configuration.locales[0]?.language == "zh") zh else en
