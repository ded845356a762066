/*
 * Applies one frame of a fling animation to a scroll target by turning the change in the animated
 * value since the last frame into a scroll delta. The kind fixed at construction picks the frame
 * rule. state carries the last applied value between frames, and initialValue acts as the limit.
 * Each frame reads the animation's current value, scrolls by the difference, updates state and may
 * cancel the animation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlingContinuation implements Function1 {
    public FloatHolder state;
    public Function1 callback;
    public ScrollTarget decay;
    public float initialValue;
    public final byte kind;

    public FlingContinuation(byte kind) {
        this.kind = kind;
    }

    // Kind 0 scrolls until the limit is reached; other kinds stop once a delta is not fully consumed
    @Override
    public final Object invoke(Object o) {
        byte kind = this.kind;
        Unit result = Unit.INSTANCE;
        switch (kind) {
            case 0:
                {
                    float limit = this.initialValue;
                    FloatHolder state = this.state;
                    ScrollTarget decay = this.decay;
                    DeltaCallback callback = (DeltaCallback) this.callback;
                    AnimationScope scope = (AnimationScope) o;
                    float current = Math.abs(((Number) scope.valueState.getValue()).floatValue());
                    float limitAbs = Math.abs(limit);
                    ValueState valueState = scope.valueState;
                    // Once the magnitude of the animated value reaches the magnitude of the limit,
                    // the last step uses the limited value, the animation is cancelled, and state
                    // keeps that value.
                    if (current >= limitAbs) {
                        float clamped = Helpers.limitTo(((Number) valueState.getValue()).floatValue(), limit);
                        Helpers.applyScroll(scope, decay, callback, clamped - state.value);
                        scope.cancelAnimation();
                        state.value = clamped;
                        break;
                    }
                    // Below the limit, the full difference since the last frame is applied, and
                    // state tracks the raw animated value.
                    Helpers.applyScroll(scope, decay, callback, ((Number) valueState.getValue()).floatValue() - state.value);
                    state.value = ((Number) valueState.getValue()).floatValue();
                    break;
                }
            default:
                {
                    float limit = this.initialValue;
                    FloatHolder state = this.state;
                    ScrollTarget decay = this.decay;
                    Function1 callback = this.callback;
                    AnimationScope scope = (AnimationScope) o;
                    float clamped = Helpers.limitTo(((Number) scope.valueState.getValue()).floatValue(), limit);
                    float delta = clamped - state.value;
                    float consumed;
                    try {
                        consumed = decay.scrollBy(delta);
                    } catch (CancellationException e) {
                        scope.cancelAnimation();
                        consumed = 0.0F;
                    }
                    callback.invoke(consumed);
                    // For example, a delta of 10 with 6 consumed leaves 4, which is above the 0.5
                    // tolerance, so the animation stops; it also stops whenever limiting changed
                    // the value.
                    if (Math.abs(delta - consumed) > 0.5F || clamped != ((Number) scope.valueState.getValue()).floatValue()) {
                        scope.cancelAnimation();
                    }
                    // State advances by the amount consumed, not by the delta, so the unconsumed
                    // part is measured again next frame.
                    state.value += consumed;
                    break;
                }
        }
        return result;
    }
}
