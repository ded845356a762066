/*
 * Small object that fills several roles at once: model factory, node filter, failure listener,
 * hit-test source, and an animation spec that jumps straight to its target. Its byte kind changes
 * only what toString returns. Model requests made from a class reference unwrap the class and fall
 * through createWithExtras to create. The static helpers resolve fonts: createTypeface turns a
 * family name, weight and style index into a platform Typeface, buildFontFamily loads system or
 * file fonts into one FontFamily, and pickClosestFont ranks a family's members with styleDistance.
 */
package unnamed;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Objects;

public class MultiKey implements NodeSource, ValueSelector, FailureListener, TypedKey, ModelFactory {
    public static MultiKey primary;
    public static MultiKey secondary;
    /**
     * Chooses the label toString returns; values other than 13 to 18, 26 and 28 fall back to
     * Object's toString.
     */
    public final byte kind;

    public MultiKey(byte kind) {
        this.kind = kind;
    }

    @Override
    public ManagedModel create(Class modelClass) {
        return Failures.createModel(modelClass);
    }

    @Override
    public final boolean isExcluded(NodeLink node) {
        return false;
    }

    @Override
    public final int typeMask() {
        return 8;
    }

    /**
     * Requires the node to be a layout node, then converts the result of evaluating its checks
     * with false into a boolean.
     */
    @Override
    public final boolean isIncluded(NodeLink node) {
        return TextFieldCore.toResult(NodeChecks.evaluate(Collections2.requireLayoutNode(node), false));
    }

    @Override
    public final void onFailure(int reason, Exception error) {
        byte kind = this.kind;
    }

    @Override
    public final int flags() {
        return 0;
    }

    /**
     * Style index i is 0 for upright and 1 for italic, and any other value is neither italic nor
     * eligible for the system defaults. With no family name, i 0 and NORMAL, the result is
     * Typeface.DEFAULT, and with BOLD it is DEFAULT_BOLD. Otherwise, for example family serif,
     * weight 700 and i 1, the named family is loaded and given weight 700 in italic.
     */
    public static Typeface createTypeface(String familyName, FontWeight weight, int i) {
    boolean upright = i == 0;
    boolean selectSystemDefault = upright && Intrinsics.areEqual(weight, FontWeight.NORMAL) && (familyName == null || familyName.length() == 0);
    boolean selectSystemDefaultBold = i == 0 && Intrinsics.areEqual(weight, FontWeight.BOLD) && (familyName == null || familyName.length() == 0);
    Typeface typeface;

    if (selectSystemDefault) {
        typeface = Typeface.DEFAULT;
    } else if (selectSystemDefaultBold) {
        typeface = Typeface.DEFAULT_BOLD;
    } else {
        Typeface base;
        // A null name falls back to the default typeface as base before weight and italic are
        // applied.
        if (familyName == null) {
            base = Typeface.DEFAULT;
        } else {
            base = Typeface.create(familyName, Typeface.NORMAL);
        }
        typeface = Typeface.create(base, weight.weight, i == 1);
    }

    return typeface;
}

    @Override
    public ManagedModel createWithExtras(Class modelClass, OrderedCopyMap extras) {
        return create(modelClass);
    }

    /**
     * Maps the pointer into the outer coordinator's local space, then hit-tests the modifier chain
     * against the semantics source rather than pointer input.
     */
    @Override
    public final void childHitTest(LayoutNodeImpl layoutNode, long pointerPosition, HitResults hitTestResult, int pointerId, boolean isTouchEvent) {
        final ModifierChain modifierChain = layoutNode.nodes;
        Coordinator outer = (Coordinator) modifierChain.outer;
        HitTestSource source = Coordinator.pointerInputSource;
        long selectorTargetInLocal = outer.fromParentPosition(pointerPosition);
        ((Coordinator) modifierChain.outer).hitTest(Coordinator.semanticsSource, selectorTargetInLocal, hitTestResult, 1, isTouchEvent);
    }

    /**
     * Velocity passes through unchanged, since the value jumps rather than moves.
     */
    @Override
    public final VectorValue endVelocity(long playTime, VectorValue initialValue, VectorValue targetValue, VectorValue initialVelocity) {
        return initialVelocity;
    }

    @Override
    public final int delayMillis() {
        return 0;
    }

    /**
     * The value snaps without interpolation: play time -1 returns initialValue, while 0 or later
     * returns targetValue.
     */
    @Override
    public final VectorValue valueAt(long playTime, VectorValue initialValue, VectorValue targetValue, VectorValue initialVelocity) {
        return playTime >= 0L ? targetValue : initialValue;
    }

    /**
     * getClass() on the unwrapped class throws NullPointerException when it is null, before
     * delegation reaches createWithExtras and then create.
     */
    @Override
    public final ManagedModel createFromReference(ClassReference classReference, OrderedCopyMap defaultExtras) {
        Class<?> jClass = classReference.jClass;
        jClass.getClass();
        return createWithExtras(jClass, defaultExtras);
    }

    @Override
    public final boolean interceptOutOfBounds(HitResults hitTestResult, LayoutNodeImpl richHostNode) {
        return false;
    }

    /**
     * Children are skipped only while the owning root reports that it is updating; a node with no
     * owner always hit-tests its children.
     */
    @Override
    public final boolean shouldHitTestChildren(LayoutNodeImpl layoutNodeImpl) {
        ViewHierarchyNode compositionRoot = layoutNodeImpl.findOwner();
        boolean isCurrentlyUpdatingRoot = false;
        if (compositionRoot != null) {
            if (compositionRoot.updating) {
                isCurrentlyUpdatingRoot = true;
            }
        }
        return !isCurrentlyUpdatingRoot;
    }

