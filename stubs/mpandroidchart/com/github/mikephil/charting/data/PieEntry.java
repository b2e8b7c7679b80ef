// Stand-in for MPAndroidChart (not served by any registry): one pie slice: its value and an attached data object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final Object data;

    /** The slice's size is value (held as y); data is any object the caller attaches. */
    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
