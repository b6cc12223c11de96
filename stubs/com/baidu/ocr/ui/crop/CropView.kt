// Stand-in for the Baidu OCR UI module's com.baidu.ocr.ui.crop.CropView (not served): shows the
// image of setFilePath fitted in the view and crops it to a rectangle given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Shows the image at path; null clears the view. */
    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        setImageBitmap(bitmap)
    }

    /** The part of the image under rect (view coordinates), or null when no image is shown. */
    fun crop(rect: Rect): Bitmap? {
        val source = bitmap ?: return null
        val inverse = Matrix()
        val area = RectF(rect)
        if (width > 0 && height > 0 && imageMatrix.invert(inverse)) {
            area.offset(-paddingLeft.toFloat(), -paddingTop.toFloat())
            inverse.mapRect(area)
        }
        val left = area.left.toInt().coerceIn(0, source.width - 1)
        val top = area.top.toInt().coerceIn(0, source.height - 1)
        val right = area.right.toInt().coerceIn(left + 1, source.width)
        val bottom = area.bottom.toInt().coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }
}
