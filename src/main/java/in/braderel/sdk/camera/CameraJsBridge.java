/*
 * Bridge callbacks for opening the camera and starting a timed QR scan.
 */
package in.braderel.sdk.camera;

import in.braderel.sdk.base.JsBaseBridge;

public interface CameraJsBridge extends JsBaseBridge {
    void onCameraClick(Boolean isFrontCamera);

    void startQrScan(long timeout);
}
