/*
 * Holds a label, a tag and a list of entries; equality and hash both cover all three fields and
 * accept nulls through Objects.equals and Objects.hash.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class EntryGroup {
    public String label;
    public String tag;
    public List entries;

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (this == obj) {
            return true;
        }
        if (obj instanceof EntryGroup) {
            EntryGroup that = (EntryGroup) obj;
            // Lists compare by element order through List.equals, so the same entries in a
            // different order are not equal.
            if (Objects.equals(this.label, that.label) && Objects.equals(this.tag, that.tag) && Objects.equals(this.entries, that.entries)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.label, this.tag, this.entries);
    }
}
