/*
 * Immutable value for one bottom sheet page: its id, the text shown when collapsed and the
 * fragment class for the expanded view, with equality and hashing over all three fields.
 */
package app.calverel.ui;

import java.util.Objects;

public final class BottomSheetItem {
    private final long id;
    private final String collapsedText;
    private final Class expandedFragmentClass;

    public BottomSheetItem(long id, String collapsedText, Class expandedFragmentClass) {
        this.id = id;
        this.collapsedText = collapsedText;
        this.expandedFragmentClass = expandedFragmentClass;
    }

    public final String getCollapsedText() {
        return this.collapsedText;
    }

    public final Class getExpandedFragmentClass() {
        return this.expandedFragmentClass;
    }

    public final long getId() {
        return this.id;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BottomSheetItem)) return false;
        BottomSheetItem o = (BottomSheetItem) other;
        if (this.id != o.id) return false;
        if (!Objects.equals(this.collapsedText, o.collapsedText)) return false;
        return Objects.equals(this.expandedFragmentClass, o.expandedFragmentClass);
    }

    public int hashCode() {
        // Combines the three field hashes with a multiplier of 31, so items that are equal under
        // equals also get equal hashes.
        return (((Long.hashCode(this.id) * 31 + this.collapsedText.hashCode()) * 31) + this.expandedFragmentClass.hashCode());
    }

    public String toString() {
        return "BottomSheetItem(id=" + this.id + ", collapsedText=" + this.collapsedText +
                ", expandedFragmentClass=" + this.expandedFragmentClass + ")";
    }
}
