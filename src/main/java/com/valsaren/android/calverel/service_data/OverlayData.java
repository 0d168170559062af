/*
 * Holds overlay text made of a base part and two lines joined with " - ". The setters only store a
 * changed value and mark the data dirty. toString rebuilds the joined string lazily, and only when
 * the visible text actually changes does it notify the listeners. The listener set and the dirty
 * flag are transient, so after deserialization listeners is null and no one is notified.
 */
package com.valsaren.android.calverel.service_data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class OverlayData implements Serializable {
    private String baseText = "";
    private String firstLine = "";
    private String secondLine = "";
    private String displayText = "";

    private transient boolean dirty;
    private transient Set<ChangeListener> listeners = new HashSet<>();

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Skips empty parts and puts separators only between non-empty ones. For example, base "",
     * first "50 km/h" and second "" give "50 km/h"; with all three set to A, B and C the result is
     * "A - B - C".
     */
    private void rebuildText() {
        String text = baseText;
        for (String line: new String[] {firstLine, secondLine}) {
            if (!line.isEmpty()) {
                if (!text.isEmpty()) {
                    text = text.concat(" - ");
                }
                text = text.concat(line);
            }
        }

        if (!text.equals(displayText)) {
            displayText = text;
            if (listeners != null) {
                for (ChangeListener l: listeners) {
                   l.onChanged();
                }
            }
        }

        dirty = false;
    }

    public void setSpeedText(String firstLine) {
        // A null argument throws NullPointerException from equals. Setting the same value again
        // leaves dirty untouched.
        if (!firstLine.equals(this.firstLine)) {
            this.firstLine = firstLine;
            dirty = true;
        }
    }

    /**
     * True while edits are stored but toString has not yet rebuilt the text.
     */
    public boolean isChanged() { return dirty; }

    public void setCoordinates(String secondLine) {
        if (!secondLine.equals(this.secondLine)) {
            this.secondLine = secondLine;
            dirty = true;
        }
    }

    @Override
    public String toString() {
        if (dirty) {
            rebuildText();
        }
        return displayText;
    }
}
