// Stand-in for CameraX's androidx.camera.core.ImageInfo (not served).
package androidx.camera.core

interface ImageInfo {
    val rotationDegrees: Int
}
