/*
 * Shows the camera image on a SurfaceView and starts the preview only once its surface exists. It
 * also sends each frame to the given preview callback and makes one autofocus request.
 */
package kr.ac.privemex.sunmoon;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/***
 * 카메라 미리보기 화면. 화면이 만들어지면 미리보기와 자동초점을 시작한다.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;

        // Registers this view for surface events, without which surfaceCreated never runs and the
        // preview never starts.
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be attached before startPreview, and autoFocus needs a running
            // preview, so this order matters.
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            // A failure is only logged, and the surface then stays blank.
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Size changes are ignored, so the preview is not restarted.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing here stops the preview or releases the camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
