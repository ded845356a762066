@file:JvmName("ReflectKt")

package io.github.talnovo.mivolumeenhanced.hook.core

import java.lang.reflect.Method

/** The class of that name, or null when this loader can't load it. */
fun ClassLoader.find(name: String): Class<*>? = runCatching { Class.forName(name, false, this) }.getOrNull()

/** The class itself, then its superclasses. */
fun Class<*>.hierarchy(): Sequence<Class<*>> = generateSequence(this) { it.superclass }

/** The first declared method with that name and parameter count up the hierarchy, made accessible. */
fun Class<*>.method(name: String, paramCount: Int): Method? = hierarchy()
    .firstNotNullOfOrNull { owner -> owner.declaredMethods.firstOrNull { it.name == name && it.parameterCount == paramCount } }
    ?.also { it.isAccessible = true }

/** The value of the first field, up the hierarchy, declared with that type or a subtype. */
fun <T> Any.fieldOfType(type: Class<T>): T? = javaClass.hierarchy()
    .flatMap { it.declaredFields.asSequence() }
    .firstOrNull { type.isAssignableFrom(it.type) }
    ?.let { it.isAccessible = true; type.cast(it.get(this)) }
