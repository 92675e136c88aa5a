/*
 * Stand-in for the document engine's colour table (not the engine itself): the colours that the demo
 * uses, by field and by name in embedded text codes ("C Blue" finds COLOR_BLUE, in any case).
 */
package com.idealSoftware.vpe;

import java.awt.Color;

public class Colors {
    public static final Color COLOR_BLACK = Color.black;
    public static final Color COLOR_BLUE = Color.blue;
    public static final Color COLOR_GRAY = Color.gray;
    public static final Color COLOR_LTBLUE = new Color(173, 216, 230);
    public static final Color COLOR_LTYELLOW = new Color(255, 255, 192);
    public static final Color COLOR_PURPLE = new Color(128, 0, 128);
    public static final Color COLOR_RED = Color.red;
}
