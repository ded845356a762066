/*
 * Rescales the given layer so that its measured size matches the target size, both computed from
 * the scale field.
 */
package unnamed;

public final class AutoScaleAction implements Func1 {
    public float scale;

    @Override
    public final Object invoke(Object object) {
        float scale = this.scale;
        LayerScope layer = (LayerScope) object;
        float target = UiHelpers.targetSize(layer, scale);
        float measured = UiHelpers.measuredSize(layer, scale);
        // A target of 100 over a measured 50 gives a scale of 2. A measured size of zero keeps the
        // scale at 1 and avoids dividing by zero.
        layer.setScale(measured == 0.0f ? 1.0f : target / measured);
        layer.setTransformOrigin(StateUtils.originOf(0.0f));
        return Unit.INSTANCE;
    }
}
