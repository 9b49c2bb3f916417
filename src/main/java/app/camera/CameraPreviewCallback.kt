/*
 * Declares callbacks a camera2 preview source uses to report readiness (device, id, size,
 * orientation, mirroring), frames in raw, NV21 and preview forms, and errors.
 */
package app.camera

import android.hardware.camera2.CameraDevice
import android.util.Size

public interface CameraPreviewCallback {
    public fun onCameraReady(
        cameraDevice: CameraDevice,
        cameraId: String,
        previewSize: Size,
        displayOrientation: Int,
        isMirror: Boolean
    )

    public fun onRawFrame(data: ByteArray, previewSize: Size)

    public fun onNv21Frame(nv21Yuv: ByteArray, previewSize: Size)

    public fun onPreviewFrame(data: ByteArray, previewSize: Size)

    public fun onError(msg: String)
}
