/*
 * A SurfaceView that shows a live preview from a Camera handed in by its owner. When the surface
 * is created it tries to switch off the shutter sound and attaches the camera to the surface, and
 * each surface change restarts the preview rotated 90 degrees. All callbacks share the camera
 * field, which setCamera can replace; opening and releasing the camera are not done here.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);

        this.camera = camera;

        // SurfaceHolder.Callbackを登録
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS was needed for camera preview on old Android versions; later
        // versions ignore setType.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /** Takes the camera that the activity opened again after a pause. */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The shutter-sound capability is queried for camera ID 0.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // canDisableShutterSound is false where the system enforces the sound, and
        // enableShutterSound(false) reports false when the change cannot be made.
        if (info.canDisableShutterSound) {
            // シャッター音を無効化できることを報告
            Log.v("Camera", "Shutter sound can be disabled.");

            // シャッター音が変更されたか判定
            boolean is_success = camera.enableShutterSound(false);
            if (is_success) {
                Log.v("Camera", "Disable shutter sound");
            } else {
                Log.v("Camera", "enableShutterSound failed.");
            }
        } else {
            Log.v("Camera", "Sutter sound can't be disabled.");
        }
        try {
            // An IOException here is only printed and is otherwise ignored.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview is not stopped here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // 何もしない。
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d(LOG_TAG , "surfaceChanged format:" + format + " width:" + width + " height:" + height);
        // The supported sizes are only logged; none of them is applied to the camera parameters.
        setCameraSupportedSize();
        // The preview is stopped before the orientation change and restarted after it, because
        // older API levels reject setDisplayOrientation while a preview is running. 90 degrees
        // turns the sensor's landscape output for a portrait screen.
        camera.stopPreview();
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    public void setCameraSupportedSize() {
        Camera.Parameters params = camera.getParameters();

        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        // A size list is logged only when it holds more than one entry, so a single supported size
        // prints nothing.
        if (previewSizes != null && previewSizes.size() > 1) {
            for (int i=0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                Log.d("preview", "width:" + size.width + " height:" + size.height);
            }
        }


        List<Camera.Size> pictureSupporteds = params.getSupportedPictureSizes();
        if (pictureSupporteds != null && pictureSupporteds.size() > 1) {
            for (int i=0; i < pictureSupporteds.size(); i++) {
                Camera.Size size = pictureSupporteds.get(i);
                Log.d("picture", "width:" + size.width + " height:" + size.height);

            }
        }
    }

}
