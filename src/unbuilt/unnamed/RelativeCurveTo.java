/*
 * A path command with six relative control offsets and value semantics. equals compares each field
 * with Float.compare, so NaN equals NaN and 0.0 differs from -0.0. hashCode uses Float.hashCode,
 * which follows the same rules, so equal commands always hash the same.
 */
package unnamed;

public final class RelativeCurveTo extends PathCommand {
    public float dx1;
    public float dy1;
    public float dx2;
    public float dy2;
    public float dx3;
    public float dy3;

    public RelativeCurveTo(int code) {
        super(code);
    }
    
    @Override
    public String toString() {
        return "RelativeCurveTo(dx1=" + this.dx1 + ", dy1=" + this.dy1 + ", dx2=" + this.dx2 + ", " +
                "dy2=" + this.dy2 + ", dx3=" + this.dx3 + ", dy3=" + this.dy3 + ")";
    }

    @Override
    public int hashCode() {
        // Starts from dx1's hash times 31, and each DataClassSupport.hashStep folds in the next
        // field. dy3's hash is added last with no further multiply.
        int result = Float.hashCode(this.dx1) * 31;
        result = DataClassSupport.hashStep(dy1, result, 31);
        result = DataClassSupport.hashStep(dx2, result, 31);
        result = DataClassSupport.hashStep(dy2, result, 31);
        result = DataClassSupport.hashStep(dx3, result, 31);
        return Float.hashCode(this.dy3) + result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RelativeCurveTo)) return false;
        RelativeCurveTo that = (RelativeCurveTo) other;
        if (Float.compare(this.dx1, that.dx1) != 0) return false;
        if (Float.compare(this.dy1, that.dy1) != 0) return false;
        if (Float.compare(this.dx2, that.dx2) != 0) return false;
        if (Float.compare(this.dy2, that.dy2) != 0) return false;
        if (Float.compare(this.dx3, that.dx3) != 0) return false;
        return Float.compare(this.dy3, that.dy3) == 0;
    }
}
