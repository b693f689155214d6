/*
 * Stand-in for ZBar's Android library (net.sourceforge.zbar), served only as native code.
 * The scan settings that ClickerQrRead passes.
 */
package net.sourceforge.zbar;

public class Config {
    /**
     * Real ZBar uses different values.
     */
    public static final int X_DENSITY = 1;
    public static final int Y_DENSITY = 2;
}
