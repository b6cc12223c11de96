// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (not served).
package androidx.camera.core

/**
 * There is no error code, unlike CameraX's getImageCaptureError.
 */
class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)
