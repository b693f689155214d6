/*
 * Stand-in for ZBar's Android library (net.sourceforge.zbar), served only as native code.
 * Decoding is handed to zxing: a Y800 frame is read as its luminance plane.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

    private SymbolSet results = new SymbolSet();

    /** zxing reads every line of the frame, so the densities are not used. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of symbols found in the frame. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (!"Y800".equals(image.format) || image.data == null) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results.add(new Symbol(text));
        } catch (ReaderException e) {
            // nothing readable in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
