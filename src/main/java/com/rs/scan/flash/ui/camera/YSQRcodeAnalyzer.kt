/*
 * Decodes QR codes from camera analysis frames by copying the luminance (Y) plane of each
 * YUV_420_888 frame into a tightly packed array, which ZXing then binarizes and passes to a
 * QR-only reader. The frame is closed once its bytes are copied. The handler is called for every
 * YUV frame, with the decoded text on success or the exception message on failure.
 */
package com.rs.scan.flash.ui.camera

import android.graphics.ImageFormat
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class YSQRcodeAnalyzer constructor(private val resultHandler : (qrcode:String?)->Unit)  : ImageAnalysis.Analyzer{
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to arrayListOf(BarcodeFormat.QR_CODE)))
    }
    /**
     * Reused across frames and reallocated only when the plane's byte count changes, so it can
     * hold more than width*height bytes.
     */
    private var mYBuffer = ByteArray(0)

    private fun toYBuffer(image: ImageProxy): ByteArray {
        val yPlane = image.planes[0] // 根据ImageProxy类文档可以知道第一个是Y
        val yBuffer = yPlane.buffer
        yBuffer.rewind()

        val remaining = yBuffer.remaining()
        if (mYBuffer.size != remaining) {
            // mYBuffer是一个临时保存yBuffer的，这样不会因为连续的预览导致会连续重新分配字节数组来存放yBuffer的数据，避免资源浪费吧
            Log.w("BarcodeAnalyzer", "swap buffer since size ${mYBuffer.size} != $remaining")
            mYBuffer = ByteArray(remaining)


        }
        var pos = 0
        val rowStride = yPlane.rowStride // 行步长，每行实际占用的字节数，可能大于图片宽度
        // Copies width bytes per row, then moves to the next row start (e.g. width 640, rowStride
        // 704 skips 64 padding bytes), capped at the buffer end.
        for (row in 0 until image.height) {
            yBuffer[mYBuffer, pos, image.width]  // 读取一行Y数据
            pos += image.width // 根据图片的宽设置偏移量
            // 跳过行尾多余的字节，移到下一行开头
            yBuffer.position(Math.min(remaining, yBuffer.position() - image.width + rowStride))
        }

        return mYBuffer;
    }



    override fun analyze(image: ImageProxy) {
        if ( ImageFormat.YUV_420_888 == image.format ) {
            val data = toYBuffer(image)
            val source = PlanarYUVLuminanceSource(
                data,
                image.width, image.height,
                0, 0,
                image.width, image.height,
                false
            )
            // Safe to close here, since the source reads the copied array, not the frame.
            image.close()

            val  bitmap = BinaryBitmap(HybridBinarizer(source))
            try {
                val result = reader.decodeWithState(bitmap)
                this.resultHandler.invoke(result.text)
            } catch (e: Exception) {
                resultHandler.invoke(e.message)
            }

        } else {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = ${image.format}")
            image.close()
        }
    }

}
