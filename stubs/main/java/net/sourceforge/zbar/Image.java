/*
 * Stand-in for ZBar's Android library (net.sourceforge.zbar), served only as native code.
 * A camera frame: width, height, pixel format ("Y800": one luminance byte a pixel) and bytes.
 */
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
