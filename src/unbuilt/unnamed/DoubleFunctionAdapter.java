/*
 * Lets a stored function serve as a DoubleUnaryOperator by boxing the input, invoking the function
 * and unboxing its Number result.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

/**
 * Adapts a tagged function to {@link DoubleUnaryOperator}.
 */
public final class DoubleFunctionAdapter implements DoubleUnaryOperator {
    public final byte tag;
    public Function1 function;

    public DoubleFunctionAdapter(byte tag) {
        this.tag = tag;
    }

    @Override
    public final double applyAsDouble(double value) {
        // Every tag goes to the default branch. function must be set to a NumberFunction first,
        // and it must return a Number.
        switch (tag) {
            
            default:
                NumberFunction function
                        = (NumberFunction) this.function;
                return ((Number) function.invoke(value)).doubleValue();
                
        }
    }
}
