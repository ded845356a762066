/*
 * Pairs a vector image with configuration flags; equality, hash and text form use both fields, and
 * imageVector must be non-null.
 */
package unnamed;

public final class ImageVectorEntry {
    public VectorImage imageVector;
    public int configFlags;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageVectorEntry)) {
            return false;
        }
        ImageVectorEntry that = (ImageVectorEntry) obj;
        return this.imageVector.equals(that.imageVector) && this.configFlags == that.configFlags;
    }

    @Override
    public final int hashCode() {
        // For example, an image hash of 2 and flags of 5 give 2 * 31 + 5 = 67.
        return Integer.hashCode(this.configFlags) + (this.imageVector.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ImageVectorEntry(imageVector=" + this.imageVector + ", configFlags=" + this.configFlags + ')';
    }
}
