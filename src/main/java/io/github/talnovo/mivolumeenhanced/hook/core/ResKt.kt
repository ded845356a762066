@file:JvmName("ResKt")

package io.github.talnovo.mivolumeenhanced.hook.core

import android.content.Context
import android.content.res.Resources
import android.view.View

fun View.requireByName(name: String): View =
    findByName(name) ?: throw Resources.NotFoundException(name)

fun View.findByName(name: String): View? =
    Res.id(context, "id", name).takeIf { it != 0 }?.let { findViewById<View>(it) }

fun Context.localized(en: String, zh: String): String =
    if (resources.configuration.locales[0]?.language == "zh") zh else en
