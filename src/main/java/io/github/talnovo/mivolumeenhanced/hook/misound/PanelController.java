/*
 * Reads and writes fields of a volume panel held only as an Object, entirely by reflection. Each
 * getter first tries its FieldRef name. Most then fall back to the nth non-static List field, to
 * the first field whose type name ends with a given suffix, or to ReflectKt.fieldOfType. A value
 * of the wrong type gives null, not an exception. The status is read and written only when its
 * field is a primitive int.
 */
package io.github.talnovo.mivolumeenhanced.hook.misound;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.github.talnovo.mivolumeenhanced.hook.core.FieldRef;
import io.github.talnovo.mivolumeenhanced.hook.core.ReflectKt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Reflective field access on MiSound's obfuscated volume panel. The single-letter names
 * are those of the obfuscated build; most have a fallback by type.
 */
public final class PanelController {

    /**
     * STATUS and MEDIA_COLUMN have no fallback; STATUS is further restricted to int fields by
     * statusField.
     */
    private static final FieldRef STATUS = new FieldRef("a");
    private static final FieldRef PAGE_VIEW = new FieldRef("o");
    private static final FieldRef VIEW_PAGER = new FieldRef("p");
    private static final FieldRef INDICATOR = new FieldRef("q");
    private static final FieldRef DOTS = new FieldRef("r");
    private static final FieldRef MEDIA_COLUMN = new FieldRef("s");
    private static final FieldRef ACTIVE_PLAYERS = new FieldRef("t");
    private static final FieldRef COLUMNS = new FieldRef("u");
    private static final FieldRef FLOATING_BUTTON = new FieldRef("n");
    private static final FieldRef HANDLER = new FieldRef("x");

    private final Object panel;

    public int getStatus() {
        try {
            final Field field = statusField(panel.getClass());
            // A missing or non-int field reads as 0, which cannot be told apart from a real status
            // of 0.
            return field != null ? field.getInt(panel) : 0;
        } catch (Throwable e) {
            // Reflection's checked exceptions escape unchecked; sneakyThrow never returns, and the
            // throw only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    public void setStatus(final int value) {
        try {
            final Field field = statusField(panel.getClass());
            // When the field is missing or not an int, the write is silently skipped.
            if (field != null) field.setInt(panel, value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Invokes the panel's method of this name.
    public void call(final String name) throws IllegalAccessException, InvocationTargetException {
        // When no such method is found nothing happens; an exception from the method itself
        // surfaces as InvocationTargetException.
        final Method method = ReflectKt.method(panel.getClass(), name, 0);
        if (method != null) method.invoke(panel);
    }

    public PanelController(final Object panel) {
        this.panel = panel;
    }

    // The field behind STATUS, only when it is declared as an int.
    private static Field statusField(final Class<?> cls) {
        final Field field = STATUS.resolve(cls);
        // Integer.TYPE is primitive int, so a field declared as boxed Integer is rejected too.
        return field != null && field.getType().equals(Integer.TYPE) ? field : null;
    }

    public Object getMediaColumn() {
        return MEDIA_COLUMN.get(panel);
    }

    public List<Object> getColumns() {
        Object columns = COLUMNS.get(panel);
        // The positional fallbacks are 0 for dots, 1 for players and 2 for columns, so they depend
        // on the order getDeclaredFields reports.
        if (columns == null) columns = nthList(2);
        // Any non-List value gives null; the raw List is handed out unchecked as List<Object>.
        return columns instanceof final List value ? value : null;
    }

    public List<Object> getDots() {
        Object dots = DOTS.get(panel);
        if (dots == null) dots = nthList(0);
        return dots instanceof final List value ? value : null;
    }

    public ViewGroup getIndicator() {
        return INDICATOR.get(panel) instanceof final ViewGroup value ? value : null;
    }

    public View getViewPager() {
        // The name is tried first, then the first field whose type name ends in "ViewPager2";
        // either value must still be a View.
        return VIEW_PAGER.get(panel) instanceof final View value ? value
                : byTypeName("ViewPager2") instanceof final View value ? value : null;
    }

    public List<Object> getPlayers() {
        Object players = ACTIVE_PLAYERS.get(panel);
        if (players == null) players = nthList(1);
        return players instanceof final List value ? value : null;
    }

    public ViewGroup getPageView() {
        return PAGE_VIEW.get(panel) instanceof final ViewGroup value ? value
                : byTypeName("MediaVolumePageView") instanceof final ViewGroup value ? value : null;
    }

    public WindowManager getWindowManager() {
        // Found only by type, with no name lookup.
        return ReflectKt.fieldOfType(panel, WindowManager.class);
    }

    public View getFloatingButton() {
        return FLOATING_BUTTON.get(panel) instanceof final View value ? value
                : byTypeName("FloatingActionButton") instanceof final View value ? value : null;
    }

    public Handler getHandler() {
        // The name is tried first, then the first field of Handler type.
        return HANDLER.get(panel) instanceof final Handler value ? value : ReflectKt.fieldOfType(panel, Handler.class);
    }

    // The value of the nth non-static List field the panel declares, or null.
    private Object nthList(final int index) {
        final Field[] fields = panel.getClass().getDeclaredFields();
        final List<Field> lists = new ArrayList<>();
        // Static fields are skipped; a field typed as ArrayList counts because it is assignable to
        // List, while one typed as Collection does not.
        for (final Field field : fields) if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && List.class.isAssignableFrom(field.getType())) lists.add(field);
        // An index past the number of List fields gives null.
        final Field field = CollectionsKt.getOrNull(lists, index);
        if (field == null) return null;
        try {
            // Needed for private fields; any access failure gives null instead of throwing.
            field.setAccessible(true);
            return field.get(panel);
        } catch (Throwable e) {
            return null;
        }
    }

    // The value of the first declared field whose type name ends with the suffix, or null.
    private Object byTypeName(final String suffix) {
        for (final Field field : panel.getClass().getDeclaredFields()) {
            // endsWith matches the fully qualified name in any package; only the first match is
            // used, even when its value is null.
            if (field.getType().getName().endsWith(suffix)) {
                try {
                    field.setAccessible(true);
                    return field.get(panel);
                } catch (Throwable e) {
                    return null;
                }
            }
        }
        return null;
    }

    // Rethrows a checked reflection exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }

}
