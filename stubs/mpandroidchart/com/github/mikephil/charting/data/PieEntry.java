// Stand-in for MPAndroidChart (not served by any registry): one pie slice: its value and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private String label;

    /** The slice's size is value (held as y); the data object the caller attaches is not read. */
    public PieEntry(float value, Object data) {
        super(0f, value);
    }

    /** The slice's size is value (held as y); the label is drawn on the slice under its value. */
    public PieEntry(float value, String label) {
        this(value, (Object) null);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
