// Stand-in for CameraX's androidx.camera.core.ImageCapture (not served): takePicture writes the
// stand-in camera's picture (StandInCamera) to the requested file and calls back on the given
// executor.
package androidx.camera.core

import android.net.Uri
import android.util.Size
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor(flashMode: Int) : UseCase() {
    var targetRotation: Int = 0

    // Callers use both forms: `flashMode = x` and `setFlashMode(x)`.
    @set:JvmName("assignFlashMode")
    var flashMode: Int = flashMode

    fun setFlashMode(flashMode: Int) {
        this.flashMode = flashMode
    }

    class Metadata {
        var isReversedHorizontal: Boolean = false
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            /**
             * The metadata is dropped, so isReversedHorizontal does not mirror the saved picture
             * as it does in CameraX.
             */
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Flash mode and targetRotation leave the written file unchanged here; CameraX applies both.
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                StandInCamera.writePicture(outputFileOptions.file)
                callback.onImageSaved(OutputFileResults(Uri.fromFile(outputFileOptions.file)))
            } catch (e: Exception) {
                callback.onError(ImageCaptureException("Capture failed: ${e.message}", e))
            }
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        fun setCaptureMode(captureMode: Int) = this
        fun setFlashMode(flashMode: Int) = apply { this.flashMode = flashMode }
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(resolution: Size) = this
        fun build() = ImageCapture(flashMode)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}
