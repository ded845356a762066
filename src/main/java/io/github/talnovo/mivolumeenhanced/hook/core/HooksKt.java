package io.github.talnovo.mivolumeenhanced.hook.core;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;

import unnamed.b30;
import unnamed.ow;
import unnamed.sw;

/**
 * Hook registration helpers. They wrap a callback into the hook-interceptor shape, and every hook
 * gets an id prefixed with "mve:".
 */
public abstract class HooksKt {

    public static final boolean boolArg(XposedInterface.Chain chain, int index) {
        // A null or non-Boolean argument reads as false.
        return b30.j(chain.getArg(index), Boolean.TRUE);
    }

    public static final String loaderId(String base, ClassLoader loader) {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        sb.append('@');
        String hexString = Integer.toHexString(System.identityHashCode(loader));
        sb.append(hexString);
        return sb.toString();
    }

    public static final String overloadId(String base, Executable executable) {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        sb.append('#');
        String hexString = Integer.toHexString(executable.toGenericString().hashCode());
        sb.append(hexString);
        return sb.toString();
    }

    public static final XposedInterface.HookHandle after(XposedInterface xi, Executable executable,
                                                         String base,
                                                         sw block) {
        XposedInterface.HookHandle hook = xi.hook(executable).setId("mve:" + base).intercept(chain -> {
            Object result = chain.proceed();
            block.b(chain, result);
            return result;
        });
        return hook;
    }

    public static final XposedInterface.HookHandle around(XposedInterface xi, Executable executable,
                                                          String base, ow block) {
        XposedInterface.HookHandle hook = xi.hook(executable).setId("mve:" + base)
                .intercept(chain -> block.invoke(chain));
        return hook;
    }

    public static final XposedInterface.HookHandle before(XposedInterface xi, Executable executable,
                                                          String base,
                                                          ow block) {
        XposedInterface.HookHandle hook = xi.hook(executable).setId("mve:" + base).intercept(chain -> {
            block.invoke(chain);
            return chain.proceed();
        });
        return hook;
    }
}
