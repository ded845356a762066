/*
 * Builds a settings screen for a VolumeConfig and the status of target packages. ConfigScreen
 * keeps its helpers in composer slots and collects the status flow into state through a task keyed
 * on the lifecycle. It hands config, icon and status state to a scaffold's top bar, snackbar host
 * and content blocks, and shows a status dialog while its flag is set. WarningStatus turns a
 * package-to-status map into a button label, an icon color and an all-good flag. saveConfig
 * applies an update to the config state, writes it to SharedPreferences and broadcasts the change
 * to each target package. resourceForPackage maps a package name to a string resource.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ConfigScreenKt {
    /**
     * Pairs OverflowPlacement.SIDE and OverflowPlacement.HIDDEN each with two string resource ids,
     * in that order.
     */
    public static final List placementOptions = SharedUtils.listOf(new ValueTriple[]{new ValueTriple(OverflowPlacement.SIDE, 2131492985, 2131492986), new ValueTriple(OverflowPlacement.HIDDEN, 2131492983, 2131492984)});

    /**
     * Renders the config screen for one repository. Each rememberedValue call reads the next slot
     * in sequence, so every block below must run in the same order on every pass. A slot holding
     * the EMPTY marker is filled once, and later passes reuse the stored object unless the keys
     * checked with the changed calls report a change.
     */
    public static final void ConfigScreen(ConfigRepository repository, GroupComposer composer, int changedFlags) {
        composer.startRestartGroup(624145390);
        // A changed repository adds 4 and an unchanged one adds 2. With changedFlags 0, an
        // unchanged repository gives 2, so (dirty & 3) == 2 and the composer may skip the body. A
        // changed one gives 4, and the body runs.
        int dirty = changedFlags | 2 << (composer.changedInstance(repository) ? 1 : 0);
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            Context context = (Context) composer.consume(AndroidLocals.localContext);
            Object scopeSlot = composer.rememberedValue();
            EmptyMarker empty = ComposeConstants.EMPTY;
            // The coroutine scope is created once and kept in its slot, so work launched on later
            // passes shares it.
            if (scopeSlot == empty) {
                scopeSlot = ComposeUtils.createCoroutineScope(composer);
                composer.updateRememberedValue(scopeSlot);
            }
            TaskScope observer = (TaskScope) scopeSlot;
            Object hostSlot = composer.rememberedValue();
            if (hostSlot == empty) {
                MessageHostState created = new MessageHostState();
                hostSlot = created;
                created.lock = new MutexLock();
                created.currentMessage = StateUtils.mutableStateOf(null);
                // storeStoreFence orders the writes to lock and currentMessage before the store
                // that publishes the object to the slot. The same pattern comes before each later
                // publish in this file.
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(hostSlot);
            }
            MessageHostState hostState = (MessageHostState) hostSlot;
            InsetPadding barPadding = TopBarDefaults.padding;
            InsetsValue scaffoldInsets = ScaffoldDefaults.insets;
            Object[] noInputs = new Object[0];
            StateSaver barSaver = CollapsingBarState.SAVER;
            boolean barKeysChanged = composer.changedFloat(-3.4028235E38F) | composer.changedFloat(0.0F) | composer.changedFloat(0.0F);
            Object barFactorySlot = composer.rememberedValue();
            if (barKeysChanged || barFactorySlot == empty) {
                barFactorySlot = new ValueFactory((byte) 3);
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(barFactorySlot);
            }
            Func0 barFactory = (Func0) barFactorySlot;
            // Bar state goes through rememberSaveable with an empty input array,
            // CollapsingBarState.SAVER and the factory remembered above.
            CollapsingBarState barState = (CollapsingBarState) StateUtils.rememberSaveable(Arrays.copyOf(noInputs, 0), barSaver, barFactory, composer, 384);
            Object canScrollSlot = composer.rememberedValue();
            if (canScrollSlot == empty) {
                canScrollSlot = new ValueFactory((byte) 5);
                composer.updateRememberedValue(canScrollSlot);
            }
            Func0 canScroll = (Func0) canScrollSlot;
            MotionSpec snapSpec = StateUtils.rememberAnimationSpec(3, composer);
            float barHeight = BarDimensions.height;
            ScreenDensity density = (ScreenDensity) composer.consume(UiLocals.localDensity);
            // The fling decay wraps the current density, so the holder is rebuilt whenever the
            // density value changes. Otherwise the holder from the slot is reused.
            boolean densityChanged = composer.changedFloat(density.getDensity());
            Object decaySlot = composer.rememberedValue();
            if (densityChanged || decaySlot == empty) {
                WrappedValue decay = new WrappedValue(density);
                DecaySpecHolder holder = new DecaySpecHolder();
                holder.decay = decay;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(holder);
                decaySlot = holder;
            }
            DecaySpecHolder flingSpec = (DecaySpecHolder) decaySlot;
            // The scroll behavior depends on the bar state, canScroll, the snap spec and the fling
            // spec. A change in any of them rebuilds the behavior together with its connection.
            // The connection's back-reference to the behavior is set before the connection is
            // stored on the behavior.
            boolean behaviorChanged = composer.changed(barState) | composer.changed(canScroll) | composer.changed(snapSpec) | composer.changed(flingSpec);
            Object behaviorSlot = composer.rememberedValue();
            if (behaviorChanged || behaviorSlot == empty) {
                CollapseScrollBehavior created = new CollapseScrollBehavior();
                behaviorSlot = created;
                created.state = barState;
                created.snapSpec = snapSpec;
                created.flingSpec = flingSpec;
                created.canScroll = canScroll;
                CollapseScrollConnection connection = new CollapseScrollConnection();
                connection.behavior = created;
                VarHandle.storeStoreFence();
                created.connection = connection;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(behaviorSlot);
            }
            CollapseScrollBehavior behavior = (CollapseScrollBehavior) behaviorSlot;
            ObservableFlow statusFlow = HookStatusRepository.statusFlow;
            LifecycleHolder lifecycleOwner = (LifecycleHolder) composer.consume(LifecycleLocals.localLifecycleOwner);
            LifecycleStateKind minState = LifecycleStateKind.STARTED;
            // The flow's current value seeds the statuses state on the first pass, so a map exists
            // before the collector runs.
            Object initialStatuses = statusFlow.current.getValue();
            LifecycleRef lifecycle = lifecycleOwner.getLifecycle();
            Object statusesSlot = composer.rememberedValue();
            if (statusesSlot == empty) {
                statusesSlot = StateUtils.mutableStateOf(initialStatuses);
                composer.updateRememberedValue(statusesSlot);
            }
            MutableValue statuses = (MutableValue) statusesSlot;
            // These four keys decide when the collecting task is relaunched: a new flow,
            // lifecycle, minimum state or coroutine context produces a new LaunchedTask.
            Object[] effectKeys = new Object[4];
            effectKeys[0] = statusFlow;
            effectKeys[1] = lifecycle;
            effectKeys[2] = minState;
            EmptyContext coroutineContext = EmptyContext.INSTANCE;
            effectKeys[3] = coroutineContext;
            // The collector is rebuilt on the same kinds of change and is built with the
            // lifecycle, the flow and the statuses state.
            boolean collectorChanged = composer.changedInstance(lifecycle) | composer.changedInt(3) | composer.changedInstance(coroutineContext) | composer.changedInstance(statusFlow);
            Object collectorSlot = composer.rememberedValue();
            if (collectorChanged || collectorSlot == empty) {
                collectorSlot = new FlowCollectTask(lifecycle, statusFlow, statuses, null);
                composer.updateRememberedValue(collectorSlot);
            }
            Func2 collector = (Func2) collectorSlot;
            CompositionContextRef parentContext = composer.compositionContext;
            Object[] keys = Arrays.copyOf(effectKeys, 4);
            // keysChanged starts from the key count, so a change in how many keys there are also
            // counts as a change.
            boolean keysChanged = composer.changedInt(keys.length);
            for (Object key : keys) {
                keysChanged |= composer.changed(key);
            }
            Object effectSlot = composer.rememberedValue();
            if (keysChanged || effectSlot == empty) {
                // The composer keeps the LaunchedTask in its slot, and no local holds a reference
                // to it.
                composer.updateRememberedValue(new LaunchedTask(parentContext, collector));
            }
            Object configSlot = composer.rememberedValue();
            if (configSlot == empty) {
                // The config is loaded from the repository only when the slot is empty. After
                // that, this state feeds the UI, and saveConfig writes updated values into it.
                configSlot = StateUtils.mutableStateOf(repository.loadConfig());
                composer.updateRememberedValue(configSlot);
            }
            MutableValue configState = (MutableValue) configSlot;
            Object hiddenSlot = composer.rememberedValue();
            // The component's enabled setting is read from the package manager only once, when the
            // slot is empty; later passes reuse the stored boolean.
            if (hiddenSlot == empty) {
                // 2 is PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                hiddenSlot = StateUtils.mutableStateOf(((Context) repository.context).getPackageManager().getComponentEnabledSetting((ComponentName) repository.componentName) == 2);
                composer.updateRememberedValue(hiddenSlot);
            }
            MutableValue iconHidden = (MutableValue) hiddenSlot;
            Object[] dialogInputs = new Object[0];
            Object dialogFactorySlot = composer.rememberedValue();
            if (dialogFactorySlot == empty) {
                dialogFactorySlot = new ValueFactory((byte) 20);
                composer.updateRememberedValue(dialogFactorySlot);
            }
            // Dialog visibility goes through rememberSaveableState with no inputs, and its initial
            // value comes from the remembered factory.
            MutableValue dialogVisible = (MutableValue) StateUtils.rememberSaveableState(dialogInputs, (Func0) dialogFactorySlot, composer);
            LifecycleEventKind resumeEvent = LifecycleEventKind.ON_RESUME;
            boolean contextChanged = composer.changedInstance(context);
            Object resumeSlot = composer.rememberedValue();
            // The resume callback captures the context, so it is rebuilt when the context instance
            // changes. It is registered for ON_RESUME through onLifecycleEvent.
            if (contextChanged || resumeSlot == empty) {
                ResumeCallback onResume = new ResumeCallback((byte) 13);
                resumeSlot = onResume;
                onResume.context = context;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(resumeSlot);
            }
            LifecycleEffects.onLifecycleEvent(resumeEvent, null, (Func0) resumeSlot, composer, 6);
            // nestedScroll ties the full-size modifier to the behavior's connection, which holds
            // the collapsing bar behavior.
            UiModifier modifier = ComposeHelpers.nestedScroll(SizeModifiers.fillMaxSize, behavior.connection);
            long containerColor = ((ThemeValues) composer.consume(ThemeLocals.localTheme)).colors.background;
            ZeroInsets insets = new ZeroInsets();
            TopBarBlock topBarBlock = new TopBarBlock((byte) 3);
            topBarBlock.behavior = behavior;
            topBarBlock.dialogVisible = dialogVisible;
            topBarBlock.statuses = statuses;
            VarHandle.storeStoreFence();
            ComposableBlock topBar = ComposeHelpers.composableLambda(1388322482, topBarBlock, composer);
            HostSlot hostSlotBlock = new HostSlot((byte) 13);
            hostSlotBlock.hostState = hostState;
            VarHandle.storeStoreFence();
            ComposableBlock snackbarHost = ComposeHelpers.composableLambda(81180084, hostSlotBlock, composer);
            // The content block gets the repository, scope, context, config state, message host
            // and icon state, so it reads and changes the same objects this function remembers.
            ConfigContent contentBlock = new ConfigContent();
            contentBlock.repository = repository;
            contentBlock.scope = observer;
            contentBlock.context = context;
            contentBlock.configState = configState;
            contentBlock.hostState = hostState;
            contentBlock.iconHidden = iconHidden;
            VarHandle.storeStoreFence();
            ComposableBlock content = ComposeHelpers.composableLambda(1308262909, contentBlock, composer);
            // The statuses state is read through this alias after the scaffold call, for the
            // dialog.
            ReadableValue statusValues = statuses;
            // The scaffold gets the nested-scroll modifier, the top bar, snackbar host and content
            // blocks, the theme background as container color, and zero insets.
            ScaffoldLayout.scaffold(modifier, topBar, null, snackbarHost, null, 0, containerColor, 0L, insets, content, composer, 805309488);
            // Both branches open a replace group with a distinct key, so the slots that follow
            // stay aligned whether or not the dialog is shown.
            if ((Boolean) dialogVisible.getValue()) {
                composer.startReplaceGroup(1007765189);
                Map statusMap = (Map) statusValues.getValue();
                boolean dialogChanged = composer.changed(dialogVisible);
                Object dismissSlot = composer.rememberedValue();
                if (dialogChanged || dismissSlot == empty) {
                    // The dismiss action captures dialogVisible and is rebuilt only when that
                    // state object changes.
                    DismissAction dismiss = new DismissAction((byte) 1);
                    dismissSlot = dismiss;
                    dismiss.dialogVisible = dialogVisible;
                    VarHandle.storeStoreFence();
                    composer.updateRememberedValue(dismissSlot);
                }
                Func0 onDismiss = (Func0) dismissSlot;
                // The dialog action is keyed on the context and the scope. hostState is captured
                // but is not a key, because its slot is created only once above.
                boolean actionChanged = composer.changedInstance(context) | composer.changedInstance(observer);
                Object actionSlot = composer.rememberedValue();
                if (actionChanged || actionSlot == empty) {
                    ContextAction action = new ContextAction((byte) 11);
                    actionSlot = action;
                    action.context = context;
                    action.scope = observer;
                    action.hostState = hostState;
                    VarHandle.storeStoreFence();
                    composer.updateRememberedValue(actionSlot);
                }
                // The dialog gets the status map read on this pass, together with the dismiss
                // callback and the context-bound action.
                UiHelpers.showStatusDialog(statusMap, onDismiss, (Func1) actionSlot, composer, 0);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1008179380);
                composer.endGroup(false);
            }
        } else {
            // Skipping leaves the previous output and slots untouched.
            composer.skipToGroupEnd();
        }
        // A non-null restart scope gets a restarter that holds the same repository, so the
        // composer can invoke this screen again with it.
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            ScreenRestarter restarter = new ScreenRestarter((byte) 2);
            restarter.repository = repository;
            VarHandle.storeStoreFence();
            restartScope.block = restarter;
        }
    }

    /**
     * Shows a button whose label, icon color and all-good flag summarize the statuses of
     * TargetPackages.packages, with onClick paired with a feedback handle. Skipping works as in
     * ConfigScreen: statuses adds 4 or 2, and onClick adds 32 or 16.
     */
    public static final void WarningStatus(Map statuses, Func0 onClick, GroupComposer composer, int changedFlags) {
        composer.startRestartGroup(-1186919235);
        // With unchanged inputs and changedFlags 0, dirty is 2 | 16 = 18, which equals dirty &
        // 0x13 and allows skipping. A changed statuses map gives 4 | 16 = 20, and 20 & 0x13 = 16,
        // so the body runs.
        int dirty = changedFlags | 2 << (composer.changed(statuses) ? 1 : 0) | 16 << (composer.changedInstance(onClick) ? 1 : 0);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            ColorPalette colors = ((ThemeValues) composer.consume(ThemeLocals.localTheme)).colors;
            List packages = TargetPackages.packages;
            // total is the size of the package list, however many entries the map holds.
            int total = packages.size();
            // activeCount counts packages whose status has active exactly TRUE. A missing status,
            // or a null or FALSE flag, does not count.
            int activeCount = 0;
            if (!packages.isEmpty()) {
                Iterator iterator = packages.iterator();
                while (iterator.hasNext()) {
                    PackageStatus status = (PackageStatus) statuses.get((String) iterator.next());
                    // Incrementing past Integer.MAX_VALUE would turn the count negative, and that
                    // case raises ArithmeticException instead.
                    if ((status != null ? Intrinsics.areEqual(status.active, Boolean.TRUE) : false) && ++activeCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            // true when some package has not reported whether it is active
            boolean anyUnknown = false;
            // A package with no entry in the map also counts as unknown, and the loop stops at the
            // first such package.
            for (Object packageName : TargetPackages.packages) {
                PackageStatus status = (PackageStatus) statuses.get((String) packageName);
                if ((status != null ? status.active : null) == null) {
                    anyUnknown = true;
                    break;
                }
            }
            // issues collects the WARNING and FAILED checks of active packages only, in package
            // order and then check order. Any other package adds the empty list.
            ArrayList issues = new ArrayList<>();
            for (Object packageName : TargetPackages.packages) {
                PackageStatus status = (PackageStatus) statuses.get((String) packageName);
                Iterable packageIssues = EmptyListHolder.INSTANCE;
                if (status != null && Intrinsics.areEqual(status.active, Boolean.TRUE)) {
                    HookReport report = status.report;
                    ArrayList checks;
                    // A null report or a null checks list leaves the package contributing nothing.
                    if (report != null && (checks = report.checks) != null) {
                        ArrayList filtered = new ArrayList<>();
                        int count = checks.size();
                        for (int index = 0; index < count; index++) {
                            Object check = checks.get(index);
                            String state = ((CheckResult) check).state;
                            if (Intrinsics.areEqual(state, "WARNING") || Intrinsics.areEqual(state, "FAILED")) {
                                filtered.add(check);
                            }
                        }
                        packageIssues = filtered;
                    }
                }
                CollectionUtils.addAll(issues, packageIssues);
            }
            String label;
            // The branches run in priority order: unknown, then none active, then some active,
            // then issues when all are active, then all good. For example, 3 packages with 2
            // active and none unknown give the string formatted with (2, 3). An empty package list
            // lands in the none-active branch.
            if (anyUnknown) {
                composer.startReplaceGroup(1831929059);
                label = ResourceUtils.stringResource(2131492879, composer);
                composer.endGroup(false);
            } else if (activeCount == 0) {
                composer.startReplaceGroup(1831931043);
                label = ResourceUtils.stringResource(2131492880, composer);
                composer.endGroup(false);
            } else if (activeCount < total) {
                composer.startReplaceGroup(1831933137);
                label = ((Resources) composer.consume(AndroidLocals.localResources)).getString(2131492881, new Object[]{activeCount, total});
                composer.endGroup(false);
            } else if (!issues.isEmpty()) {
                composer.startReplaceGroup(1831935912);
                // The quantity string picks its plural form by issue count and also receives that
                // count as its format argument.
                label = ((Resources) composer.consume(AndroidLocals.localResources)).getQuantityString(2131361792, issues.size(), new Object[]{issues.size()});
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1831938817);
                label = ResourceUtils.stringResource(2131492878, composer);
                composer.endGroup(false);
            }
            // allGood needs every package to be known and active and no issue to exist. It goes to
            // the icon block along with the color.
            boolean allGood = !anyUnknown && activeCount == total && issues.isEmpty();
            long statusColor;
            // Color follows the same priority: outline for unknown, and error for none active or
            // any FAILED check. Primary applies when all are active without issues, and tertiary
            // otherwise, such as partial activity or warnings only.
            if (anyUnknown) {
                statusColor = colors.outline;
            } else {
                boolean anyFailed = false;
                if (activeCount != 0) {
                    int count = issues.size();
                    for (int index = 0; index < count; index++) {
                        if (Intrinsics.areEqual(((CheckResult) issues.get(index)).state, "FAILED")) {
                            anyFailed = true;
                            break;
                        }
                    }
                }
                if (activeCount == 0 || anyFailed) {
                    statusColor = colors.error;
                } else {
                    statusColor = activeCount >= total && issues.isEmpty() ? colors.primary : colors.tertiary;
                }
            }
            // The click action pairs the remembered feedback handle with onClick and is built anew
            // on each executed pass.
            HapticHandle feedback = ComposeHelpers.rememberFeedback(composer);
            ClickWithFeedback clickAction = new ClickWithFeedback((byte) 9);
            clickAction.feedback = feedback;
            clickAction.action = onClick;
            VarHandle.storeStoreFence();
            InsetPadding contentPadding = ButtonStyleDefaults.contentPadding;
            long contentColor = colors.onSurface;
            RgbSpace colorSpace = ColorSpaces.defaultSpace;
            long containerColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long iconColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long trailingColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long disabledContainerColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long disabledContentColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long disabledIconColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            long disabledTrailingColor = ComposeUtils.colorOf(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
            ColorPalette palette = ((ThemeValues) composer.consume(ThemeLocals.localTheme)).colors;
            // Default button colors are built once per palette object and cached on it, so later
            // calls reuse them. The disabled content, icon and trailing colors all use token 17 at
            // 0.38 alpha.
            ButtonPalette defaults = palette.cachedButtonColors;
            if (defaults == null) {
                long tokenContent = ColorTokens.fromToken(palette, 17);
                long tokenIcon = ColorTokens.fromToken(palette, 25);
                long tokenTrailing = ColorTokens.fromToken(palette, 25);
                long tokenDisabledContent = ColorOps.withAlpha(ColorTokens.fromToken(palette, 17), 0.38F);
                long tokenDisabledIcon = ColorOps.withAlpha(ColorTokens.fromToken(palette, 17), 0.38F);
                long tokenDisabledTrailing = ColorOps.withAlpha(ColorTokens.fromToken(palette, 17), 0.38F);
                defaults = new ButtonPalette(0L, tokenContent, tokenIcon, tokenTrailing, 0L, tokenDisabledContent, tokenDisabledIcon, tokenDisabledTrailing);
                palette.cachedButtonColors = defaults;
            }
            // a color value of 16L is unset and takes the cached default
            long resolvedContainer = containerColor == 16L ? defaults.containerColor : containerColor;
            long resolvedContent = contentColor != 16L ? contentColor : defaults.contentColor;
            long resolvedIcon = iconColor != 16L ? iconColor : defaults.iconColor;
            long resolvedTrailing = trailingColor != 16L ? trailingColor : defaults.trailingColor;
            long resolvedDisabledContainer = disabledContainerColor != 16L ? disabledContainerColor : defaults.disabledContainerColor;
            long resolvedDisabledContent = disabledContentColor != 16L ? disabledContentColor : defaults.disabledContentColor;
            long resolvedDisabledIcon = disabledIconColor != 16L ? disabledIconColor : defaults.disabledIconColor;
            long resolvedDisabledTrailing = disabledTrailingColor != 16L ? disabledTrailingColor : defaults.disabledTrailingColor;
            ButtonPalette buttonColors = new ButtonPalette(resolvedContainer, resolvedContent, resolvedIcon, resolvedTrailing, resolvedDisabledContainer, resolvedDisabledContent, resolvedDisabledIcon, resolvedDisabledTrailing);
            long borderColor = colors.outlineVariant;
            ColorOps.withAlpha(ColorTokens.fromTokenComposable(17, composer), 0.12F);
            // The border is a solid fill of the theme's outlineVariant color.
            SolidFill borderFill = new SolidFill(borderColor);
            BorderSpec border = new BorderSpec();
            border.fill = borderFill;
            VarHandle.storeStoreFence();
            UiModifier modifier = ObjectUtils.padding(BaseModifier.INSTANCE, 0.0F, 0.0F, 12.0F, 0.0F, 11);
            // The label text, and the icon's color and allGood flag, are captured in blocks that
            // are published after the fence.
            LabelBlock labelBlock = new LabelBlock((byte) 6);
            labelBlock.text = label;
            VarHandle.storeStoreFence();
            ComposableBlock labelContent = ComposeHelpers.composableLambda(-112585120, labelBlock, composer);
            StatusIcon iconBlock = new StatusIcon();
            iconBlock.color = statusColor;
            iconBlock.allGood = allGood;
            VarHandle.storeStoreFence();
            ButtonLayout.button(clickAction, labelContent, modifier, false, ComposeHelpers.composableLambda(1711337763, iconBlock, composer), null, buttonColors, null, border, null, null, composer, 25008);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // The restarter holds both arguments, so the composer can call this function again
            // with them.
            StatusRestarter restarter = new StatusRestarter((byte) 5);
            restarter.statuses = statuses;
            restarter.onClick = onClick;
            VarHandle.storeStoreFence();
            restartScope.block = restarter;
        }
    }

    /**
     * Maps two known package names to their own string resources and every other name to a shared
     * default. A null name throws NullPointerException from the String switch.
     */
    public static final int resourceForPackage(String packageName) {
        int resId;
        switch(packageName) {
            case "com.android.systemui": {
                resId = 2131492995;
                break;
            }
            case "com.xiaomi.bluetooth": {
                resId = 2131492993;
                break;
            }
            default: {
                resId = 2131492994;
            }
        }
        return resId;
    }

    /**
     * Applies update to the current config and stores the result in configState, then persists and
     * announces it. The value is read back from the state, so the saved copy is exactly what the
     * UI now holds.
     */
    public static final void saveConfig(ConfigRepository repository, MutableValue configState, Func1 update) {
        configState.setValue(update.invoke(((VolumeConfig) configState.getValue())));
        VolumeConfig config = (VolumeConfig) configState.getValue();
        SharedPreferences.Editor editor = ((SharedPreferences) repository.prefs).edit();
        // All five keys go through one editor. apply queues the write without waiting for it to
        // finish. overflow_placement is stored as the enum constant's name, so renaming a constant
        // changes the stored value.
        editor.putBoolean("anc_row", config.ancRow).putBoolean("cycle_includes_off", config.cycleIncludesOff).putBoolean("island", config.island).putBoolean("app_volume_entry", config.appVolumeEntry).putString("overflow_placement", config.overflowPlacement.name()).apply();
        // Each target package gets its own package-targeted broadcast. A RuntimeException from one
        // send is dropped, so the remaining packages still receive theirs.
        for (Object packageName : TargetPackages.packages) {
            try {
                // 0x10000000 is Intent.FLAG_RECEIVER_FOREGROUND
                ((Context) repository.context).sendBroadcast(new Intent("io.github.example.mivolumeenhanced.action.CONFIG_CHANGED").setPackage(((String) packageName)).addFlags(0x10000000));
            }
            catch(RuntimeException ignored) {
            }
        }
    }
}
