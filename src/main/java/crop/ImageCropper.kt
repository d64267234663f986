/*
 * Builds the crop screen's intent. of() takes the source and destination Uris, the with- methods
 * and Options fill one Bundle of extras, and start launches ImageCropActivity with REQUEST_CROP.
 * The caller reads the result intent with getOutput after RESULT_OK or getError after
 * RESULT_ERROR. The companion's keys are the ones ImageCropActivity reads.
 */
package crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Starts the crop screen (ImageCropActivity) for a picture and reads its answer: RESULT_OK with the
 * cropped picture written to the destination, or RESULT_ERROR with the error.
 */
class ImageCropper private constructor(private val source: Uri, private val destination: Uri) {
    /**
     * Collects every option; start copies it into the intent, so changes made after start do not
     * affect that launch.
     */
    private val extras = Bundle()

    /**
     * Both parts are stored; the crop screen divides x by y, so 1 and 1 give a square frame.
     */
    fun withAspectRatio(x: Float, y: Float) = apply {
        extras.putFloat(ASPECT_X, x)
        extras.putFloat(ASPECT_Y, y)
    }

    /**
     * These limits only shrink the saved picture, and they keep its shape.
     */
    fun withMaxResultSize(width: Int, height: Int) = apply {
        extras.putInt(MAX_WIDTH, width)
        extras.putInt(MAX_HEIGHT, height)
    }

    /**
     * putAll copies the entries at this call, so later changes to the same Options are not seen; a
     * key set twice keeps the value put last.
     */
    fun withOptions(options: Options) = apply { extras.putAll(options.bundle) }

    fun start(activity: Activity) = activity.startActivityForResult(
        Intent(activity, ImageCropActivity::class.java).setData(source).putExtra(EXTRA_OUTPUT, destination).putExtras(extras),
        REQUEST_CROP
    )

    /** The crop screen's looks and behaviour. */
    class Options {
        internal val bundle = Bundle()

        fun setToolbarColor(color: Int) = bundle.putInt(TOOLBAR_COLOR, color)
        fun setStatusBarColor(color: Int) = bundle.putInt(STATUS_BAR_COLOR, color)
        fun setActiveControlsWidgetColor(color: Int) = bundle.putInt(CONTROLS_COLOR, color)
        fun setToolbarTitle(title: String) = bundle.putString(TITLE, title)
        fun setHideBottomControls(hide: Boolean) = bundle.putBoolean(HIDE_CONTROLS, hide)

        /** Whether the frame can take any shape, or keeps the aspect ratio asked for. */
        fun setFreeStyleCropEnabled(enabled: Boolean) = bundle.putBoolean(FREE_STYLE, enabled)
        fun setShowCropFrame(show: Boolean) = bundle.putBoolean(SHOW_FRAME, show)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        internal const val EXTRA_OUTPUT = "crop.output"
        internal const val EXTRA_ERROR = "crop.error"
        internal const val ASPECT_X = "crop.aspectX"
        internal const val ASPECT_Y = "crop.aspectY"
        internal const val MAX_WIDTH = "crop.maxWidth"
        internal const val MAX_HEIGHT = "crop.maxHeight"
        internal const val TOOLBAR_COLOR = "crop.toolbarColor"
        internal const val STATUS_BAR_COLOR = "crop.statusBarColor"
        internal const val CONTROLS_COLOR = "crop.controlsColor"
        internal const val TITLE = "crop.title"
        internal const val HIDE_CONTROLS = "crop.hideControls"
        internal const val FREE_STYLE = "crop.freeStyle"
        internal const val SHOW_FRAME = "crop.showFrame"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = ImageCropper(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT)

        @JvmStatic
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}
