// Stand-in for CameraX's androidx.camera.core.ImageProxy (not served): one analysis frame.
package androidx.camera.core

import java.nio.ByteBuffer

interface ImageProxy : AutoCloseable {
    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }

    val width: Int
    val height: Int
    val format: Int
    val planes: Array<PlaneProxy>
    val imageInfo: ImageInfo
    override fun close()
}
