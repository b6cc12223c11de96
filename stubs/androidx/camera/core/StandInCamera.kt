// Stand-in for the device camera behind CameraX (androidx.camera is not served, and this host has
// no camera). Every frame is the picture in the image file named by StandInCamera.imagePath (or
// the system property "standin.camera.image"); when unset, a plain grey frame.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.nio.ByteBuffer

object StandInCamera {
    /** The image file each frame shows; null falls back to the system property, then grey. */
    @JvmStatic
    var imagePath: String? = null

    private fun path(): String? = imagePath ?: System.getProperty("standin.camera.image")

    private var cachedPath: String? = null
    private var cachedFrame: Bitmap? = null
    private var cachedY: ByteArray? = null

    /** The current frame as a bitmap (decoded once per image file). */
    @JvmStatic
    @Synchronized
    fun frame(): Bitmap {
        val p = path()
        val cached = cachedFrame
        if (cached != null && p == cachedPath) return cached
        val frame = p?.let { BitmapFactory.decodeFile(it) }
            ?: Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        cachedPath = p
        cachedFrame = frame
        cachedY = null
        return frame
    }

    /** Writes the current picture to file: the image file's bytes, or the grey frame as JPEG. */
    @JvmStatic
    fun writePicture(file: File) {
        val source = path()?.let { File(it) }
        if (source != null && source.isFile) {
            source.copyTo(file, overwrite = true)
        } else {
            file.outputStream().use { frame().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    /** The frame's luminance (Y) plane, one byte per pixel, row stride = width. */
    @JvmStatic
    @Synchronized
    fun luminance(frame: Bitmap): ByteBuffer {
        cachedY?.takeIf { frame === cachedFrame }?.let { return ByteBuffer.wrap(it) }
        val w = frame.width
        val h = frame.height
        val pixels = IntArray(w * h)
        frame.getPixels(pixels, 0, w, 0, 0, w, h)
        val y = ByteArray(w * h)
        for (i in pixels.indices) {
            val c = pixels[i]
            y[i] = ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        if (frame === cachedFrame) cachedY = y
        return ByteBuffer.wrap(y)
    }
}
