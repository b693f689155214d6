package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.InputStream;
import java.net.URL;

/***
 * 열람증의 코드를 크게 보여주는 화면
 */
public class ImageZoom extends Activity {

    /**
     * Shared helper; MenuSetting runs on this activity before the view lookups below.
     */
    LCCommon LC = new LCCommon();
    ImageView zoomImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        // Points the helper at the same activity list Main keeps, not a copy, so this screen is in
        // it.
        LC.actLists = Main.actList;

        zoomImg = (ImageView) findViewById(R.id.zoomImg);

        // For type6 this is the text drawn as a barcode; for every other type it is the URL of the
        // image to show.
        String barcodeID = getIntent().getStringExtra("barcodeID");

        // type6 은 바코드(CODE_39), 그 외에는 QR코드 이미지 주소
        if ("type6".equals(getIntent().getStringExtra("idcardTYPE"))) {
            try {
                // The CODE_39 barcode is drawn on the device at 1200 x 450. If encoding fails the
                // image stays empty.
                zoomImg.setImageBitmap(NativeIDcard.encodeAsBitmap(barcodeID, BarcodeFormat.CODE_39, 1200, 450));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            // A remote image must not load on the main thread, so it is fetched in the background.
            new ZoomBitmap_AsyncTask().execute(barcodeID);
        }
    }

    private class ZoomBitmap_AsyncTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            // The stream is closed by try-with-resources, even when decoding fails.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("log_bitmap", e.toString());
                // A failed download or decode yields null and only writes a log line.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On null the view keeps its current content instead of being cleared.
            if (bitmap != null) {
                zoomImg.setImageBitmap(bitmap);
            }
        }
    }
}
