// Stand-in for CameraX's PreviewView (androidx.camera:camera-view): shows what the stand-in camera of
// androidx.camera.core sees, cropped to fill the view, and maps taps to points on the camera's frame.
package androidx.camera.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    enum class ScaleType { FILL_CENTER }

    private val picture = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    var scaleType = ScaleType.FILL_CENTER

    val surfaceProvider = Preview.SurfaceProvider { picture.setImageBitmap(it.picture) }

    val meteringPointFactory: MeteringPointFactory = object : MeteringPointFactory() {
        override fun convertPoint(x: Float, y: Float) = PointF(x / width, y / height)
    }

    init {
        addView(picture, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** Takes all the room it is offered, as a camera's surface does, whatever the picture's size. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
