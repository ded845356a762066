/*
 * Composable content body that, given the scaffold's content padding, emits one scrolling column
 * node holding four option rows labelled from string resources. The six public fields must be set
 * before invoke runs. Three rows get ClickHandler instances that hold settings and onBack and
 * differ only in their kind byte. The fourth gets a Callback carrying viewModel, context, flags,
 * settings and onNavigate. Each handler lives in a composer slot and is rebuilt only when an
 * instance it checks has changed or the slot is still empty.
 */
package unnamed;

import android.content.Context;

import java.lang.invoke.VarHandle;
import java.util.WeakHashMap;

public final class ContentLambda implements Invokable {
    public NavigationCallback onBack;

    public ModuleConfigLoader settings;
    public Contextual viewModel;
    public Context context;
    public ActionFlags flags;
    public NavigationCallback onNavigate;

    /**
     * Arguments arrive as content padding, the composer and a change-bit mask, and the return is
     * Unit.INSTANCE whether the body runs or is skipped.
     */
    @Override
    public final Object invoke(Object o, Object o2, Object o3) {
        final ModuleConfigLoader settings = this.settings;
        final Contextual viewModel = this.viewModel;
        final Context context = this.context;
        final NavigationCallback onBack = this.onBack;
        final ActionFlags flags = this.flags;
        final NavigationCallback onNavigate = this.onNavigate;
        ContentPadding padding = (ContentPadding) o;
        Composer composer = (Composer) o2;
        int intValue = ((Integer) o3).intValue();
        padding.getClass();
        // With bits 2 and 4 both clear, the caller gave no change information for padding, so the
        // composer is asked directly and the answer is stored as 4 (changed) or 2 (same).
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(padding) ? 4 : 2;
        }
        // Masking with 19 yields 18 only when padding is reported unchanged, bit 16 is set and bit
        // 1 is clear; that case passes false to shouldExecute, which may then skip the whole body.
        if (!composer.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        WeakHashMap insetsByView = InsetsRegistry.views;
        final InsetsSpec insets = TextFieldCore.onlySides(Dimens.insetsHolder(composer).systemBars, 15);
        ScreenDensity density = (ScreenDensity) composer.consume(Keys.density);
        Pair pair = new Pair();
        pair.first = insets;
        pair.second = density;
        // The fence orders the stores into pair before it is handed on inside the modifier chain.
        VarHandle.storeStoreFence();
        // The modifier is built inside out: remembered vertical scroll, then the scaffold padding,
        // then the system-bar insets paired with density, then symmetric padding of 16.
        Measurement padded = Equality.paddingSymmetric(Equality.padding(Equality.padding(CommonUtils.verticalScroll(Dp.base, CommonUtils.rememberScrollState(composer)), padding), pair), 16, 0, 2);
        Measurement bottomPadded = Equality.paddingEdges(Lists.fillWidth(padded), 0f, 0f, 0f, 16, 7);
        Measurement measurement = bottomPadded;
        LayoutPolicy policy = ColumnPolicies.columnPolicy(Collections2.topArrangement, Elements.startAlignment, composer, 0);
        int i = Long.hashCode(composer.compoundKeyHash);
        Semantics semantics = composer.currentLocals();
        Measurement measurement2 = TextFieldCore.materialize(composer, measurement);
        Node.companion.getClass();
        // Order matters here: the node is started, then created on first insertion or reused on
        // recomposition, and only then are policy, locals, key hash and modifier written to it.
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(LayoutNodeImpl.CONSTRUCTOR);
        } else {
            composer.useNode();
        }
        Dimens.set(Elements.setMeasurePolicy, composer, policy);
        Dimens.set(Elements.setLocals, composer, semantics);
        Dimens.set(Elements.setCompositeKeyHash, composer, Integer.valueOf(i));
        Dimens.applyKeyHash(composer);
        Dimens.set(Elements.setModifier, composer, measurement2);
        final String firstLabel = Dimens.stringResource(2131492892, composer);
        final boolean changed = composer.changedInstance(settings);
        Object remembered = composer.rememberedValue();
        EmptyMarker empty = SlotMarkers.EMPTY;
        // A new handler is made only on first composition, when the slot still holds the empty
        // marker, or when the settings instance differs from the last pass.
        if (changed || remembered == empty) {
            remembered = new ClickHandler((byte) 6);
            ClickHandler clickHandler = (ClickHandler) remembered;
            clickHandler.receiver = settings;
            clickHandler.callback = onBack;
            // The fence publishes the handler's fields before the composer stores it for later
            // passes.
            VarHandle.storeStoreFence();
            composer.updateRememberedValue(remembered);
        }
        TextFieldCore.optionRow(null, firstLabel, (Alignment) remembered, composer, 0);
        final String secondLabel = Dimens.stringResource(2131492891, composer);
        final boolean changed2 = composer.changedInstance(settings);
        remembered = composer.rememberedValue();
        if (changed2 || remembered == empty) {
            remembered = new ClickHandler((byte) 7);
            ClickHandler clickHandler = (ClickHandler) remembered;
            clickHandler.receiver = settings;
            clickHandler.callback = onBack;
            VarHandle.storeStoreFence();
            composer.updateRememberedValue(remembered);
        }
        TextFieldCore.optionRow(null, secondLabel, (Alignment) remembered, composer, 0);
        final String thirdLabel = Dimens.stringResource(2131492894, composer);
        final boolean changed3 = composer.changedInstance(settings);
        remembered = composer.rememberedValue();
        if (changed3 || remembered == empty) {
            remembered = new ClickHandler((byte) 0);
            ClickHandler clickHandler = (ClickHandler) remembered;
            clickHandler.receiver = settings;
            clickHandler.callback = onBack;
            VarHandle.storeStoreFence();
            composer.updateRememberedValue(remembered);
        }
        TextFieldCore.optionRow(null, thirdLabel, (Alignment) remembered, composer, 0);
        final String fourthLabel = Dimens.stringResource(2131492893, composer);
        // Every value the callback holds is checked, so a new flags or onNavigate rebuilds it too.
        final boolean dependenciesChanged = composer.changedInstance(viewModel) | composer.changedInstance(context);
        // Using | instead of || runs every changedInstance call even after an earlier one returns
        // true.
        final boolean anyChanged = dependenciesChanged | composer.changedInstance(settings) | composer.changedInstance(flags) | composer.changedInstance(onNavigate);
        remembered = composer.rememberedValue();
        if (anyChanged || remembered == empty) {
            remembered = new Callback();
            final Callback navigationAction = (Callback) remembered;
            navigationAction.viewModel = viewModel;
            navigationAction.context = context;
            navigationAction.flags = flags;
            navigationAction.settings = settings;
            navigationAction.onNavigate = onNavigate;
            VarHandle.storeStoreFence();
            composer.updateRememberedValue(remembered);
        }
        TextFieldCore.optionRow(null, fourthLabel, (Alignment) remembered, composer, 0);
        // Closes the node opened by startReusableNode once all four rows have been emitted.
        composer.end(true);
        return Unit.INSTANCE;
    }
}
