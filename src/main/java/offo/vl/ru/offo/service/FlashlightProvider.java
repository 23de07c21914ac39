package offo.vl.ru.offo.service;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import offo.vl.ru.offo.App;

/**
 * Torch of the first camera with a flash, for the reading-entry screens.
 */
public class FlashlightProvider {

    private final CameraManager cameraManager;
    /**
     * Camera whose torch was turned on; null while off.
     */
    private String torchCameraId;

    public FlashlightProvider(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Throws an unchecked exception when no torch can be lit, so the screen keeps its state.
     */
    public void turnFlashlightOn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            throw new UnsupportedOperationException("torch mode needs API 23");
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(id, true);
                    torchCameraId = id;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no camera with a flash");
    }

    /**
     * Never throws: the screens call it from onPause.
     */
    public void turnFlashlightOff() {
        if (torchCameraId == null)
            return;
        try {
            cameraManager.setTorchMode(torchCameraId, false);
        } catch (Exception e) {
            Log.e(App.TAG, "turnFlashlightOff", e);
        }
        torchCameraId = null;
    }
}
