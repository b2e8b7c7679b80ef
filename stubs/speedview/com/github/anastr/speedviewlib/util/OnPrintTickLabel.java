// Stand-in for SpeedView (not served by any registry): gives the text of a speedometer's tick label.
package com.github.anastr.speedviewlib.util;

public interface OnPrintTickLabel {
    /** tickPosition counts the ticks from 0; tick is the speed at that tick. */
    String getTickLabel(int tickPosition, int tick);
}
