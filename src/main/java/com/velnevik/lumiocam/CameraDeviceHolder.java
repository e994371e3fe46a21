/*
 * Wraps a camera2 CameraDevice so other code can hold it and later close it through closeDevice.
 */
package com.velnevik.lumiocam;

import android.hardware.camera2.CameraDevice;

public class CameraDeviceHolder {
    private CameraDevice camera;

    public CameraDeviceHolder(CameraDevice camera) {
        this.camera = camera;
    }

    public void closeDevice() {
        camera.close();
    }
}
