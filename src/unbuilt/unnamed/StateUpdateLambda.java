/*
 * Single-argument callback whose kind byte picks one of three behaviours over the state and
 * threshold fields, which must be set before invoke. The default kind advances a timed animation
 * from a frame time, kind 0 applies scale to a graphics scope, and kind 1 latches a swipe trigger
 * from a drag event.
 */
package unnamed;

public final class StateUpdateLambda implements Alignment {
    public final byte kind;
    public Object state;
    /**
     * Read per kind: a speed divisor in the default branch, the scale value in kind 0, and a value
     * compared with 30 and 90 in kind 1.
     */
    public float threshold;

    public StateUpdateLambda(byte kind) {
        this.kind = kind;
    }

    @Override
public final Object invoke(Object arg) {
    Object returnValue = Unit.INSTANCE;

    switch (this.kind) {
        default: {
            TimedAnimation helper = (TimedAnimation) this.state;
            float velocity = this.threshold;
            long time = ((Long) arg).longValue();

            if (helper.isFinished()) {
                break;
            }

            LongState startTimeMs = helper.startTime;
            // Long.MIN_VALUE marks an unset start; the first frame records its time and flags the
            // host as running, so that frame's position is 0.
            if (startTimeMs.getValue() == Long.MIN_VALUE) {
                startTimeMs.setValue(time);
                helper.host.running.setValue(Boolean.TRUE);
            }

            long position = time - startTimeMs.getValue();

            // A positive velocity divides elapsed time, so 1000 elapsed at 2 gives position 500; a
            // zero, negative or NaN velocity uses elapsed time as is and marks the update
            // finished.
            if (velocity <= 0f || Float.isNaN(velocity)) {
                helper.playTime.setValue(position);
            } else {
                double scaled = (double) position / (double) velocity;
                if (Double.isNaN(scaled)) {
                    Errors.fail("Cannot round NaN value.");
                    return null;
                }
                position = Math.round(scaled);
                helper.playTime.setValue(position);
            }

            boolean finished = velocity <= 0f || Float.isNaN(velocity);
            helper.update(position, finished);
            break;
        }

        case 0: {
            ScaleState state = (ScaleState) this.state;
            float value = this.threshold;
            GraphicsScope scope = (GraphicsScope) arg;

            float startValue = ((FloatState) state.anchor.offsetState).floatValue();
            // Takes the float packed in the low 32 bits of scope.size.
            float delta = Float.intBitsToFloat((int) (0xffffffffL & scope.size));

            boolean isValidStartValue = Float.isNaN(startValue) != true;
            boolean isValidDelta = Float.isNaN(delta) != true;
            boolean isNonzeroDelta = delta != 0.0f;
            // Skipping on NaN or zero delta keeps the division below from producing NaN or
            // infinity; startValue 50 and delta 100 give a ratio of 1.5 before clamping.
            if (isValidStartValue && isValidDelta && isNonzeroDelta) {
                scope.setScaleX(ScaleMath.scaleX(scope, value));
                scope.setScaleY(ScaleMath.scaleY(scope, value));
                scope.applyRatio(Ratios.clamp((startValue + delta) / delta));
            }
            break;
        }

        case 1: {
            float threshold = this.threshold;
            SwipeFlag state = (SwipeFlag) this.state;
            DragEvent verticalDragEvent = (DragEvent) arg;
            boolean isStarted = Intrinsics.areEqual(verticalDragEvent.status(), "waiting");
            boolean swipe = false;

            if (verticalDragEvent.orientation() != null) {
                Orientation gestureDirection = verticalDragEvent.orientation();
                GestureConfig config = GestureDefaults.DEFAULT;
                Orientation orientation = Orientation.Horizontal;

                // Horizontal gestures count as a swipe when threshold is at most 30, and others
                // when it lies above 30 and up to 90; threshold 45 is a swipe only for a
                // non-horizontal gesture.
                if (gestureDirection == orientation ? threshold <= 30f : threshold > 30f && threshold <= 90f) {
                    swipe = true;
                } else {
                    swipe = false;
                }
            }

            if (state.triggered || (isStarted && swipe)) {
                returnValue = Boolean.TRUE;
            } else {
                returnValue = Boolean.FALSE;
            }

            // This branch never clears the flag, so once set it stays true. The returned value is
            // its inverse, so a waiting swipe returns FALSE and so does every later call.
            state.triggered = returnValue == Boolean.TRUE;
            returnValue = Boolean.valueOf(!state.triggered);
            break;
        }
    }

    return returnValue;
}
}
