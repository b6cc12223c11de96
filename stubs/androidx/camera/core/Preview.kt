// Stand-in for CameraX's androidx.camera.core.Preview (not served): hands the stand-in camera's
// frame to the surface provider (PreviewView) once bound.
package androidx.camera.core

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size

class Preview private constructor() : UseCase() {
    /** Receives the frames to show (PreviewView's provider). */
    fun interface SurfaceProvider {
        fun onFrame(frame: Bitmap?)
    }

    private var provider: SurfaceProvider? = null
    private var bound = false

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        this.provider = provider
        show()
    }

    override fun onBind() {
        bound = true
        show()
    }

    override fun onUnbind() {
        bound = false
    }

    /**
     * Posts one still frame per bind or provider change, where CameraX streams frames
     * continuously.
     */
    private fun show() {
        val p = provider ?: return
        if (!bound) return
        val frame = StandInCamera.frame()
        Handler(Looper.getMainLooper()).post { if (bound) p.onFrame(frame) }
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(resolution: Size) = this
        fun build() = Preview()
    }
}
