// Stand-in for MPAndroidChart (not served by any registry): one pie slice: its value and a label or an attached data object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final Object data;
    private String label;

    /** The slice's size is value (held as y); data is any object the caller attaches. */
    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    /** The slice's size is value (held as y); the label is drawn on the slice under its value. */
    public PieEntry(float value, String label) {
        this(value, (Object) null);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }
}
