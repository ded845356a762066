/*
 * Mutable holder with one public ValueState field, null until assigned.
 */
package unnamed;

public final class ValueHolder {
    public ValueState value;
}
