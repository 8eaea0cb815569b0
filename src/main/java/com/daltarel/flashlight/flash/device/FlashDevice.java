/*
 * At construction, finds the first camera that has a flash and faces back, then turns its torch on
 * or off through CameraManager. If no camera matches, or the camera list cannot be read, cameraId
 * stays null and isAvailable reports false. The constructor is package-private, so code outside
 * the package gets instances through FlashDeviceFactory.
 */
package com.daltarel.flashlight.flash.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The back camera's torch.
 */
public class FlashDevice {
    private final CameraManager cameraManager;
    private String cameraId;

    FlashDevice(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // Both checks call equals on a known boxed value, so a characteristic the camera
                // does not report (null) just fails the match instead of throwing.
                if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                        && Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK).equals(characteristics.get(CameraCharacteristics.LENS_FACING))) {
                    cameraId = id;
                    // Stops at the first match, so with several back cameras that have a flash,
                    // the first in the list wins.
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean isAvailable() {
        return cameraId != null;
    }

    /**
     * False when the torch could not be set.
     */
    public boolean setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }
}
