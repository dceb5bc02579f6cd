/*
 * Shows a live preview from the camera returned by Camera.open() on a SurfaceView, turned 90
 * degrees for portrait use. The constructor registers the view as its own SurfaceHolder callback.
 * The system then calls surfaceCreated, which opens the camera and picks picture and preview
 * sizes, then surfaceChanged, which starts the preview, and finally surfaceDestroyed, which stops
 * and releases the camera. The public camera field is shared by these callbacks and by outside
 * code, and is null before the surface exists and after release.
 */
package com.beldeno.android.ergonomics.selectors.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.IOException;
import java.util.List;

public class PhotoPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "SBN Ergonomics";
    private SurfaceHolder mHolder;
    public Camera camera;
    public byte[] data = null;
    private Context mContext;

    @SuppressLint("NewApi")
    public PhotoPreview(Context context) {

        super(context);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        setFocusable(true);
        mContext = context;
        mHolder = getHolder();
        // Without this registration none of the three surface callbacks below would run, so the
        // camera would never be opened.
        mHolder.addCallback(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void surfaceCreated(SurfaceHolder holder) {

        Log.d(TAG, "surfaceCreated");

        try {
            // If opening or configuring fails, a toast is shown and the method returns before the
            // preview display is attached.
            camera = Camera.open();

            Camera.Parameters parameters = camera.getParameters();
            parameters.set("orientation", "portrait");

            camera.setParameters(parameters);

        } catch (Exception e) {
            Toaster.pop(mContext, "unable to open camera", Toast.LENGTH_SHORT);
            return;
        }

        try {
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview so the sensor's landscape frames look upright in
            // portrait.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            Camera.Size result = null;
            Camera.Size pResult = null;

            // pick the first sizes whose height fits the view width
            for (int i = 0; i < sizes.size(); i++) {

                // Stops at the first listed size whose height is at most the view's width; height
                // is compared because the preview is turned 90 degrees. If no size fits, the loop
                // ends on the last entry. E.g. with sizes 1920x1080 and 1280x720 and an
                // 800-pixel-wide view, 1280x720 is chosen.
                result = sizes.get(i);
                if (result.height <= getWidth()) {
                    break;
                }

            }
            for (int i = 0; i < previewSizes.size(); i++) {

                // Same rule for preview sizes, chosen separately from the picture size, so the two
                // can differ.
                pResult = previewSizes.get(i);
                if (pResult.height <= getWidth()) {
                    break;
                }

            }
            params.setPictureSize(result.width, result.height);
            params.setPreviewSize(pResult.width, pResult.height);
            Utils.sbnLog("Picture Width: " + result.width + ", Height: " + result.height);
            Utils.sbnLog("Preview Width: " + pResult.width + ", Height: " + pResult.height);
            try {
                // If the camera rejects the chosen sizes, the error is logged, the camera keeps
                // its earlier parameters, and the preview callback below is still installed.
                camera.setParameters(params);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                e.printStackTrace();
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Redraws the view on every preview frame; the frame bytes are ignored and the
                    // data field is not filled here.
                    invalidate();
                }
            });

        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed ");

        try {
            // Any exception here is swallowed, including the one raised when camera is null
            // because opening failed.
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "surfaceChanged ");
        // Begin the preview.
        if (camera != null) {
            // The preview starts only if surfaceCreated managed to open the camera, and is started
            // again on every size or format change.
            camera.startPreview();
        }

    }

}
