// Stand-in for the Xposed framework that loads the module into a process (it can't be had here).
// It attaches itself to the module, keeps the interceptors per Executable in the order hooked, and
// lets a caller invoke an Executable through them, as a host's own call would pass through the
// hooks; the last proceed() calls the original by reflection.
package standin

import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface
import java.lang.reflect.Constructor
import java.lang.reflect.Executable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class XposedFramework(val module: XposedModule) : XposedInterface {
    private val hooks = ConcurrentHashMap<Executable, CopyOnWriteArrayList<Hook>>()

    /** The ids given to the hooks, in the order hooked. */
    val ids = CopyOnWriteArrayList<String>()
    val deoptimized = CopyOnWriteArrayList<Executable>()

    /** What the module logged, one "tag: message" line each. */
    val log = CopyOnWriteArrayList<String>()

    init {
        module.attachFramework(this)
        current = this
    }

    private inner class Hook(val origin: Executable, val hooker: XposedInterface.Hooker) : XposedInterface.HookHandle {
        override fun unhook() {
            hooks[origin]?.remove(this)
        }
    }

    override fun hook(origin: Executable): XposedInterface.HookBuilder = object : XposedInterface.HookBuilder {
        override fun setId(id: String) = apply { ids += id }

        override fun intercept(hooker: XposedInterface.Hooker): XposedInterface.HookHandle =
            Hook(origin, hooker).also { hooks.getOrPut(origin) { CopyOnWriteArrayList() } += it }
    }

    override fun deoptimize(executable: Executable) = deoptimized.add(executable)

    override fun log(priority: Int, tag: String, msg: String, tr: Throwable?) {
        log += "$tag: $msg" + (tr?.let { " ($it)" } ?: "")
    }

    /** The process [packageName] is ready, its classes in [classLoader]: the module's onPackageReady. */
    fun packageReady(packageName: String, classLoader: ClassLoader) = module.onPackageReady(object : XposedModuleInterface.PackageReadyParam {
        override fun getPackageName() = packageName
        override fun getClassLoader() = classLoader
    })

    fun isHooked(executable: Executable) = !hooks[executable].isNullOrEmpty()

    /** Calls [executable] through its interceptors; a constructor returns the new instance. */
    fun invoke(executable: Executable, thisObject: Any?, vararg args: Any?): Any? =
        Call(executable, thisObject, args, hooks[executable].orEmpty().map { it.hooker }).proceedFrom(0)

    /** Calls the method of that name and parameter count on [thisObject] through its interceptors. */
    fun call(thisObject: Any, name: String, vararg args: Any?): Any? = invoke(
        method(thisObject.javaClass, name, args.size), thisObject, *args)

    private class Call(val executable: Executable, var thisObject: Any?, val args: Array<out Any?>, val hookers: List<XposedInterface.Hooker>) {
        fun proceedFrom(index: Int): Any? {
            if (index < hookers.size) {
                return hookers[index].intercept(object : XposedInterface.Chain {
                    override fun proceed(): Any? = proceedFrom(index + 1)
                    override fun getArg(index: Int): Any? = args[index]
                    override fun getThisObject(): Any? = this@Call.thisObject
                })
            }
            executable.isAccessible = true
            try {
                return when (executable) {
                    is Method -> executable.invoke(thisObject, *args)
                    else -> (executable as Constructor<*>).newInstance(*args).also { thisObject = it }
                }
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }

    companion object {
        /**
         * Loads the module as the framework does: the entry class META-INF/xposed/java_init.list
         * names, created with no arguments, then onModuleLoaded.
         */
        @JvmStatic
        fun load(): XposedFramework {
            val entry = XposedFramework::class.java.classLoader!!.getResource("META-INF/xposed/java_init.list")!!.readText().lines().first()
            val module = Class.forName(entry).getDeclaredConstructor().newInstance() as XposedModule
            return XposedFramework(module).also { module.onModuleLoaded(object : XposedModuleInterface.ModuleLoadedParam {}) }
        }

        /** The framework loaded into this process, as the hosts' own calls find it. */
        @Volatile
        @JvmStatic
        var current: XposedFramework? = null

        private fun method(owner: Class<*>, name: String, count: Int) = generateSequence(owner) { it.superclass }
            .firstNotNullOf { type -> type.declaredMethods.firstOrNull { it.name == name && it.parameterCount == count } }

        /** A host's call of its own method [name] (by argument count): through the hooks once a framework is loaded. */
        @JvmStatic
        fun hostCall(owner: Class<*>, thisObject: Any?, name: String, vararg args: Any?): Any? {
            val method = method(owner, name, args.size)
            val framework = current ?: return method.also { it.isAccessible = true }.invoke(thisObject, *args)
            return framework.invoke(method, thisObject, *args)
        }
    }
}
