// Stand-in for CameraX's androidx.camera.view.PreviewView (not served): a plain view that shows the
// stand-in camera's frame while a Preview is bound to it, grey otherwise.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        setBackgroundColor(Color.GRAY)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { frame -> image.setImageBitmap(frame) }
}
