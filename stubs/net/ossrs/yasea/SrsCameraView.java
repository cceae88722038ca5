// Stand-in for yasea's SrsCameraView (a camera preview library, not served): a plain Android view
// that opens the chosen camera through android.hardware.Camera and runs its preview.
package net.ossrs.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

public class SrsCameraView extends View {
    private Camera camera;
    private int cameraId;
    private int previewWidth;
    private int previewHeight;

    public SrsCameraView(Context context) {
        super(context);
    }

    void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    int getCameraId() {
        return cameraId;
    }

    void setCameraId(int id) {
        cameraId = id;
    }

    /** Opens the camera and starts its preview; false when it is already open or can't be opened. */
    boolean startCamera() {
        if (camera != null) {
            return false;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
        camera.startPreview();
        return true;
    }

    void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