    private final void reportFailure(int reason, Exception error) {
    }

    private final void reportWarning(int reason, Exception error) {
    }

    /**
     * Key kinds format as CreationExtras.Key@ plus the hash code in hexadecimal and the simple
     * class name in angle brackets; a hash of 255 with kind 15 gives
     * CreationExtras.Key@ff<Bundle>, and a negative hash keeps its minus sign.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            case 13: {
                final int hashCode = hashCode();
                CommonUtils.checkRadix(16);
                final String string = Integer.toString(hashCode, 16);
                string.getClass();
                return "CreationExtras.Key@" + string + "<" + ClassNames.of(StateRegistryOwner.class).simpleName() + ">";
            }
            case 14: {
                final int hashCode = hashCode();
                CommonUtils.checkRadix(16);
                final String string = Integer.toString(hashCode, 16);
                string.getClass();
                return "CreationExtras.Key@" + string + "<" + ClassNames.of(ModelStoreOwner.class).simpleName() + ">";
            }
            case 15: {
                final int hashCode = hashCode();
                CommonUtils.checkRadix(16);
                final String string = Integer.toString(hashCode, 16);
                string.getClass();
                return "CreationExtras.Key@" + string + "<" + ClassNames.of(Bundle.class).simpleName() + ">";
            }
            case 16: {
                return "SharingStarted.Eagerly";
            }
            case 17: {
                return "SharingStarted.Lazily";
            }
            case 18: {
                return "ReusedSlotId";
            }
            case 26: {
                final int hashCode2 = hashCode();
                CommonUtils.checkRadix(16);
                final String string2 = Integer.toString(hashCode2, 16);
                string2.getClass();
                return "CreationExtras.Key@" + string2 + "<" + ClassNames.of(Application.class).simpleName() + ">";
            }
            case 28: {
                final int hashCode = hashCode();
                CommonUtils.checkRadix(16);
                final String string = Integer.toString(hashCode, 16);
                string.getClass();
                return "CreationExtras.Key@" + string + "<" + ClassNames.of(String.class).simpleName() + ">";
            }
        }

        return super.toString();
    }

    public static Font pickClosestFont(FontFamily family) {
    // The target is normal weight, upright; the family must hold at least one font because index 0
    // seeds the search.
    FontStyle target = new FontStyle(FontStyle.FONT_WEIGHT_NORMAL, FontStyle.FONT_SLANT_UPRIGHT);
    Font bestFont = family.getFont(0);
    int bestScore = styleDistance(target, bestFont.getStyle());
    for (int i = 1; i < family.getSize(); i++) {
        Font candidate = family.getFont(i);
        int score = styleDistance(target, candidate.getStyle());
        // Strict less-than keeps the earliest font when two scores tie.
        if (score < bestScore) {
            bestScore = score;
            bestFont = candidate;
        }
    }
    return bestFont;
}

    /**
     * Entries that fail to resolve or load are skipped, and the result is null when none yield a
     * font. The first loaded font seeds the builder because FontFamily.Builder takes one in its
     * constructor.
     */
    public static FontFamily buildFontFamily(FontFileInfo[] infos, ContentResolver resolver) {
        FontFamily.Builder builder = null;

        for (FontFileInfo info : infos) {
            Font font = null;
            if (Objects.equals(info.uri.getScheme(), "systemfont")) {
                String name = null;

                if (Objects.equals(info.uri.getScheme(), "systemfont")) {
                    // For systemfont URIs, the authority names the installed family to look up.
                    name = info.uri.getAuthority();
                }

                if (name != null) {
                    Typeface typeface = Typeface.create(name, Typeface.NORMAL);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    // A name that resolves to the plain default typeface counts as not found, so
                    // an unknown family is dropped instead of being replaced by the default.
                    if (typeface == null || typeface.equals(defaultTypeface)) {
                        typeface = null;
                    }

                    if (typeface != null) {
                        font = TypefaceFonts.firstFont(typeface);
                        // Variation settings are applied by rebuilding the font; if that throws
                        // IOException, the entry is dropped.
                        if (font != null && !TextUtils.isEmpty(info.variationSettings)) {
                            try {
                                font = new Font.Builder(font).setFontVariationSettings(info.variationSettings).build();
                            } catch (IOException e) {
                                font = null;
                            }
                        }
                    }
                }
            } else {
                // Other URIs are opened read-only through the resolver and closed by
                // try-with-resources; an IOException while opening or building skips the entry.
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(info.uri, "r", null)) {
                    if (fd != null) {
                        Font.Builder fontBuilder = new Font.Builder(fd)
                                .setWeight(info.weight)
                                .setSlant(info.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                                .setTtcIndex(info.ttcIndex);
                        if (!TextUtils.isEmpty(info.variationSettings)) {
                            fontBuilder.setFontVariationSettings(info.variationSettings);
                        }
                        font = fontBuilder.build();
                    }
                } catch (IOException e) {}
            }

            if (font != null) {
                if (builder == null) {
                    builder = new FontFamily.Builder(font);
                } else {
                    builder.addFont(font);
                }
            }
        }

        return builder != null ? builder.build() : null;
    }

    /**
     * Calculates a distance score using weight and slant.
     */
    public static int styleDistance(FontStyle r, FontStyle l) {
        // Each full 100 of weight difference adds 1 and a slant mismatch adds 2. So 400 upright
        // against 700 italic scores 3 + 2 = 5, while 400 against 450 scores 0 through integer
        // division.
        return Math.abs(r.getWeight() - l.getWeight()) / 100
                + (r.getSlant() == l.getSlant() ? 0 : 2);
    }
}
