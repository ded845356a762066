// Stand-in for the libxposed API's XposedModule: the module is created with no arguments, and the
// framework that loads it attaches itself; every XposedInterface call goes to that framework.
package io.github.libxposed.api;

import java.lang.reflect.Executable;

public abstract class XposedModule implements XposedInterface, XposedModuleInterface {
    private XposedInterface framework;

    public XposedModule() {
    }

    public final void attachFramework(XposedInterface framework) {
        this.framework = framework;
    }

    @Override
    public final HookBuilder hook(Executable origin) {
        return framework.hook(origin);
    }

    @Override
    public final boolean deoptimize(Executable executable) {
        return framework.deoptimize(executable);
    }

    @Override
    public final void log(int priority, String tag, String msg, Throwable tr) {
        framework.log(priority, tag, msg, tr);
    }
}
