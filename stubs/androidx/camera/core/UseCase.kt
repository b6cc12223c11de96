// Stand-in for CameraX's androidx.camera.core.UseCase (not served): the base of Preview,
// ImageCapture and ImageAnalysis, as bound by ProcessCameraProvider.bindToLifecycle.
package androidx.camera.core

abstract class UseCase {
    internal open fun onBind() {}
    internal open fun onUnbind() {}
}
