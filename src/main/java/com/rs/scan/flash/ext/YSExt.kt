/*
 * Holds shared helpers for clicks, files, bitmaps, text and the keyboard. The click debounce
 * stores its timestamp in a tag on each view. The file and bitmap writers return a Boolean and
 * print exceptions instead of throwing them. The bitmap helpers differ in who owns the input:
 * rotateBitmap recycles it, while rotaingImageView and drawTextToBitmap leave it alone and return
 * a new bitmap, or null on OutOfMemoryError.
 */
package com.rs.scan.flash.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.exifinterface.media.ExifInterface
import com.rs.scan.flash.R
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.io.File
import java.io.FileOutputStream

/** The app's activity theme. */
val appTheme: Int = R.style.AppTheme

/**
 * Minimum gap in milliseconds between two accepted clicks on the same view.
 */
private const val CLICK_INTERVAL = 500L

/** false for a click on the same view within 500 ms of its last accepted click. */
fun clickEnable(v: View): Boolean {
    // elapsedRealtime is monotonic, so changing the wall clock cannot block clicks or let them
    // through.
    val now = SystemClock.elapsedRealtime()
    // Each view keeps its own last accepted time in its tag, so views are debounced separately.
    // Example: a click accepted at 1000 ms makes a tap at 1300 fail (300 < 500), while one at 1600
    // passes and becomes the new base.
    val last = v.getTag(R.id.ys_last_click) as? Long
    if (last != null && now - last < CLICK_INTERVAL) return false
    // Only accepted clicks store their time, so a burst of refused taps does not extend the
    // lockout.
    v.setTag(R.id.ys_last_click, now)
    return true
}

/** Debounced click listener. */
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener {
        // The check runs on every tap, and block receives the view with its own type T.
        if (clickEnable(this)) block(this)
    }
}

/** Copies the file at fromFile to toFile, creating its folder. true when copied. */
fun copySdcardFile(fromFile: String?, toFile: String): Boolean {
    // A null source returns false without creating the target or its folder.
    if (fromFile == null) return false
    return try {
        val to = File(toFile)
        to.parentFile?.mkdirs()
        // use closes both streams even when copyTo throws. An existing target is overwritten, and
        // a missing folder shows up as an exception that is caught below.
        File(fromFile).inputStream().use { input -> FileOutputStream(to).use { input.copyTo(it) } }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/** Writes the bitmap to the file (JPEG for .jpg/.jpeg, PNG otherwise). true when written. */
fun saveBitmap(bitmap: Bitmap, file: File): Boolean {
    return try {
        file.parentFile?.mkdirs()
        // The extension check ignores case: SCAN.JPG is written as JPEG, while scan.webp gets PNG
        // data.
        val format = if (file.name.endsWith(".jpg", true) || file.name.endsWith(".jpeg", true))
            Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        // The result is compress's own Boolean. PNG is lossless, so it ignores the quality value
        // of 100.
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/** The rotation in degrees that the picture's EXIF orientation asks for (0 when none). */
fun readPictureDegree(path: String): Int {
    return try {
        // Flipped and transposed orientations fall through to 0, and so does an unreadable file
        // through the catch.
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }
}

/** The bitmap turned by degree (clockwise); the input is recycled when a new one is made. */
fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
    // degree % 360 == 0 covers 0, 360 and -360. In those cases the same instance comes back and
    // nothing is recycled.
    if (bitmap == null || degree % 360 == 0) return bitmap
    val matrix = Matrix().apply { postRotate(degree.toFloat()) }
    // The new bitmap takes the rotated bounds: turning a 400x300 bitmap by 90 degrees gives
    // 300x400. The true argument filters the turned pixels.
    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    // createBitmap can return the input itself, so only a distinct result leads to recycling.
    // After a distinct result the caller must not use the input again.
    if (rotated != bitmap) bitmap.recycle()
    return rotated
}

/** A new bitmap: the input turned by angle degrees (negative = anticlockwise). */
fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? {
    val matrix = Matrix().apply { postRotate(angle.toFloat()) }
    return try {
        // Unlike rotateBitmap, this never recycles the input, even for angle 0. An
        // OutOfMemoryError gives null.
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    } catch (e: OutOfMemoryError) {
        null
    }
}

/**
 * A copy of the bitmap with the text drawn over it as a watermark: semi-transparent grey, turned
 * -30°, repeated across the picture. null when the copy cannot be made.
 */
fun drawTextToBitmap(context: Context, bitmap: Bitmap, text: String): Bitmap? {
    val copy = try {
        // A Canvas needs a mutable bitmap, so the drawing goes onto an ARGB_8888 copy and the
        // input stays unchanged.
        bitmap.copy(Bitmap.Config.ARGB_8888, true)
    } catch (e: OutOfMemoryError) {
        null
    } ?: return null
    // Empty text returns the plain copy without a watermark.
    if (text.isEmpty()) return copy
    val canvas = Canvas(copy)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(110, 128, 128, 128)
        // The text size follows the longer side: 2400x1800 gives a textSize of 100.
        textSize = maxOf(copy.width, copy.height) / 24f
    }
    val textWidth = paint.measureText(text)
    // Words in a row are spaced by the text width plus two text sizes, and rows are four text
    // sizes apart, so a textSize of 100 puts rows 400 px apart.
    val stepX = textWidth + paint.textSize * 2
    val stepY = paint.textSize * 4
    canvas.save()
    canvas.rotate(-30f, copy.width / 2f, copy.height / 2f)
    // Because the canvas is rotated, the grid runs from -span/2 to span on both axes so the turned
    // rows still reach every corner. A 2400x1800 picture gives a span of 4200, so the grid runs
    // from -2100 to 4200.
    val span = (copy.width + copy.height).toFloat()
    var y = -span / 2
    while (y < span) {
        var x = -span / 2
        while (x < span) {
            canvas.drawText(text, x, y, paint)
            x += stepX
        }
        y += stepY
    }
    canvas.restore()
    return copy
}

/** Pinyin of the Chinese characters (lower case, no tones); other characters are kept. */
fun getPinYin(text: String?): String {
    // null gives an empty string.
    if (text == null) return ""
    val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }
    val sb = StringBuilder()
    for (c in text) {
        val pinyin = try {
            // The library returns null for characters that are not Chinese. A character with
            // several readings gives several entries, and only the first is used.
            PinyinHelper.toHanyuPinyinStringArray(c, format)
        } catch (e: Exception) {
            null
        }
        // Characters with no reading are kept as they are, so "扫描A1" becomes "saomiaoA1".
        if (pinyin != null && pinyin.isNotEmpty()) sb.append(pinyin[0]) else sb.append(c)
    }
    return sb.toString()
}

/** Focuses the view and opens the soft keyboard for it. */
fun showSoftInput(view: View) {
    // The view must be focusable in touch mode for requestFocus to succeed on a touch screen, and
    // the keyboard attaches to the focused view.
    view.isFocusable = true
    view.isFocusableInTouchMode = true
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT is a request that the system may decline.
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
