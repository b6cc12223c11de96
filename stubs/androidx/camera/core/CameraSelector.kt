// Stand-in for CameraX's androidx.camera.core.CameraSelector (not served): only the back camera.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
