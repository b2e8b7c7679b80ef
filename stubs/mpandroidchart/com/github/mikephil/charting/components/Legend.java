// Stand-in for MPAndroidChart (not served by any registry): whether and how a chart draws its legend.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { CIRCLE }

    private boolean enabled = true;
    private LegendForm form = LegendForm.CIRCLE;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** CIRCLE is the only form the stand-in draws. */
    public void setForm(LegendForm form) {
        this.form = form;
    }
}
