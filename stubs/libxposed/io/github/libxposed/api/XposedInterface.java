// Stand-in for the libxposed API's XposedInterface (io.github.libxposed:api, not served by a
// registry here), written from this module's calls only. Unlike the real API, Chain.proceed()
// declares no checked exception: the module's Java callers call it without one.
package io.github.libxposed.api;

import java.lang.reflect.Executable;

public interface XposedInterface {
    HookBuilder hook(Executable origin);

    boolean deoptimize(Executable executable);

    void log(int priority, String tag, String msg, Throwable tr);

    interface Chain {
        Object proceed();

        Object getArg(int index);

        Object getThisObject();
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface HookBuilder {
        HookBuilder setId(String id);

        HookHandle intercept(Hooker hooker);
    }

    interface HookHandle {
        void unhook();
    }
}
