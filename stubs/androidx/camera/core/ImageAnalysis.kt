// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (not served): while bound, hands the
// stand-in camera's frame (its luminance plane, format YUV_420_888) to the analyzer on the given
// executor, the next frame only after the previous one is closed (keep-only-latest), about ten
// frames a second.
package androidx.camera.core

import android.graphics.ImageFormat
import android.util.Size
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var ticker: ScheduledFuture<*>? = null
    private val inFlight = AtomicBoolean(false)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    override fun onBind() {
        if (ticker == null) ticker = timer.scheduleWithFixedDelay({ deliver() }, 0, 100, TimeUnit.MILLISECONDS)
    }

    override fun onUnbind() {
        ticker?.cancel(false)
        ticker = null
    }

    private fun deliver() {
        val a = analyzer ?: return
        val e = executor ?: return
        if (!inFlight.compareAndSet(false, true)) return
        val frame = StandInCamera.frame()
        val image = FrameProxy(frame.width, frame.height, StandInCamera.luminance(frame)) { inFlight.set(false) }
        try {
            e.execute { a.analyze(image) }
        } catch (ex: Exception) {
            // The executor was shut down: no more frames.
            onUnbind()
        }
    }

    private class FrameProxy(
        override val width: Int,
        override val height: Int,
        y: java.nio.ByteBuffer,
        private val onClose: () -> Unit
    ) : ImageProxy {
        private val closed = AtomicBoolean(false)
        override val format = ImageFormat.YUV_420_888
        /**
         * Only the Y plane is given although format claims YUV_420_888; CameraX's YUV_420_888
         * frames carry three planes, so code reading planes[1] or planes[2] fails here.
         */
        override val planes: Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override val buffer = y
            override val rowStride = width
            override val pixelStride = 1
        })
        override val imageInfo = object : ImageInfo {
            // Always 0 whatever the target rotation, while CameraX reports how far the frame must
            // be rotated to be upright.
            override val rotationDegrees = 0
        }

        override fun close() {
            if (closed.compareAndSet(false, true)) onClose()
        }
    }

    class Builder {
        fun setTargetResolution(resolution: Size) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageAnalysis()
    }

    private companion object {
        val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "StandInCamera-frames").apply { isDaemon = true }
        }
    }
}
