/*
 * Reads an int vector held in field slot 16 of a table, returning 0 for length or element when the
 * field is absent.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FlatTableReader extends FlatTableBase {
    // Reads one int element of the vector stored in field slot 16.
    public final int getVectorElement(int index) {
        int offset = super.fieldOffset(16);
        // The field stores an offset relative to its own position; the vector's first int is its
        // length and elements follow at 4 bytes each, so index 2 is read at vector start + 4 + 8.
        return offset != 0 ? ((ByteBuffer) this.buffer).getInt(((ByteBuffer) this.buffer).getInt(offset + this.position) + (offset + this.position) + 4 + 4 * index) : 0;
    }

    public final int getVectorLength() {
        int offset = super.fieldOffset(16);
        // The first int at the vector start is the element count.
        return offset != 0 ? ((ByteBuffer) this.buffer).getInt(((ByteBuffer) this.buffer).getInt(offset + this.position) + (offset + this.position)) : 0;
    }
}
