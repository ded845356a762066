/*
 * Points a reusable TableEntry at one table referenced from a vector in a byte buffer, copying the
 * buffer, the table position, the vtable start and the vtable size.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteTableView extends BufferTable {
    // points the entry at the table stored at the given index of the vector in field slot 6
    public final void readEntryInto(TableEntry entry, int index) {
        // Zero means the field is absent, and the entry is then left as it was.
        int offset = this.fieldOffset(6);
        if (offset != 0) {
            int vectorField = offset + this.position;
            // A stored 20 at vectorField 100 with index 2 gives 100 + 20 + 4 + 8 = 132. The 4
            // skips the vector's length prefix, and the caller keeps index below that length.
            int elementPosition = ((ByteBuffer) this.buffer).getInt(vectorField) + vectorField + 4 + (index << 2);
            int tablePosition = ((ByteBuffer) this.buffer).getInt(elementPosition) + elementPosition;
            ByteBuffer buffer = (ByteBuffer) this.buffer;
            entry.buffer = buffer;
            if (buffer != null) {
                entry.position = tablePosition;
                int vtableStart = entry.vtableStart = tablePosition - buffer.getInt(tablePosition);
                entry.vtableSize = ((ByteBuffer) entry.buffer).getShort(vtableStart);
            } else {
                entry.position = 0;
                entry.vtableStart = 0;
                entry.vtableSize = 0;
            }
        }
    }
}
